/*
 * Lets the payer pick a payment mode, then a bank mapping under it, and submits the choice through
 * the host activity's credit card controller. onCreateView filters the client's active mappings
 * into a one-per-mode list and a candidate list, binds the views, and builds two adapters over the
 * shared lists paymodes and filteredMappings. Those lists are refilled in place, so the adapters
 * see each change. Tapping a mode rebuilds filteredMappings and disables proceed; tapping a bank
 * records it, sets the performance notice and puts the amount on the button. Proceed sends a
 * request whose result CardResponseCallback turns into a bank page or an error.
 */
package app.checkout.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.customcomponents.SatoshiBoldTextView
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import callback.ResponseCallback
import h8.CreditCardController
import v7.BankAdapter
import v7.PaymodeAdapter

class PaymentOptionsFragment : Fragment() {

    private var mappingRecycler: RecyclerView? = null
    private var selectedMapping: ActiveMapping? = null
    private var bankNameText: TextView? = null
    private var paymodeRecycler: RecyclerView? = null
    private var proceedButton: Button? = null
    private var mappingAdapter: BankAdapter? = null
    private var paymodeAdapter: PaymodeAdapter? = null
    private var paymodeLabel: SatoshiBoldTextView? = null
    private var bankCard: CardView? = null
    private var expandIcon: ImageView? = null
    private var performanceLayout: LinearLayoutCompat? = null
    private var cancelButton: Button? = null

    /**
     * Stays -1 until the bank list is first expanded; the measured scroll target is then cached
     * and reused on later expansions.
     */
    private var scrollOffset = -1
    /**
     * Row position in the bank adapter's list of the highlighted mapping, or -1 when none is
     * highlighted; the paymode click handler clears it when the mode changes.
     */
    private var selectedMappingIndex = -1

    /**
     * Holds every active mapping whose paymode id is 4, 5, 10 or 13, filled once by loadPaymodes.
     */
    private var activeMappings = ArrayList<ActiveMapping>()
    /**
     * Keeps the first mapping seen for each paymode id, one grid cell per mode.
     */
    private var paymodes = ArrayList<ActiveMapping>()
    /**
     * The bank adapter wraps this exact list, so it is cleared and refilled, never reassigned.
     */
    private var filteredMappings = ArrayList<ActiveMapping>()

    /**
     * Stays -1 until setupViews calls selectPaymode(0).
     */
    private var selectedPaymodeIndex = -1

    private var paymentDetails: PaymentDetailsModel? = null

    companion object {
        /**
         * Stores the details under "client_details", the same key onCreate reads back.
         */
        fun newInstance(clientDetails: PaymentDetailsModel?): PaymentOptionsFragment {
            val paymentOptionsFragment = PaymentOptionsFragment()
            val bundle = Bundle()
            bundle.putParcelable("client_details", clientDetails)
            paymentOptionsFragment.arguments = bundle
            return paymentOptionsFragment
        }
    }

    /**
     * Holds the submitted request so that its paymode id can go to the bank page on success.
     */
    class CardResponseCallback(
        private val fragment: PaymentOptionsFragment,
        private val creditCardRequest: CreditCardRequest
    ) : ResponseCallback<CreditCardResponse> {

        override fun onSuccess(response: CreditCardResponse) {
            val bankUrl = response.bankUrl
            // The bank page opens only for a non-empty URL, but the progress dialog is hidden
            // either way.
            if (bankUrl != null && bankUrl.isNotEmpty()) {
                (fragment.activity as? FinalCheckOutPageActivity)?.openBankPage(
                    response.bankUrl,
                    creditCardRequest.payMode?.paymodeId!!,
                    fragment.selectedMapping
                )
            }
            (fragment.activity as? SabPaisaActivity)?.hideProgressDialog()
        }

        override fun onFailure(message: String?, error: Throwable?) {
            // The throwable goes to the activity's error handler, and a non-empty message also
            // raises an alert.
            error?.let { (fragment.activity as? SabPaisaActivity)?.handleError(fragment.activity!!, it) }
            (fragment.activity as? SabPaisaActivity)?.hideProgressDialog()
            if (message != null && message.isNotEmpty()) {
                (fragment.activity as? SabPaisaActivity)?.showAlert("Error", message, false)
            }
        }
    }

    /**
     * The index comes from the tapped bank row's tag. The previous highlight is cleared first, so
     * only one row stays flagged.
     */
    private fun selectMapping(index: Int) {
        val mappings = mappingAdapter?.getMappings()

        if (selectedMappingIndex != -1) {
            mappings?.get(selectedMappingIndex)?.selectedAndroid = false
            mappingAdapter?.notifyItemChanged(selectedMappingIndex)
        }

        selectedMapping = mappings?.get(index)

        // Proceed starts enabled, and a paymode performanceFlag of true then turns it off and
        // shows the performance notice instead.
        proceedButton?.isEnabled = true
        proceedButton?.alpha = 1.0f

        if (selectedMapping?.paymode?.performanceFlag == true) {
            performanceLayout?.visibility = View.VISIBLE
            proceedButton?.isEnabled = false
            proceedButton?.alpha = 0.5f
        } else {
            performanceLayout?.visibility = View.GONE
            proceedButton?.isEnabled = true
            proceedButton?.alpha = 1.0f
        }

        mappings?.get(index)?.selectedAndroid = true
        selectedMappingIndex = index

        mappingAdapter?.notifyItemChanged(index)
        mappingRecycler?.visibility = View.GONE
        bankNameText?.text = mappings?.get(index)?.endpoint?.bankName


        // selectedMappingIndex was just set to index, so this block runs for every selection; the
        // activity decides whether the chosen mapping is active.
        if (selectedMappingIndex != -1) {
            mappings?.get(selectedMappingIndex)?.let { selected ->
                (activity as FinalCheckOutPageActivity).showPayableAmount(selected)
                val mappingActive = (activity as FinalCheckOutPageActivity).isMappingActive(selected)
                if (mappingActive) {
                    proceedButton?.let {
                        // The proceed text receives "(amountType amountText)", so an amountType of
                        // INR and a shown amount of 500.00 give "(INR 500.00)".
                        it.text = String.format(
                            getString(R.string.proceed), "(${paymentDetails?.amountType} " +
                                    "${(activity as FinalCheckOutPageActivity).getAmountTextView()?.text})"
                        )
                    }
                } else {
                    // An inactive mapping disables proceed and hides the notice even when the
                    // performance flag had shown it.
                    proceedButton?.isEnabled = false
                    proceedButton?.alpha = 0.5f
                    performanceLayout?.visibility = View.GONE
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun selectPaymode(index: Int) {
        // Re-tapping the current mode returns at once, which leaves the chosen bank and the button
        // as they were.
        if (selectedPaymodeIndex != index) {
            if (selectedPaymodeIndex != -1) {
                paymodes[selectedPaymodeIndex].selectedAndroid = false
                paymodeAdapter?.notifyItemChanged(selectedPaymodeIndex)
            }
            paymodeLabel?.text = getPaymodeName(paymodes[index].paymode?.paymodeId)
            paymodes[index].selectedAndroid = true
            paymodeAdapter?.notifyItemChanged(index)
            bankNameText?.visibility = View.VISIBLE
            bankCard?.visibility = View.VISIBLE
            expandIcon?.visibility = View.GONE
            // Rebuilds the bank list by paymode id; with mappings of ids 4, 4 and 5, picking the
            // id 5 mode leaves a single row.
            filteredMappings.clear()
            for (activeMapping in activeMappings) {
                if (activeMapping.paymode?.paymodeId == paymodes[index].paymode?.paymodeId) {
                    filteredMappings.add(activeMapping)
                }
            }
            // A new mode starts with no bank chosen, so the label is reset and proceed is
            // disabled.
            resetProceedState()
            mappingAdapter?.notifyDataSetChanged()
            // Stored last so that the check above compares against the previously selected mode.
            selectedPaymodeIndex = index
        }
    }

    private fun getPaymodeName(paymodeId: Int?): CharSequence {
        // Id 4 gives cash, 5 E-NEFT and 13 E-RTGS; every other id, 10 included, falls through to
        // E-IMPS.
        when (paymodeId) {
            4 -> return "Cash Payment"
            5 -> return "E-NEFT Payment"
            13 -> return "E-RTGS Payment"
            else -> return "E-IMPS Payment"
        }
    }

    private fun resetProceedState() {
        bankNameText?.text = context?.getString(R.string.selectBank)
        proceedButton?.alpha = 0.5f
        proceedButton?.isEnabled = false
        mappingRecycler?.visibility = View.GONE
        performanceLayout?.visibility = View.GONE
    }

    private fun loadPaymodes() {
        // Keeps a mapping only when its paymode id is one of the four accepted ids and its paymode
        // is active.
        for (activeMapping in paymentDetails?.activeMapping!!) {
            val paymodeId = activeMapping.paymode?.paymodeId
            if (paymodeId == 4 || paymodeId == 13 || paymodeId == 5 || paymodeId == 10) {
                if (activeMapping.paymode?.active == true) {
                    activeMappings.add(activeMapping)
                }
            }
        }
        for (activeMapping in activeMappings) {
            // Seeds the bank list with id 4 mappings, though selectPaymode(0) rebuilds it during
            // setupViews.
            if (activeMapping.paymode?.paymodeId == 4) {
                filteredMappings.add(activeMapping)
            }
            // Keeps the first mapping per paymode id in order of first appearance, so ids 4, 5, 4
            // and 13 give cells 4, 5 and 13, and cell 0 is whichever mode came first.
            var alreadyListed = false
            if (paymodes.size > 0) {
                for (listed in paymodes) {
                    if (listed.paymode?.paymodeId == activeMapping.paymode?.paymodeId) {
                        alreadyListed = true
                    }
                }
                if (!alreadyListed) {
                    paymodes.add(activeMapping)
                }
            } else {
                paymodes.add(activeMapping)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentDetails = it.getParcelable("client_details")
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so the views exist when the listener is set. Each click
        // toggles the bank list, and expanding it scrolls the host to the payment options view.
        bankNameText?.setOnClickListener {
            if (mappingRecycler?.visibility == View.VISIBLE) {
                mappingRecycler?.visibility = View.GONE
            } else {
                mappingRecycler?.visibility = View.VISIBLE
                if (scrollOffset == -1) {
                    val paymentOptionsAnchor =
                        (activity as FinalCheckOutPageActivity).getPaymentOptionsView()
                    // The view's y position is read only on the first expansion and kept in
                    // scrollOffset.
                    scrollOffset = paymentOptionsAnchor?.y?.toInt()!!
                }
                (activity as FinalCheckOutPageActivity).getScrollView()?.smoothScrollTo(
                    0,
                    scrollOffset
                )
            }
        }
    }

    private fun bindViews(view: View) {
        proceedButton = view.findViewById(R.id.proceedButton)
        proceedButton?.let {
            // Starts with an empty amount; selectMapping fills the amount in later.
            it.text = String.format(
                getString(R.string.proceed), ""
            )
        }
        mappingRecycler = view.findViewById(R.id.mappingRecycler)
        bankNameText = view.findViewById(R.id.bankNameText)
        paymodeRecycler = view.findViewById(R.id.paymodeRecycler)
        bankCard = view.findViewById(R.id.bankCard)
        expandIcon = view.findViewById(R.id.expandIcon)
        performanceLayout = view.findViewById(R.id.performanceLayout)
        cancelButton = view.findViewById(R.id.cancelButton)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupViews() {
        // The cancel button is hidden only when chkoutCancelBtn is explicitly false; a null value
        // leaves it visible.
        if (paymentDetails?.chkoutCancelBtn == false) {
            cancelButton?.visibility = View.GONE
        }

        cancelButton?.setOnClickListener {
            (activity as FinalCheckOutPageActivity).onBackPressed()
        }

        paymodeAdapter = PaymodeAdapter(paymodes) { view ->
            val index = view.tag.toString().toInt()
            // Changing mode clears the bank index, so selectMapping will not try to clear a row of
            // the old list.
            if (index != selectedPaymodeIndex) selectedMappingIndex = -1
            selectPaymode(index)
        }
        // Lays the payment modes out in a grid of four columns.
        paymodeRecycler?.layoutManager = GridLayoutManager(activity, 4)
        paymodeRecycler?.adapter = paymodeAdapter
        mappingAdapter = BankAdapter(filteredMappings) { view ->
            selectMapping(view.tag.toString().toInt())
        }
        mappingRecycler?.layoutManager = LinearLayoutManager(activity)
        mappingRecycler?.adapter = mappingAdapter
        bindProceedButton()
        // Selecting the first mode at start sets the mode label and fills the bank list before the
        // user taps anything.
        selectPaymode(0)
    }

    private fun bindProceedButton() {
        proceedButton?.setOnClickListener {
            // Does nothing when there are no payment details. The controller builds a request from
            // the details and selectedMapping, and submits it only when that request is not null.
            paymentDetails?.let {
                (activity as SabPaisaActivity).showProgressDialog()
                val controller: CreditCardController? =
                    (activity as FinalCheckOutPageActivity).getCreditCardController()

                controller?.createCreditCardRequest(it, selectedMapping)?.let { creditCardRequest ->
                    controller.submitCreditCardRequest(
                        creditCardRequest,
                        CardResponseCallback(this, creditCardRequest)
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // paymodeLabel is bound here because selectPaymode, run inside setupViews, writes to it.
        // loadPaymodes must run before setupViews, because the adapters wrap the lists it fills.
        val view = inflater.inflate(R.layout.fragment_payment_options, container, false)
        paymodeLabel = view.findViewById(R.id.paymodeLabel)

        loadPaymodes()
        bindViews(view)
        setupViews()

        return view
    }
}
