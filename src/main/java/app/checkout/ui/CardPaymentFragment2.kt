/*
 * Collects an address typed as two parts around one "@" and only lets the proceed button submit
 * once that address has been accepted. The fragment must be hosted by a FinalCheckOutPageActivity,
 * whose credit card controller builds, validates and submits each request. Payment details arrive
 * through the fragment arguments, and onCreateView binds the views before bindPaymentDetails wires
 * the buttons to them. Each edit can post a delayed task on the main handler, and that task either
 * validates the address remotely or enables proceed. A proceed click builds a new request, shows
 * the loader and either validates first or goes straight to startCardPayment, which opens the bank
 * page or reports the failure.
 */
package app.checkout.ui

import callback.ResponseCallback
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdResponseBody

class CardPaymentFragment2 : Fragment() {
    private var cardInput: EditText? = null
    private var clearIcon: ImageView? = null
    private var paymentDetails: PaymentDetailsModel? = null
    private var backButton: Button? = null
    private var proceedButton: Button? = null
    private var vpa: String? = null
    private var statusText: TextView? = null
    private var successIcon: ImageView? = null
    private var errorText: TextView? = null
    /**
     * Set in bindPaymentDetails to the first active mapping whose paymodeId is 6, and stays null
     * if none matches. Request creation, the validation body and the bank page all read it.
     */
    private var upiMapping: ActiveMapping? = null
    /**
     * Built again on every well-formed edit, and read later by retryValidation when its delayed
     * task runs.
     */
    var pendingRequest: CreditCardRequest? = null
    /**
     * Bound to the main looper, so the delayed checks run on the UI thread and can change views
     * directly.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds for each posted check. retryValidation also uses it to tell whether a
     * newer edit has arrived since.
     */
    var retryDelay = 1000L
    var lastRequestTime = 0L

    companion object {
        /**
         * Held in the companion, so a value set through setUpiResponse is shared by every instance
         * of this fragment.
         */
        private var upiResponse: IntentUPIResponseModel? = null;
        /**
         * The details are stored under "client_details", which is the key onCreate reads them back
         * from.
         */
        fun newInstance(paymentDetails: PaymentDetailsModel?): CardPaymentFragment2 {
            val fragment = CardPaymentFragment2()
            val args = Bundle()
            args.putParcelable("client_details", paymentDetails)
            fragment.arguments = args
            return fragment
        }

        fun setUpiResponse(response: IntentUPIResponseModel?) {
            upiResponse = response
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentDetails = it.getParcelable("client_details")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_card_payment, container, false)
        // Views must be bound first, because bindPaymentDetails sets listeners and visibility on
        // the back and proceed buttons.
        bindViews(view)
        bindPaymentDetails(paymentDetails)
        return view
    }

    private fun bindViews(view: View) {
        this.proceedButton = view.findViewById(R.id.proceedButton)
        this.cardInput = view.findViewById(R.id.cardInput)
        this.clearIcon = view.findViewById(R.id.clearIcon)
        this.statusText = view.findViewById(R.id.statusText)
        this.errorText = view.findViewById(R.id.errorText)
        this.successIcon = view.findViewById(R.id.successIcon)
        this.backButton = view.findViewById(R.id.backButton)
        clearIcon?.setOnClickListener { view ->
            clearCardInput(view)
        }
        // The lambda handed to ViewHelper.attach scrolls the activity's scroll view to 500 pixels
        // below the card input's top.
        cardInput?.let { ViewHelper.attach(it) { (activity as FinalCheckOutPageActivity).getScrollView()?.smoothScrollTo(0, ((activity as FinalCheckOutPageActivity).getScrollView()?.findViewById<EditText>(
            R.id.cardInput)!!.y + 500).toInt()) } }
        cardInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(s: Editable?) {
                // Example: "ab@cd" is accepted. "a@bank" is rejected because the part before "@"
                // has one character, and "ab@cd@ef" is rejected because it splits into three
                // parts.
                if (s != null && s.contains("@") && s.split("@").size == 2 && s.split("@")[0].length > 1 && s.split(
                        "@"
                    )[1].length > 1
                ) {
                    disableProceed()
                    errorText?.visibility = View.INVISIBLE
                    successIcon?.visibility = View.INVISIBLE
                    statusText?.visibility = View.VISIBLE
                    // paymentDetails is dereferenced with !!, so this throws if the arguments
                    // carried no details. If the controller returns null, no check is posted.
                    pendingRequest =
                        (activity as FinalCheckOutPageActivity).getCreditCardController()?.createCreditCardRequest(
                            paymentDetails!!,
                            upiMapping
                        )
                    if (pendingRequest != null) {
                        // The typed text travels in udf1. validateVpa later reads it back to build
                        // the validation body.
                        pendingRequest?.udf1 = cardInput?.text.toString()

                        lastRequestTime = System.currentTimeMillis()
                        // Each keystroke posts its own task; they are removed only when the view
                        // goes. The lastRequestTime check in retryValidation decides which act.
                        handler.postDelayed(retryTask, retryDelay)

                    }
                } else {
                    // A malformed address hides both the error and the success marks, so nothing
                    // is flagged while the user is still typing.
                    successIcon?.visibility = View.INVISIBLE
                    errorText?.visibility = View.INVISIBLE
                    statusText?.visibility = View.VISIBLE
                    disableProceed()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending checks of typed input would run on a fragment without its activity.
        handler.removeCallbacks(retryTask)
    }

    private fun clearCardInput(view: View) {
        cardInput?.setText("")
    }

    private val retryTask = Runnable { retryValidation() }

    // Acts only when no newer input was posted since this task was scheduled
    private fun retryValidation() {
        // Keystrokes at t=0 and t=700 post tasks that run at t=1000 and t=1700. At t=1000 the
        // check is 1000 > 1200 and fails, so that task is skipped, while the task at t=1700
        // passes. A task is skipped only when the latest edit came at most 500 ms before it runs.
        if (System.currentTimeMillis() > lastRequestTime + retryDelay - 500) {
            if (pendingRequest != null) {
                // Without remote verification, a well-formed address alone is enough to enable
                // proceed.
                if (paymentDetails?.isVpaVerify == true) {
                    validateVpa(pendingRequest!!, false)
                } else {
                    enableProceed()
                }
            }
        }
    }

    private fun bindPaymentDetails(paymentDetails: PaymentDetailsModel?) {
        // Only an explicit false hides the back button. A null value or true leaves it visible.
        if (paymentDetails?.chkoutCancelBtn == false) {
            backButton?.visibility = View.GONE
        }
        backButton?.setOnClickListener { view -> goBack(view) }

        // activeMapping is dereferenced with !!, so a null list throws here. null entries are
        // skipped by the safe calls.
        for (config in paymentDetails?.activeMapping!!) {
            if (config?.paymode?.paymodeId == 6) {
                upiMapping = config
                break
            }
        }

        proceedButton?.setOnClickListener { view ->
            submitCardPayment(
                paymentDetails,
                view
            )
        }

        // Proceed starts disabled and stays that way until an edit is accepted.
        disableProceed()
    }

    private fun disableProceed() {
        proceedButton?.alpha = .5f
        proceedButton?.isEnabled = false
        // The empty argument leaves the amount out of the label while the button is disabled.
        proceedButton?.text =
            String.format(getString(R.string.proceed), "")
    }

    private fun enableProceed() {
        proceedButton?.alpha = 1f
        proceedButton?.isEnabled = true
        // Example: with amountType "A" and amount text "100", the format argument is "(A 100)".
        proceedButton?.text =
            String.format(
                getString(R.string.proceed),
                "(" + paymentDetails?.amountType + " " + (activity as FinalCheckOutPageActivity).getAmountTextView()
                    ?.text + ")"
            )
    }

    private fun goBack(view: View) {
        (activity as FinalCheckOutPageActivity).onBackPressed()
    }

    private fun submitCardPayment(paymentDetails: PaymentDetailsModel?, view: View) {
        // Builds a fresh request instead of reusing pendingRequest, so the submitted udf1 is the
        // text present at the moment of the click.
        val request =
            (activity as FinalCheckOutPageActivity).getCreditCardController()?.createCreditCardRequest(paymentDetails!!, upiMapping)
        if (request != null) {
            request.udf1 = cardInput?.text.toString()
            (activity as SabPaisaActivity).showLoader()
            if (paymentDetails!!.isVpaVerify == true) {
                validateVpa(request, true)
            } else {
                startCardPayment(request)
            }
        }
    }

    // proceed: go on to the payment once validation has answered
    private fun validateVpa(request: CreditCardRequest, proceed: Boolean) {

        (activity as FinalCheckOutPageActivity).getCreditCardController()
            ?.validateVpa(
                vpa,
                VpaValidationUPiIdRequestBody(
                    request.udf1.toString(),
                    upiMapping?.param9.toString()
                ),
                object : ResponseCallback<VpaValidationUPiIdResponseBody> {
                    override fun onSuccess(responseBody: VpaValidationUPiIdResponseBody) {
                        // When proceed is true, the payment starts once validation answers that the
                        // address is valid; otherwise the loader goes and the address is marked.
                        if (proceed && responseBody.valid) {
                            startCardPayment(request)
                        } else {
                            (activity as SabPaisaActivity).hideLoader()
                            // This branch is reached when proceed is false, or when the address is
                            // invalid. The loader is hidden in both cases, and only the marks and
                            // the button change.
                            if (responseBody.valid) {
                                errorText?.setVisibility(View.INVISIBLE)
                                successIcon?.setVisibility(View.VISIBLE)
                                statusText?.setVisibility(View.INVISIBLE)

                                enableProceed()
                            } else {
                                errorText?.setVisibility(View.VISIBLE)
                                successIcon?.setVisibility(View.INVISIBLE)
                                statusText?.setVisibility(View.VISIBLE)

                                disableProceed()
                            }
                        }
                    }

                    override fun onFailure(message: String?, throwable: Throwable?) {
                        // A failed validation call counts as a pass. Proceed is re-enabled and,
                        // for a click, the payment still starts.
                        enableProceed()
                        if (proceed) {
                            startCardPayment(request)
                        }
                    }
                })
    }

    /**
     * Both callbacks use safe casts, so a reply that arrives after the fragment is detached
     * changes nothing.
     */
    fun startCardPayment(request: CreditCardRequest) {
        (activity as FinalCheckOutPageActivity).getCreditCardController()
            ?.submitCreditCardRequest(request,
                object : ResponseCallback<CreditCardResponse> {
                    override fun onSuccess(responseBody: CreditCardResponse) {
                        (activity as? SabPaisaActivity)?.hideLoader()
                        val bankUrl = responseBody.bankUrl
                        // An empty or null bank URL leaves the loader hidden with no navigation.
                        // paymodeId is dereferenced with !!, so upiMapping must be set.
                        if ((bankUrl.isNullOrEmpty()).not()) {
                            (activity as? FinalCheckOutPageActivity)
                                ?.openBankPage(responseBody.bankUrl, upiMapping?.paymode?.paymodeId!!, upiMapping)
                        }
                    }

                    override fun onFailure(message: String?, throwable: Throwable?) {
                        // A non-empty message is shown in an alert titled "Error". Otherwise the
                        // activity's failure screen receives the payment details.
                        if (message != null && !message.isEmpty()) {
                            (activity as? SabPaisaActivity)?.showAlert(
                                "Error", message, false
                            )
                        } else if (activity is SabPaisaActivity) {
                            (activity as SabPaisaActivity).showFailure(
                                activity!!, paymentDetails, null
                            )
                        }
                    }
                })
    }
}
