/*
 * Builds a UPI pay link, opens it with an ACTION_VIEW Intent that may be pinned to one app, and
 * catches the app's reply through a one-time entry in the activity's result registry. The reply is
 * split into name=value pairs, turned into TransactionDetails and passed to the PaymentListener.
 * Callers use Builder, then setCallback, then launch; without a listener, replies are dropped.
 */
package com.sabpaisa.gateway.android.sdk.upipaymentmodule

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import listener.PaymentListener
import upi.TransactionDetails
import upi.UpiApp

/** Opens a UPI payment link in a UPI app for a result and reports the app's reply to its listener. */
class SabPaisaUpiPayment private constructor(private val builder: Builder) {
    private var listener: PaymentListener? = null

    class Builder(val activity: FragmentActivity) {
        var upiApp = UpiApp.ALL
        var payeeAddress: String? = null
        var payeeName: String? = null
        var merchantCode: String? = null
        var transactionRef: String? = null
        var amount: String? = null
        var currency: String? = null

        fun setUpiApp(app: UpiApp) = apply { upiApp = app }
        fun setPayeeAddress(value: String) = apply { payeeAddress = value }
        fun setPayeeName(value: String) = apply { payeeName = value }
        fun setMerchantCode(value: String) = apply { merchantCode = value }
        fun setTransactionRef(value: String) = apply { transactionRef = value }
        fun setAmount(value: String) = apply { amount = value }
        fun setCurrency(value: String) = apply { currency = value }
        fun build() = SabPaisaUpiPayment(this)
    }

    fun setCallback(listener: PaymentListener) {
        this.listener = listener
    }

    /** With fullParams the link is made from the builder's parts (already in URL form), else url is opened as given. */
    fun launch(fullParams: Boolean, url: String) {
        val link = if (fullParams) with(builder) {
            "upi://pay?pa=$payeeAddress&pn=$payeeName&mc=$merchantCode&tr=$transactionRef&am=$amount&cu=$currency"
        } else url
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // With ALL, no package is set and any app that takes the link qualifies. A named app
        // narrows the Intent to that package, so resolveActivity fails when that app is not
        // installed.
        builder.upiApp.packageName?.let { intent.setPackage(it) }
        val activity = builder.activity
        // This check runs before registering, so a missing app throws without leaving a launcher
        // in the registry.
        intent.resolveActivity(activity.packageManager)
            ?: throw ActivityNotFoundException("No UPI app for $link")
        lateinit var launcher: ActivityResultLauncher<Intent>
        // nanoTime makes each key unique, so repeated launches never share an entry. lateinit lets
        // the callback reach its own launcher, which is assigned only once register returns.
        launcher = activity.activityResultRegistry.register(
            "upi_payment_" + System.nanoTime(), ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            // The unregister above is needed because a launcher registered directly on the
            // registry has no lifecycle owner to remove it.
            onResult(result)
        }
        launcher.launch(intent)
    }

    /**
     * Success needs RESULT_OK, a response extra and a Status of SUCCESS in any letter case.
     * Everything else, including a cancelled app, is a failure, and onFinished follows either way.
     */
    private fun onResult(result: ActivityResult) {
        val reply = result.data?.getStringExtra("response")
        // Example: txnId=A1&responseCode=00&Status=SUCCESS&txnRef=T8 gives four keys. A pair
        // without = maps to an empty value, a repeated key keeps its last value, and values are
        // not URL-decoded.
        val fields = reply?.split("&")?.associate { it.substringBefore("=") to it.substringAfter("=", "") }
        if (result.resultCode == Activity.RESULT_OK && fields != null) {
            val details = TransactionDetails(fields["txnId"], fields["responseCode"], fields["Status"], fields["txnRef"])
            if (details.status.equals("SUCCESS", true)) listener?.onSuccess(details) else listener?.onFailure()
        } else {
            listener?.onFailure()
        }
        listener?.onFinished()
    }
}
