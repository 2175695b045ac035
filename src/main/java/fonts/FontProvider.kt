/*
 * Both typefaces are the platform defaults, and the context argument is never read.
 */
package fonts

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces of selected (bold) and unselected (regular) labels.
 */
object FontProvider {

    fun selectedTypeface(context: Context?): Typeface = Typeface.DEFAULT_BOLD

    fun unselectedTypeface(context: Context?): Typeface = Typeface.DEFAULT
}
