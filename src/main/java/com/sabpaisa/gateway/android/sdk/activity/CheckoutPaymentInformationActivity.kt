/*
 * Holds the payment details from the launching intent and swaps two fragments in one container:
 * first the details form, then, after proceedWithDetails, the UPI payment fragment with the
 * details the form returned. Each screen hands its root view in through initUI or initModeScreen,
 * which stores it. onFragmentViewCreated and showPerformanceMessage act only on a view stored that
 * way. Fees come from FeeCalculator using the mapping's slab. A chosen mode starts
 * FinalCheckOutPageActivity for a result, and only a 902 or 903 result is passed back to this
 * activity's caller.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.checkout.ui.UpiResponseStore
import app.payment.ui.PaymentInfoFragment
import app.payment.ui.UpiPaymentFragment
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import utils.FeeCalculator
import java.math.BigDecimal

/**
 * The checkout's start: the payer-details form, then the payment-mode screen; a chosen mode goes on to
 * FinalCheckOutPageActivity, whose 902/903 result ends this activity too.
 */
class CheckoutPaymentInformationActivity : SabPaisaActivity() {
    /**
     * proceedWithDetails replaces this with what the form returns, and every later screen reads
     * it.
     */
    private var paymentDetails: PaymentDetailsModel? = null
    /**
     * These root views are handed in by the screens and stay null until initUI or initModeScreen
     * runs.
     */
    private var formView: View? = null
    private var modeView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_information)
        // This is null when the extra is missing, and the reads below then use safe calls.
        paymentDetails = intent.getParcelableExtra("client_details")
        // The check is true only on first creation. On recreation the fragment manager restores
        // the fragment, so replacing it here would stack a duplicate, and clearing would throw
        // away links already fetched.
        if (savedInstanceState == null) {
            // The UPI links fetched serve one checkout: a new one asks the gateway for its own.
            UpiResponseStore.getCache().clear()
            UpiResponseStore.setCurrent(null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.checkoutContainer, PaymentInfoFragment.newInstance(paymentDetails))
                .commit()
        }
    }

    /** Fills the collapsed summaries of the form's two sections and its note. */
    fun initUI(v: View) {
        formView = v
        val details = paymentDetails
        v.findViewById<TextView>(R.id.Z0).text =
            getString(R.string.payment_summary, details?.clientName, details?.amountType, details?.requestAmount)
        v.findViewById<TextView>(R.id.D).text =
            getString(R.string.payer_summary, details?.payerName, details?.payerEmail, details?.payerMobNumber)
        v.findViewById<TextView>(R.id.A).text = getString(R.string.form_note, details?.clientTxnid)
    }

    /** Folds the payer section to its summary when the payer has nothing to fill in. */
    fun onFragmentViewCreated() {
        val details = paymentDetails
        // A field equal to NA, ignoring case, counts as not given. For example, a payerEmail of na
        // keeps the section open. Only the name is trimmed, so " NA " counts there. A null field
        // never matches.
        val needsInput = listOf(details?.payerEmail, details?.payerMobNumber, details?.payerName?.trim())
            .any { it.equals("NA", true) }
        // When every field is given, the click is simulated as if the payer tapped the view.
        // Nothing happens if initUI has not stored the form view yet.
        if (!needsInput) formView?.findViewById<View>(R.id.F)?.performClick()
    }

    fun proceedWithDetails(details: PaymentDetailsModel?) {
        paymentDetails = details
        // The form fragment is being replaced, so its view is dropped, and a later
        // onFragmentViewCreated then does nothing.
        formView = null
        supportFragmentManager.beginTransaction()
            .replace(R.id.checkoutContainer, UpiPaymentFragment.newInstance(details))
            .commit()
    }

    /** Header of the payment-mode screen: the merchant, the payer and the cancel button. */
    fun initModeScreen(v: View) {
        modeView = v
        v.findViewById<TextView>(R.id.clientNameText).text = paymentDetails?.clientName
        v.findViewById<TextView>(R.id.payerNameText).text = paymentDetails?.payerName
        val cancel = v.findViewById<View>(R.id.cancelButton)
        // Only an explicit false hides the button. A null flag or null details keep it shown.
        if (paymentDetails?.chkoutCancelBtn == false) cancel.visibility = View.GONE
        // finish without setResult gives the caller RESULT_CANCELED.
        cancel.setOnClickListener { finish() }
    }

    /**
     * Fills the fee, charges, tax and total rows: with a mapping, from its slab for requestAmount (fee = what
     * the payer pays on top); without one, no fee. The total includes the donations.
     */
    fun updatePaymentDetails(details: PaymentDetailsModel?, mapping: ActiveMapping?, v: View) {
        // The slab may be null. It is read only when a fee is charged.
        val slab = FeeCalculator.slabFor(details, mapping)
        val fee = feeOf(details, mapping)
        // A fee of zero, or a negative fee when the payable amount is below requestAmount, counts
        // as no charge. The charge rows then hide, while the fee row still shows the fee.
        val charged = fee.signum() > 0
        // Worked example: if payableAmount gives 102.36 for a requestAmount of 100.0, the fee is
        // 2.36. A donation of 10f, read as the text "10.0", makes the total 112.36. Going through
        // toString uses the float's printed value: 10.1f becomes 10.1, not 10.0999….
        val total = BigDecimal.valueOf(details?.requestAmount ?: 0.0).add(fee)
            .add(BigDecimal((details?.donationAmount ?: 0f).toString()))
        v.findViewById<TextView>(R.id.feeText).text = FeeCalculator.format(fee)
        v.findViewById<TextView>(R.id.chargesText).text =
            FeeCalculator.format(if (charged) BigDecimal.valueOf(slab!!.fee) else BigDecimal.ZERO)
        v.findViewById<TextView>(R.id.taxText).text =
            FeeCalculator.format(if (charged) BigDecimal.valueOf(slab!!.tax) else BigDecimal.ZERO)
        v.findViewById<TextView>(R.id.totalFeeText).text = FeeCalculator.format(total)
        v.findViewById<TextView>(R.id.amountText).text =
            getString(R.string.amount_value, details?.amountType, FeeCalculator.format(total))
        // Visibility is set both ways because the same screen is redrawn as the mapping changes.
        val chargeRows = if (charged) View.VISIBLE else View.GONE
        listOf(R.id.chargesRow, R.id.chargesLabel, R.id.chargesText, R.id.taxLabel, R.id.taxText)
            .forEach { v.findViewById<View>(it).visibility = chargeRows }
    }

    /**
     * Notes the mapping above the screen: its performance warning when the gateway flags it, else the fee it
     * adds; and shows its fees in the mode screen's rows.
     */
    fun showPerformanceMessage(mapping: ActiveMapping?) {
        val message = findViewById<TextView>(R.id.performanceMessage)
        // Without a mapping the note hides, although its text is still set below.
        message.visibility = if (mapping != null) View.VISIBLE else View.GONE
        message.text = if (mapping?.paymode?.performanceFlag == true) {
            getString(R.string.upi_slow)
        } else {
            // The notice shows the same fee as the rows, for example 2.36 in the total example
            // above.
            getString(R.string.upi_fee_notice, paymentDetails?.amountType, FeeCalculator.format(feeOf(paymentDetails, mapping)))
        }
        // The rows update only once initModeScreen has stored the mode screen's view. Before that,
        // only the note changes.
        modeView?.let { updatePaymentDetails(paymentDetails, mapping, it) }
    }

    /** What the mapping's slab adds to requestAmount for the payer (zero without a mapping or slab). */
    private fun feeOf(details: PaymentDetailsModel?, mapping: ActiveMapping?): BigDecimal =
        FeeCalculator.payableAmount(details, mapping)?.subtract(BigDecimal.valueOf(details?.requestAmount!!)) ?: BigDecimal.ZERO

    fun setPaymentMode(mode: Int) {
        val intent = Intent(this, FinalCheckOutPageActivity::class.java)
            .putExtra("client_details", paymentDetails)
            .putExtra("payment_mode", mode)
        // Request code 901 lets onActivityResult pick out this result from any others.
        startActivityForResult(intent, REQUEST_FINAL_CHECKOUT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as RESULT_CANCELED from a back press, leaves this activity open
        // so the payer can choose another mode.
        if (requestCode == REQUEST_FINAL_CHECKOUT && (resultCode == 902 || resultCode == 903)) {
            setResult(resultCode, data)
            finish()
        }
    }

    fun showSlabError(activity: SabPaisaActivity) {
        // The alert is shown on the activity passed in, which need not be this one, and it can be
        // cancelled.
        activity.showAlert(getString(R.string.slab_error_title), getString(R.string.slab_error), true)
    }

    companion object {
        private const val REQUEST_FINAL_CHECKOUT = 901
    }
}
