/*
 * Shows the payment details passed in as a parcel and lets the payer fill in email, mobile or name
 * only where the details carry "NA". bindViews looks up the views and wires up the two collapsible
 * sections and Submit. bindDetails then fills the fields and attaches live validators to the
 * editable ones; each validator sets the shared formValid flag and swaps the field's background.
 * On Submit the typed values are copied back into paymentDetails and validity is recomputed. The
 * host then either receives the details or each failing field shakes. The host activity is cast to
 * CheckoutPaymentInformationActivity, so the fragment must be attached to that activity.
 */
package app.payment.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import utils.ClickUtils
import utils.FeeCalculator
import viewmodel.CheckoutViewModel

class PaymentInfoFragment : Fragment() {
    companion object {
        /**
         * The model is stored under "client_details", the key onCreate reads. A null model is
         * stored as is, and the later ?. chains on paymentDetails then do nothing.
         */
        fun newInstance(details: PaymentDetailsModel?) = PaymentInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable("client_details", details)
            }
        }
    }

    private var viewModel: CheckoutViewModel? = null
    private var paymentDetails: PaymentDetailsModel? = null
    /**
     * The view references stay null until bindViews runs. Every use goes through ?., so a view the
     * layout lacks leaves its feature inert instead of throwing.
     */
    private var summaryText: TextView? = null
    private var editLink: TextView? = null
    private var expandedSection1: ConstraintLayout? = null
    private var chevron1: ImageView? = null
    private var chevron2: ImageView? = null
    private var summaryText2: TextView? = null
    private var editLink2: TextView? = null
    private var expandedSection2: ConstraintLayout? = null
    private var clientCodeText: EditText? = null
    private var payerNameInput: EditText? = null
    private var amountText: EditText? = null
    private var payerEmailInput: EditText? = null
    private var payerMobileInput: EditText? = null
    private var totalAmountText: TextView? = null
    private var noteText: TextView? = null
    private var submitButton: Button? = null
    /**
     * Set by whichever validator ran last; Submit sets it again from all the fields the payer fills
     * in, so an invalid field is not hidden by a valid one typed after it.
     */
    private var formValid = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read here, before onCreateView, so paymentDetails is set by the time
        // bindDetails needs it.
        arguments?.let {
            paymentDetails = it.getParcelable("client_details")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.q, container, false)
        // ViewModelProvider(this) scopes the view model to this fragment, not to the activity.
        viewModel = ViewModelProvider(this).get(CheckoutViewModel::class.java)

        // bindViews must run first because bindDetails writes into the views it looks up. The
        // activity's initUI then receives the same inflated root.
        bindViews(v)
        bindDetails(paymentDetails)

        (activity as CheckoutPaymentInformationActivity).initUI(v)
        (activity as CheckoutPaymentInformationActivity).onFragmentViewCreated()
        FeeCalculator.render(context, v, paymentDetails)

        return v
    }

    private fun bindViews(v: View) {
        summaryText = v.findViewById(R.id.Z0)
        expandedSection1 = v.findViewById(R.id.a1)
        editLink = v.findViewById(R.id.b1)
        chevron1 = v.findViewById(R.id.Y0)
        chevron2 = v.findViewById(R.id.C)
        summaryText2 = v.findViewById(R.id.D)
        editLink2 = v.findViewById(R.id.F)
        expandedSection2 = v.findViewById(R.id.E)
        submitButton = v.findViewById(R.id.G)
        clientCodeText = v.findViewById(R.id.z)
        payerNameInput = v.findViewById(R.id.p0)
        amountText = v.findViewById(R.id.d)
        totalAmountText = v.findViewById(R.id.e)
        noteText = v.findViewById(R.id.A)
        payerEmailInput = v.findViewById(R.id.g0)
        payerMobileInput = v.findViewById(R.id.g1)
        // Tapping a summary expands its section and tapping its edit link collapses it. Both
        // sections follow the same pattern.
        summaryText?.setOnClickListener { expandSection1(it) }
        editLink?.setOnClickListener { collapseSection1(it) }
        summaryText2?.setOnClickListener { expandSection2(it) }
        editLink2?.setOnClickListener { collapseSection2(it) }
        submitButton?.setOnClickListener { onSubmitClick(it) }
    }

    private fun bindDetails(details: PaymentDetailsModel?) {
        clientCodeText?.setText(details?.clientCode.toString())
        // The amount type and amount are joined by a space; for example, "INR" and 100 give "INR
        // 100".
        amountText?.setText("${details?.amountType} ${details?.requestAmount}")
        val emailVal = details?.payerEmail
        // This is Kotlin's null-safe String?.equals, so it is an exact, case-sensitive match. A
        // null email is not "NA" and takes the else branch.
        if (emailVal.equals("NA")) {
            payerEmailInput?.isEnabled = true
            payerEmailInput?.hint = this@PaymentInfoFragment.getString(R.string.f)
            // Validating at once gives the field its valid or invalid background before any
            // typing, and it also sets formValid.
            validateEmail(payerEmailInput?.text)
            payerEmailInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Collapse the expanded first section as soon as the user starts typing
                    if (summaryText?.visibility == View.GONE) editLink?.performClick()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    validateEmail(s)
                }
            })
        } else {
            payerEmailInput?.setText(details?.payerEmail)
        }
        val mobileVal = details?.payerMobNumber
        if (mobileVal.equals("NA")) {
            payerMobileInput?.isEnabled = true
            payerMobileInput?.hint = this@PaymentInfoFragment.getString(R.string.g)
            validateMobile(payerMobileInput?.text)
            payerMobileInput?.addTextChangedListener(object : TextWatcher {
                // This is the same collapse of the first section as in the email watcher; the name
                // watcher below does not do it.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    if (summaryText?.visibility == View.GONE) editLink?.performClick()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    validateMobile(s)
                }
            })
        } else {
            payerMobileInput?.setText(details?.payerMobNumber)
        }
        // Unlike email and mobile, the name is trimmed and compared ignoring case, so " na " also
        // counts as missing.
        val nameVal = details?.payerName?.trim()
        if (nameVal.equals("NA", ignoreCase = true)) {
            payerNameInput?.isEnabled = true
            payerNameInput?.hint = this@PaymentInfoFragment.getString(R.string.h)
            validateName(payerNameInput?.text)
            payerNameInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    validateName(s)
                }
            })
        } else {
            payerNameInput?.setText(details?.payerName)
        }
        // The total shows only requestAmount, without the amount type used in amountText.
        totalAmountText?.text = details?.requestAmount.toString()
    }

    /**
     * Restores the summary and chevron. The text watchers treat a hidden summaryText as the sign
     * that this section is expanded.
     */
    private fun collapseSection1(v: View) {
        summaryText?.visibility = View.VISIBLE
        expandedSection1?.visibility = View.GONE
        chevron1?.visibility = View.VISIBLE
    }

    private fun expandSection1(v: View) {
        summaryText?.visibility = View.GONE
        expandedSection1?.visibility = View.VISIBLE
        chevron1?.visibility = View.GONE
    }

    private fun expandSection2(v: View) {
        summaryText2?.visibility = View.GONE
        expandedSection2?.visibility = View.VISIBLE
        chevron2?.visibility = View.GONE
    }

    private fun collapseSection2(v: View) {
        summaryText2?.visibility = View.VISIBLE
        expandedSection2?.visibility = View.GONE
        chevron2?.visibility = View.VISIBLE
    }

    /**
     * Only fields that arrived as "NA" (the enabled ones) are overwritten with what the payer typed,
     * on every Submit, so a value corrected after a refused submission is kept. They are written
     * before the validity check, so paymentDetails holds the typed text even when submission is
     * refused.
     */
    private fun onSubmitClick(v: View) {
        // A field is enabled only when bindDetails found "NA" for it, so prefilled values are
        // never overwritten.
        if (payerEmailInput?.isEnabled == true) {
            paymentDetails?.payerEmail = payerEmailInput?.text.toString()
        }
        if (payerMobileInput?.isEnabled == true)
            paymentDetails?.payerMobNumber = payerMobileInput?.text.toString()
        if (payerNameInput?.isEnabled == true) {
            paymentDetails?.payerName = payerNameInput?.text.toString()
        }

        // A disabled field counts as valid, and a name needs at least five characters. For
        // example, "abcd" fails and "abcde" passes.
        formValid = (payerEmailInput?.isEnabled != true || ClickUtils.isValidEmail(payerEmailInput?.text)) &&
                (payerMobileInput?.isEnabled != true || ClickUtils.isValidMobile(payerMobileInput?.text)) &&
                (payerNameInput?.isEnabled != true || payerNameInput?.text.toString().length >= 5)
        if (formValid) {
            (activity as CheckoutPaymentInformationActivity).proceedWithDetails(paymentDetails)
        } else {
            // Each field that fails its own check shakes, so several fields can shake at once.
            if (!ClickUtils.isValidEmail(payerEmailInput?.text.toString())) {
                shakeView(payerEmailInput)
            }
            if (!ClickUtils.isValidMobile(payerMobileInput?.text.toString())) {
                shakeView(payerMobileInput)
            }
            if (payerNameInput?.text.toString().length < 5) {
                shakeView(payerNameInput)
            }
        }
    }

    /**
     * formValid is set from this field alone, overwriting whatever another validator set.
     */
    private fun validateEmail(editable: Editable?) {
        if (!ClickUtils.isValidEmail(editable)) {
            formValid = false
            markInvalid(payerEmailInput)
        } else {
            formValid = true
            markValid(payerEmailInput)
        }
    }

    private fun validateName(editable: Editable?) {
        // This uses the same five-character minimum as onSubmitClick.
        if (editable?.toString()?.length!! < 5) {
            formValid = false
            markInvalid(payerNameInput)
        } else {
            formValid = true
            markValid(payerNameInput)
        }
    }

    private fun validateMobile(editable: Editable?) {
        // This is the same pattern as validateEmail, with ClickUtils.isValidMobile as the rule.
        if (!ClickUtils.isValidMobile(editable)) {
            formValid = false
            markInvalid(payerMobileInput)
        } else {
            formValid = true
            markValid(payerMobileInput)
        }
    }

    private fun shakeView(v: EditText?) {
        // These are horizontal offsets in pixels. The field swings left and right twice and ends
        // at 0, so it settles back in place.
        val fx: ValueAnimator = ValueAnimator.ofFloat(
            -20f, 0f, 20f, 0f, -20f, 0f, 20f, 0f
        )

        fx.addUpdateListener { animation ->
            val translationX = animation.animatedValue as Float
            v?.translationX = translationX
        }

        // The eight values span 500 ms, about 71 ms per step. The interpolator eases the whole
        // run, not each swing.
        fx.duration = 500
        fx.interpolator = AccelerateDecelerateInterpolator()
        fx.start()
    }

    private fun markInvalid(et: EditText?) {
        // Setting a background can replace the view's padding with the drawable's, so the same
        // dimension is reapplied on all four sides.
        et?.setBackgroundResource(R.drawable.e)
        // Without a context the padding is null, the let is skipped, and only the background
        // changes.
        val padding = (context?.resources?.getDimension(R.dimen.a))?.toInt()
        padding?.let { et?.setPadding(it, padding, padding, padding) }
    }

    private fun markValid(et: EditText?) {
        // This mirrors markInvalid with the other drawable, so switching between the two states
        // keeps the field's padding the same.
        et?.setBackgroundResource(R.drawable.d)
        val padding = context?.resources?.getDimension(R.dimen.a)?.toInt()
        padding?.let { et?.setPadding(it, padding, padding, padding) }
    }
}
