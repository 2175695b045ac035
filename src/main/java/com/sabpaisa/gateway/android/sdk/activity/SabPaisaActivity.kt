/*
 * Every checkout screen extends this class. onCreate makes one CreditCardController for each
 * activity instance, and subclasses reach the gateway through presenter. Dialogs are added as
 * fragments with state loss allowed, so gateway callbacks can show or dismiss them even after the
 * activity has saved its state. The loader and the progress dialog are each held in a single
 * field, so a hide dismisses only the latest one shown. Results end the given activity and carry
 * the response in the extra TransactionResponsesModel.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.dialog.FailureDialogFragment
import app.dialog.LoadingDialogFragment
import app.dialog.LoadingTextDialogFragment
import app.dialog.MessageDialogFragment
import app.dialog.SuccessDialogFragment
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import h8.CreditCardController
import utils.Logger

/**
 * Base of the checkout screens: the gateway client, the loading screens, alerts and the result screens that end
 * the checkout with result 902 (success) or 903 (failure).
 */
open class SabPaisaActivity : FragmentActivity() {

    /**
     * This is null before onCreate, and every call made through it with a safe call then does
     * nothing.
     */
    var presenter: CreditCardController? = null

    private var loader: LoadingDialogFragment? = null
    private var progressDialog: LoadingTextDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CreditCardController(this)
    }

    private fun show(dialog: DialogFragment) {
        // The dialog is added with no tag and no container. Because state loss is allowed, it can
        // be lost if the activity is recreated.
        supportFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    }

    fun showLoader() {
        // A second call before hideLoader replaces the field, and the first loader can no longer
        // be dismissed here.
        loader = LoadingDialogFragment.factory.create().also { show(it) }
    }

    fun hideLoader() {
        loader?.dismissAllowingStateLoss()
        // Clearing the field makes a repeated hide do nothing.
        loader = null
    }

    fun showProgressDialog() {
        progressDialog = LoadingTextDialogFragment.factory.create(getString(R.string.progress_caption)).also { show(it) }
    }

    fun hideProgressDialog() {
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    fun showAlert(title: String?, message: String?, cancelable: Boolean) {
        // Both buttons are ignored, so the alert only informs.
        val alert = MessageDialogFragment.factory.create(object : callback.Callback {
            override fun onConfirm() {}
            override fun onBack() {}
        }, title, message, cancelable)
        show(alert)
    }

    fun handleError(activity: Activity, t: Throwable) {
        // The full stack trace is logged, but the alert shows only t.message, which may be null.
        Logger.log(Log.getStackTraceString(t))
        showAlert(activity.getString(R.string.error_title), t.message, false)
    }

    fun showFailure(activity: Activity, details: PaymentDetailsModel?, response: TransactionResponsesModel?) {
        // response may be null, and the extra is then null too. Back is ignored, so only done ends
        // the checkout.
        show(FailureDialogFragment.FACTORY.create(object : listener.Callback {
            override fun onBack() {}
            override fun onDone() {
                // The result is set on the activity passed in, which need not be this one.
                activity.setResult(903, Intent().putExtra("TransactionResponsesModel", response))
                activity.finish()
            }
        }))
    }

    fun requestDecryption(model: EncryptModel, callback: ResponseCallback<EncryptModelResponse>) {
        presenter?.decryptResponse(model, callback)
    }

    /** Asks the gateway how the transaction ended: success shows the success screen, anything else ends with 903. */
    fun resumePayment(details: PaymentDetailsModel?, activity: SabPaisaActivity) {
        // A null clientTxnid is passed on as is.
        presenter?.getTransactionStatus(details?.clientTxnid, object : ResponseCallback<TransactionResponsesModel> {
            override fun onSuccess(response: TransactionResponsesModel) {
                val intent = Intent().putExtra("TransactionResponsesModel", response)
                // Only the exact, case-sensitive SUCCESS counts. For example, success ends with
                // 903.
                if (response.status == "SUCCESS") {
                    // The activity ends with 902 only after the payer dismisses the success
                    // dialog.
                    finishWithTransactionResult(activity, 902, intent, response)
                } else {
                    activity.setResult(903, intent)
                    activity.finish()
                }
            }

            override fun onFailure(message: String?, error: Throwable?) {
                Logger.log("Transaction status failed: $message")
                // A failed status call ends with 903 and an intent with no response extra.
                activity.setResult(903, Intent())
                activity.finish()
            }
        })
    }

    /**
     * Pads to at least two characters: 5 gives 05 and 12 gives 12, while -5 stays -5 because it
     * already has two characters.
     */
    fun formatTwoDigits(n: Int): String = n.toString().padStart(2, '0')

    fun finishWithTransactionResult(activity: Activity, resultCode: Int, intent: Intent, model: TransactionResponsesModel) {
        show(SuccessDialogFragment.FACTORY.create(model, object : listener.Callback {
            override fun onBack() {}
            override fun onDone() {
                activity.setResult(resultCode, intent)
                activity.finish()
            }
        }))
    }
}
