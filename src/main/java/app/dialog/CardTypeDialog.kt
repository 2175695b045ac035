package app.dialog

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

/**
 * Closing is left to explicit dismiss() calls from the hosting fragment.
 */
class CardTypeDialog(context: FragmentActivity, theme: Int) : Dialog(context, theme) {

    override fun onBackPressed() {

        // Back presses are ignored so the dialog stays open.

    }

}
