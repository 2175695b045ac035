/*
 * Reads the details and the mode from the intent, and shows the amount for the first active
 * mapping of that mode. It then either places the mode's fragment in its container or, for any
 * other mode, asks the gateway for the bank page right away. The bank page opens in a web-view
 * dialog. Leaving that dialog asks the gateway for the transaction's status, which ends this
 * activity with 902 or 903 through SabPaisaActivity. The getters hand out the gateway client and
 * the views that onCreate found.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import app.checkout.ui.CardPaymentFragment2
import app.checkout.ui.CheckoutFragment
import app.checkout.ui.PaymentOptionsFragment
import app.dialog.WebViewDialogFragment
import callback.Callback
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CardTypeModel
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import h8.CreditCardController
import utils.FeeCalculator
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The last checkout page: shows the payable amount and the fragment for the chosen payment mode
 * (8 UPI QR, 6 UPI ID, 4 bank options); any other mode goes straight to its bank page.
 */
class FinalCheckOutPageActivity : SabPaisaActivity() {
    private var clientDetails: PaymentDetailsModel? = null
    private var scrollView: ScrollView? = null
    private var amountText: TextView? = null
    private var paymentOptionsView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_checkout)
        scrollView = findViewById(R.id.finalScrollView)
        amountText = findViewById(R.id.finalAmountText)
        paymentOptionsView = findViewById(R.id.finalFragmentContainer)
        clientDetails = intent.getParcelableExtra("client_details")
        // A missing extra gives 0. No case below matches 0, so submitMode runs and finds no
        // mapping unless one has paymode id 0, and then it stops silently.
        val mode = intent.getIntExtra("payment_mode", 0)
        // This runs before the restore check, so the amount is filled in on recreation too.
        showPayableAmount(firstActiveMapping(mode))
        val fragment = when (mode) {
            8 -> CheckoutFragment.newInstance(clientDetails)
            6 -> CardPaymentFragment2.newInstance(clientDetails)
            4 -> PaymentOptionsFragment.newInstance(clientDetails)
            else -> null
        }
        // On recreation the fragment manager has already restored the fragment, and the bank
        // request is not sent again.
        if (savedInstanceState != null) return
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.finalFragmentContainer, fragment).commit()
        } else {
            submitMode(mode)
        }
    }

    /** Mode 2 is the mode screen's bank option, which offers paymodes 2, 1, 12 and 14. */
    private fun firstActiveMapping(mode: Int): ActiveMapping? {
        // The order of the activeMapping list decides, not this list. Mode 2 takes the first
        // active mapping whose paymode is any of the four.
        val paymodes = if (mode == 2) listOf(2, 1, 12, 14) else listOf(mode)
        return clientDetails?.activeMapping?.firstOrNull { it.paymode?.paymodeId in paymodes && isMappingActive(it) }
    }

    /** Shows what the payer pays through [mapping], plus any donation. */
    fun showPayableAmount(mapping: ActiveMapping?) {
        // With no mapping the base is zero, so only the donation is shown.
        val base = FeeCalculator.payableAmount(clientDetails, mapping) ?: BigDecimal.ZERO
        val amount = base.add(BigDecimal((clientDetails?.donationAmount ?: 0f).toString()))
        // HALF_UP to two places: 112.365 shows as 112.37 and 112.364 as 112.36.
        amountText?.text = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    private fun submitMode(mode: Int) {
        // Each missing piece ends the request before any loader or alert appears.
        val details = clientDetails ?: return
        val mapping = firstActiveMapping(mode) ?: return
        val request = presenter?.createCreditCardRequest(details, mapping) ?: return
        // Both callback paths hide the loader again.
        showLoader()
        presenter?.submitCreditCardRequest(request, object : ResponseCallback<CreditCardResponse> {
            override fun onSuccess(response: CreditCardResponse) {
                hideLoader()
                // With a null bankUrl, nothing opens and the payer stays on this page.
                response.bankUrl?.let { openBankPage(it, mode, mapping) }
            }

            override fun onFailure(message: String?, error: Throwable?) {
                hideLoader()
                // With a message, a plain alert appears. Otherwise the failure dialog appears, and
                // its done button ends this activity with 903.
                if (!message.isNullOrEmpty()) showAlert("Error", message, false)
                else showFailure(this@FinalCheckOutPageActivity, clientDetails, null)
            }
        })
    }

    fun getCreditCardController(): CreditCardController? = presenter

    fun getScrollView(): ScrollView? = scrollView

    fun getAmountTextView(): TextView? = amountText

    fun getPaymentOptionsView(): View? = paymentOptionsView

    /**
     * A null paymode or a null active flag counts as inactive.
     */
    fun isMappingActive(mapping: ActiveMapping): Boolean = mapping.paymode?.active == true

    fun openBankPage(url: String?, paymodeId: Int, mapping: ActiveMapping?) {
        // The variable is declared before create so the callback can reach the dialog. It is
        // assigned before any back press can call onBack.
        var dialog: WebViewDialogFragment? = null
        dialog = WebViewDialogFragment.factory.create(url, object : Callback {
            override fun onConfirm() {}

            override fun onBack() {
                dialog?.dismiss()
                // Leaving the bank page checks the transaction status, which finishes this
                // activity either way.
                resumePayment(clientDetails, this@FinalCheckOutPageActivity)
            }
        })
        // The tag is built from the number passed in, for example bank_page_2.
        dialog.show(supportFragmentManager, "bank_page_$paymodeId")
    }

    companion object {
        /**
         * Each call builds a fresh list in this fixed order, so a caller may change its copy.
         */
        @JvmStatic
        fun getCardTypes(): ArrayList<CardTypeModel> = arrayListOf(
            CardTypeModel("VISA"), CardTypeModel("MASTERCARD"), CardTypeModel("RUPAY"),
            CardTypeModel("AMEX"), CardTypeModel("DINERS"), CardTypeModel("MAESTRO")
        )
    }
}
