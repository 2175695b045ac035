/*
 * log writes at info level and debug writes at debug level, both under the tag Checkout.
 */
package utils

import android.util.Log

/** The checkout's log lines; a line passed with enabled = false is dropped. */
object Logger {
    private const val TAG = "Checkout"

    fun log(msg: String, enabled: Boolean = true) {
        if (enabled) Log.i(TAG, msg)
    }

    fun debug(msg: String, enabled: Boolean = true) {
        if (enabled) Log.d(TAG, msg)
    }
}
