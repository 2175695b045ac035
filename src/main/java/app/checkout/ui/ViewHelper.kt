/*
 * Replaces any focus listener already on the field and runs the action only when focus arrives,
 * never when it is lost.
 */
package app.checkout.ui

import android.view.View
import android.widget.EditText

/** Runs an action whenever a field gains focus. */
object ViewHelper {
    fun attach(editText: EditText, action: () -> Unit) {
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) action() }
    }
}
