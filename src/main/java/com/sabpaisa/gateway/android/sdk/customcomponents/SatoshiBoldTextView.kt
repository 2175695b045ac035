/*
 * The typeface is set in init, after TextView's constructor has applied the XML attributes, so it
 * overrides any typeface given in the layout. @JvmOverloads generates the constructors that layout
 * inflation calls.
 */
package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import fonts.FontProvider

/** A TextView drawn in the selected (bold) typeface. */
class SatoshiBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    init {
        typeface = FontProvider.selectedTypeface(context)
    }
}
