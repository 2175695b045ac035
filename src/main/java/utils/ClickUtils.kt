/*
 * Both checks match the whole text. An email must fit EMAIL_ADDRESS and a mobile must be exactly
 * ten ASCII digits, so 0123456789 passes and +910123456789 fails.
 */
package utils

import android.util.Patterns

/** Checks of what the payer types into the checkout form. */
object ClickUtils {
    fun isValidEmail(text: CharSequence?): Boolean =
        !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    fun isValidMobile(text: CharSequence?): Boolean =
        text != null && Regex("[0-9]{10}").matches(text)
}
