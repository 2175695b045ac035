package app.dialog

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.PaymentActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.*
import gateway.GatewayStandIn
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The base activity's loading, alert and result screens, opened as the checkout screens open them. */
@RunWith(RobolectricTestRunner::class)
class SabPaisaActivityTest {
    private val activity = newActivity()

    /**
     * Shared success response whose client code, amount and date the success screen test reads
     * back.
     */
    private val response = TransactionResponsesModel("SUCCESS", "LPSD1", "T1", "10.00", "2024-01-01 10:00:00")

    private fun newActivity() = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()

    /**
     * Returns the first matching fragment or null, so null after idling means the dialog has been
     * removed.
     */
    private inline fun <reified T : DialogFragment> SabPaisaActivity.shown(): T? {
        shadowOf(getMainLooper()).idle()
        return supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
    }

    private fun DialogFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun errorAlertShowsTheMessageAndOkClosesIt() {
        activity.handleError(activity, IllegalStateException("Gateway unreachable"))
        val alert = activity.shown<MessageDialogFragment>()!!
        assertEquals("Gateway unreachable", alert.text(R.id.message_text))
        // The alert cannot be dismissed by back or by a touch outside, so OK is its only way out.
        assertFalse(alert.isCancelable)
        alert.click(R.id.ok_button)
        assertNull(activity.shown<MessageDialogFragment>())
    }

    @Test
    fun loaderAndCaptionedProgressShowAndHide() {
        activity.showLoader()
        activity.showProgressDialog()
        assertNotNull(activity.shown<LoadingDialogFragment>())
        // The captioned progress dialog shows the progress_caption string.
        assertEquals(activity.getString(R.string.progress_caption), activity.shown<LoadingTextDialogFragment>()!!.text(R.id.loading_text))
        activity.hideLoader()
        activity.hideProgressDialog()
        assertNull(activity.shown<LoadingDialogFragment>())
        assertNull(activity.shown<LoadingTextDialogFragment>())
    }

    @Test
    fun closingTheFailureScreenEndsWith903() {
        val response = TransactionResponsesModel("FAILED", "LPSD1", "T1", "10.00", "2024-01-01")
        activity.showFailure(activity, PaymentDetailsModel(), response)
        // assertSame below checks that the failure screen passes on the very response object given
        // to showFailure, under the TransactionResponsesModel key.
        activity.shown<FailureDialogFragment>()!!.click(R.id.failure_button)
        assertEquals(903, shadowOf(activity).resultCode)
        assertSame(response, shadowOf(activity).resultIntent.getParcelableExtra<TransactionResponsesModel>("TransactionResponsesModel"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun successScreenShowsTheTransactionAndCloseSetsTheResult() {
        val before = System.currentTimeMillis()
        val intent = Intent().putExtra("TransactionResponsesModel", response)
        // Showing the result does not end the activity; only the success button sets 902 with the
        // same intent and finishes.
        activity.finishWithTransactionResult(activity, 902, intent, response)
        val success = activity.shown<SuccessDialogFragment>()!!
        assertEquals("Client code: LPSD1", success.text(R.id.client_code))
        assertEquals("10.00", success.text(R.id.transaction_amount))
        assertEquals("2024-01-01 10:00:00", success.text(R.id.transaction_date))
        // The show time is stamped when the screen appears, so it cannot be earlier than the clock
        // read before the call.
        assertTrue(activity.lastSuccessShownAt >= before)
        assertFalse(activity.isFinishing)
        success.click(R.id.success_button)
        assertEquals(902, shadowOf(activity).resultCode)
        assertSame(intent, shadowOf(activity).resultIntent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogsShownComeBackWithTheirTextsWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(PaymentActivity::class.java).setup()
        val a = controller.get()
        a.showAlert("Note", "Paid", false)
        a.showProgressDialog()
        a.finishWithTransactionResult(a, 902, Intent(), response)
        // Null details and a null response must still give a failure screen that survives
        // recreation.
        a.showFailure(a, null, null)
        val callback = object : callback.Callback { override fun onConfirm() {}; override fun onBack() {} }
        for (dialog in listOf(WebViewDialogFragment.factory.create("https://bank.example/pay", callback),
            TwoButtonDialogFragment.factory.create(callback), CardTypeSheet.newInstance("4111", object : callbacks.ResultCallback {
                override fun onResult(response: DebitCreditCardInfoResponse) {}
            }))) dialog.show(a.supportFragmentManager, null)
        // Called only for its idle, so every show above is committed before the activity is
        // recreated.
        a.shown<DialogFragment>()
        val b = controller.recreate().get()
        val alert = b.shown<MessageDialogFragment>()!!
        assertEquals("Paid", alert.text(R.id.message_text))
        assertFalse(alert.isCancelable)
        assertEquals(b.getString(R.string.progress_caption), b.shown<LoadingTextDialogFragment>()!!.text(R.id.loading_text))
        assertEquals("10.00", b.shown<SuccessDialogFragment>()!!.text(R.id.transaction_amount))
        // The restored web dialog loads the URL it was created with again.
        assertEquals("https://bank.example/pay", shadowOf(b.shown<WebViewDialogFragment>()!!.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        for (dialog in listOf(b.shown<TwoButtonDialogFragment>(), b.shown<CardTypeSheet>(), b.shown<FailureDialogFragment>())) assertNotNull(dialog)
        b.shown<SuccessDialogFragment>()!!.click(R.id.success_button)
        alert.click(R.id.ok_button)
        // Clicks on the restored success and alert dialogs leave the recreated activity running.
        assertFalse(b.isFinishing)
    }

    @Test
    fun resumePaymentEndsWithTheGatewaysOutcome() {
        val gateway = GatewayStandIn()
        SabPaisaGateway.setBaseUrl(gateway.start())
        try {
            val details = PaymentDetailsModel(clientCode = "LPSD1", clientTxnid = "T7", requestAmount = 10.0)
            val presenter = activity.presenter!!
            var known = false
            presenter.submitCreditCardRequest(presenter.createCreditCardRequest(details, ActiveMapping(Paymode(6)))!!,
                object : ResponseCallback<CreditCardResponse> {
                    override fun onSuccess(response: CreditCardResponse) { known = true }
                    override fun onFailure(message: String?, error: Throwable?) {}
                })
            // Still PENDING: ends at once with 903.
            activity.resumePayment(details, activity)
            await { activity.isFinishing }
            assertTrue(known)
            assertEquals(903, shadowOf(activity).resultCode)

            gateway.settle("T7", "SUCCESS")
            val next = newActivity()
            next.resumePayment(details, next)
            await { next.shown<SuccessDialogFragment>() != null }
            next.shown<SuccessDialogFragment>()!!.click(R.id.success_button)
            assertEquals(902, shadowOf(next).resultCode)
            assertEquals("SUCCESS", shadowOf(next).resultIntent.getParcelableExtra<TransactionResponsesModel>("TransactionResponsesModel")!!.status)
        } finally {
            gateway.stop()
        }
    }

    /**
     * Polls up to 200 times, idling the looper and then sleeping 20 ms, so about four seconds pass
     * before it gives up with an AssertionError.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
