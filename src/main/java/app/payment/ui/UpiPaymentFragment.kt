/*
 * Builds a checkout screen from a parcelled PaymentDetailsModel. It shows a UPI option, an
 * optional donation list and further payment-mode frames, each shown, hidden or disabled by the
 * active mappings and their paymode flags. Tapping the UPI option looks up a cached intent
 * response keyed by requestAmount plus donationAmount, asks the presenter for one when the key is
 * absent, and then lists the UPI apps that the response links. Picking an app launches it through
 * the SDK builder, and the payment resumes either from the callback or later from onResume through
 * the resultPending flag. The host activity is cast both to CheckoutPaymentInformationActivity and
 * to SabPaisaActivity, so it has to be both.
 */
package app.payment.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.DonationAdapter
import app.checkout.ui.UpiResponseStore
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.upipaymentmodule.SabPaisaUpiPayment
import json.JsonSerializer
import listener.PaymentListener
import upi.TransactionDetails
import upi.UpiApp
import utils.FeeCalculator
import utils.Logger
import utils.setOnClick
import java.math.BigDecimal

class UpiPaymentFragment : Fragment() {
    companion object {
        /**
         * Stores the details under the "client_details" key that onCreate reads back. Setup later
         * reads activeMapping with !!, so the details passed here need a non-null activeMapping
         * list.
         */
        fun newInstance(clientDetails: PaymentDetailsModel?): UpiPaymentFragment {
            val fragment = UpiPaymentFragment()
            val args = Bundle().apply { putParcelable("client_details", clientDetails) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shared, mutable payment state. Donation toggles change its donationAmount and
     * donationSelectedIndex in place, and its requestAmount plus donationAmount form the key of
     * the UPI response cache.
     */
    private var paymentDetails: PaymentDetailsModel? = null
    private var donationRecycler: RecyclerView? = null
    private var donationLabel: TextView? = null
    private var donateButton: Button? = null
    private var donationAdapter: DonationAdapter? = null

    /**
     * Set by setupPaymentOptions to the first mapping with paymodeId 15. While it is null,
     * setupUpiApps hides the whole apps section.
     */
    private var selectedMapping: ActiveMapping? = null
    /**
     * True when that mapping's feeForward text equals "Yes" in any letter case. It decides whether
     * setFeeForwardVisibility shows the fee rows or hides the fee texts.
     */
    private var feeForward = false
    /**
     * Set by onPayClicked when it opens the apps panel and cleared by resetCheckoutView.
     */
    private var detailsExpanded = false
    /**
     * Set in onFinished for launches without full parameters. onResume consumes it once, so the
     * payment resumes a single time after the user comes back.
     */
    private var resultPending = false

    /**
     * Receives the outcome of a launched UPI app. With fullParams (Paytm, BHIM) the outcome
     * resumes the payment at once, and only then. Otherwise the payment resumes only through
     * onResume, after onFinished.
     */
    private class UpiPaymentCallback(
        private val fullParams: Boolean,
        private val fragment: UpiPaymentFragment
    ) : PaymentListener {
        override fun onSuccess(transactionDetails: TransactionDetails) {
            // The transaction details are turned into JSON only for this log line.
            Logger.log("UPI TRANSACTION SUCCESS${JsonSerializer().toJson(transactionDetails)}")
            if (fullParams) {
                val activity = fragment.activity as SabPaisaActivity
                activity.resumePayment(fragment.paymentDetails, activity)
            }
        }

        /**
         * A failure resumes the payment exactly as a success does. Only the log line tells the two
         * apart.
         */
        override fun onFailure() {
            Logger.log("UPI TRANSACTION FAILED")
            if (fullParams) {
                val activity = fragment.activity as SabPaisaActivity
                activity.resumePayment(fragment.paymentDetails, activity)
            }
        }

        override fun onFinished() {
            // Without fullParams, onResume resumes the payment when the user returns from the UPI
            // app; with them the outcome has already resumed it.
            if (!fullParams) {
                fragment.resultPending = true
            }
        }

    }

    /**
     * Options are wired before initModeScreen and the first totals update. That update passes null
     * for the mapping, the same value resetCheckoutView passes.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_upi_payment, container, false)
        setupPaymentOptions(view)
        (activity as CheckoutPaymentInformationActivity).initModeScreen(view)
        (activity as CheckoutPaymentInformationActivity).updatePaymentDetails(
            paymentDetails, null,
            view
        )
        return view
    }

    /**
     * Fragment lifecycle runs this before onCreateView, so paymentDetails is filled before
     * setupPaymentOptions reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { paymentDetails = it.getParcelable("client_details") }
    }

    /**
     * The flag is cleared before resuming, so a later onResume without a new launch does nothing.
     */
    override fun onResume() {
        super.onResume()
        if (resultPending) {
            resultPending = false
            (activity as SabPaisaActivity).resumePayment(
                paymentDetails,
                activity as SabPaisaActivity
            )
        }
    }

    /**
     * Runs once per created view, in this order: donation section, fee rows hidden, UPI mapping
     * picked, payer fields and UPI option filled, UPI apps listed from the current cached
     * response, then each further option frame. A frame stays only if a matching mapping exists.
     * When it goes, its divider goes with it. lastVisibleOption records the last frame kept so the
     * final when can hide that frame's trailing divider.
     */
    @SuppressLint("CutPasteId")
    private fun setupPaymentOptions(view: View) {
        donationLabel = view.findViewById(R.id.donationTitle)
        donateButton = view.findViewById(R.id.donateButton)
        donationRecycler = view.findViewById(R.id.donationRecyclerView)
        // A null donation list counts as empty here, so either a false flag or no items hides the
        // label and the button.
        if (paymentDetails?.donationFlag == true && paymentDetails?.donationList?.isNotEmpty() == true) {
            setupDonations(view)
        } else {
            donationLabel?.visibility = View.GONE
            donateButton?.visibility = View.GONE
        }
        // Fee rows start hidden. setFeeForwardVisibility and refreshPaymentView show them again
        // later.
        hideAllPaymentViews(view)
        // Null entries are skipped, and the loop stops at the first mapping with paymodeId 15.
        // With no such mapping, selectedMapping stays null and feeForward stays false.
        for (mapping in paymentDetails?.activeMapping!!) {
            if (mapping != null && mapping.paymode?.paymodeId == 15) {
                selectedMapping = mapping
                feeForward = mapping.feeForward.equals("Yes", true)
                break
            }
        }
        view.findViewById<TextView>(R.id.payerMobileText)?.text = paymentDetails?.payerMobNumber
        view.findViewById<TextView>(R.id.payerEmailText)?.text = paymentDetails?.payerEmail
        view.findViewById<FrameLayout>(R.id.upiOption)?.let { frame ->
            frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_upi)
            frame.findViewById<TextView>(R.id.optionName).text = activity?.getString(R.string.upi)
            // A flagged UPI paymode shows the warning and the disabled background and gets no
            // click listener, so the option cannot be tapped.
            if (selectedMapping?.paymode?.performanceFlag == true) {
                frame.findViewById<LinearLayoutCompat>(R.id.performanceWarning).visibility = View.VISIBLE
                view.findViewById<LinearLayoutCompat>(R.id.upiOptionLayout)
                    .setBackgroundResource(R.drawable.bg_upi_disabled)
            } else {
                // The listener is set before the branch below, because setting a listener makes
                // the frame clickable. When fees are not forwarded and the donation list is
                // present but empty, the branch shows the performance message and fee state at
                // once and then sets isClickable false, so taps stop reaching onPayClicked. A null
                // donation list skips the branch.
                frame.setOnClickListener { onPayClicked(view, it) }
                if (!feeForward && paymentDetails?.donationList?.isEmpty() == true) {
                    (activity as CheckoutPaymentInformationActivity).showPerformanceMessage(
                        selectedMapping
                    )
                    setFeeForwardVisibility(view)
                    frame.isClickable = false
                }
            }
        }
        // Uses whatever UpiResponseStore holds as current right now. That can be a response stored
        // during an earlier visit to this screen.
        setupUpiApps(view)
        // Holds 0 when no further option is shown. Otherwise it holds 1 to 6, the position of the
        // last frame kept, in frame order.
        var lastVisibleOption = 0
        view.findViewById<FrameLayout>(R.id.bankOption)?.let { frame ->
            frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_bank)
            frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.bank_option)
            val maps = ArrayList<ActiveMapping>()
            // Matches paymodeId 1, 2, 12 or 14, but the break ends the loop at the first match, so
            // maps holds at most one mapping.
            for (mapping in paymentDetails?.activeMapping!!) {
                val paymodeId = mapping?.paymode?.paymodeId
                if (mapping != null && (paymodeId == 2 || paymodeId == 1 || paymodeId == 12 || paymodeId == 14)) {
                    maps.add(mapping)
                    break
                }
            }
            if (maps.size > 0) {
                // BankOptionClick keeps the list and selects mode 2 on tap without checking any
                // fee slab.
                frame.setOnClick(BankOptionClick(maps, this)::onClick)
                lastVisibleOption = 1
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.bankOptionDivider).visibility = View.GONE
            }
        }
        view.findViewById<FrameLayout>(R.id.debitCardOption)?.let { frame ->
            val maps = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                if (mapping != null && mapping.paymode?.paymodeId == 6) {
                    maps.add(mapping)
                }
            }
            // Every paymodeId 6 mapping is collected, but only maps[0] decides visibility, the
            // warning and the handler. An inactive first mapping hides the frame exactly as having
            // no mapping does.
            if (maps.isNotEmpty()) {
                if (maps[0].paymode?.active == true) {
                    frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_card)
                    frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.debit_card_option)
                    // A flagged paymode still counts as the last visible option, but it shows the
                    // warning and gets no click handler.
                    if (maps[0].paymode?.performanceFlag == true) {
                        frame.findViewById<LinearLayoutCompat>(R.id.performanceWarning).visibility = View.VISIBLE
                    } else {
                        frame.setOnClick(DebitCardOptionClick(maps, this)::onClick)
                    }
                    lastVisibleOption = 2
                } else {
                    frame.visibility = View.GONE
                    view.findViewById<View>(R.id.debitCardOptionDivider).visibility = View.GONE
                }
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.debitCardOptionDivider).visibility = View.GONE
            }
        }
        view.findViewById<FrameLayout>(R.id.creditCardOption)?.let { frame ->
            val maps = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                if (mapping != null && mapping.paymode?.paymodeId == 8) {
                    maps.add(mapping)
                }
            }
            // Same rule as the debit frame with paymodeId 8, folded into one condition. Only the
            // first match's active and performanceFlag values count.
            if (maps.isNotEmpty() && maps[0].paymode?.active == true) {
                frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_card)
                frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.credit_card_option)
                if (maps[0].paymode?.performanceFlag == true) {
                    frame.findViewById<LinearLayoutCompat>(R.id.performanceWarning).visibility = View.VISIBLE
                } else {
                    frame.setOnClick(CreditCardOptionClick(maps, this)::onClick)
                }
                lastVisibleOption = 3
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.creditCardOptionDivider)?.visibility = View.GONE
            }
        }
        view.findViewById<FrameLayout>(R.id.walletOption)?.let { frame ->
            val maps = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                if (mapping != null && mapping.paymode?.paymodeId == 3) {
                    maps.add(mapping)
                }
            }
            // Wallet frame for paymodeId 3. Visibility and click handling follow the first match
            // only, as in the card frames.
            if (maps.isNotEmpty() && maps[0].paymode?.active == true) {
                frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_wallet)
                frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.wallet_option)
                if (maps[0].paymode?.performanceFlag == true) {
                    frame.findViewById<LinearLayoutCompat>(R.id.performanceWarning).visibility = View.VISIBLE
                } else {
                    frame.setOnClick(WalletOptionClick(maps, this)::onClick)
                }
                lastVisibleOption = 4
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.walletOptionDivider).visibility = View.GONE
            }
        }
        view.findViewById<FrameLayout>(R.id.cashOption)?.let { frame ->
            val maps = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                if (mapping != null && mapping.paymode?.paymodeId == 7) {
                    maps.add(mapping)
                }
            }
            // Cash frame for paymodeId 7, decided by the first match in the same way.
            if (maps.isNotEmpty() && maps[0].paymode?.active == true) {
                frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_cash)
                frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.cash_option)
                if (maps[0].paymode?.performanceFlag == true) {
                    frame.findViewById<LinearLayoutCompat>(R.id.performanceWarning).visibility = View.VISIBLE
                } else {
                    frame.setOnClick(CashOptionClick(maps, this)::onClick)
                }
                lastVisibleOption = 5
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.cashOptionDivider)?.visibility = View.GONE
            }
        }
        view.findViewById<FrameLayout>(R.id.otherOption)?.let { frame ->
            val maps = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                val paymodeId = mapping?.paymode?.paymodeId
                // Ids 4, 13 and 5 all feed one frame. Unlike the card, wallet and cash frames,
                // neither active nor performanceFlag is checked, so any match shows a clickable
                // frame.
                if (mapping != null && (paymodeId == 4 || paymodeId == 13 || paymodeId == 5)) {
                    maps.add(mapping)
                }
            }
            if (maps.isNotEmpty()) {
                frame.findViewById<ImageView>(R.id.optionIcon).setImageResource(R.drawable.ic_other)
                frame.findViewById<TextView>(R.id.optionName).text = context?.getString(R.string.other_option)
                frame.setOnClick(OtherOptionClick(maps, this)::onClick)
                lastVisibleOption = 6
            } else {
                frame.visibility = View.GONE
                view.findViewById<View>(R.id.otherOptionDivider).visibility = View.GONE
            }
        }
        // Hides the divider below the last shown option; with no option shown, hides the section instead
        when (lastVisibleOption) {
            1 -> view.findViewById<View>(R.id.bankOptionDivider).visibility = View.GONE
            2 -> view.findViewById<View>(R.id.debitCardOptionDivider).visibility = View.GONE
            3 -> view.findViewById<View>(R.id.creditCardOptionDivider).visibility = View.GONE
            4 -> view.findViewById<View>(R.id.walletOptionDivider).visibility = View.GONE
            5 -> view.findViewById<View>(R.id.cashOptionDivider).visibility = View.GONE
            // The other frame is last in the layout, so its divider is left as it is and nothing
            // is hidden. The else branch runs only for 0 and removes the whole further-options
            // section.
            6 -> return
            else -> {
                view.findViewById<TextView>(R.id.moreOptionsTitle).visibility = View.GONE
                (view.findViewById<TextView>(R.id.moreOptionsSubtitle)).visibility = View.GONE
                view.findViewById<LinearLayoutCompat>(R.id.moreOptionsLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Needs donationList and donationSelectedIndex to be non-null, as the !! demand. Each row
     * click comes back to onDonationToggled together with the fragment's root view.
     */
    private fun setupDonations(view: View) {
        val donationsList = paymentDetails?.donationList
        val selectedIndex = paymentDetails?.donationSelectedIndex
        val itemClick = View.OnClickListener { v ->
            onDonationToggled(view, v)
        }
        donationAdapter = DonationAdapter(donationsList!!, selectedIndex!!, itemClick)
        // The layout manager is created from the hosting activity, so this has to run while the
        // fragment is attached.
        donationRecycler?.layoutManager = LinearLayoutManager(activity)
        donationRecycler?.adapter = donationAdapter
    }

    /**
     * Toggles one donation and keeps the adapter item, the selected id set and donationAmount in
     * step. Example: donationAmount 50 and an unadded item worth 20 give 70; toggling it again
     * gives 50. The UPI panel is collapsed first, so the next tap looks up the cache under the new
     * total.
     */
    private fun onDonationToggled(fragmentView: View, v: View) {
        resetCheckoutView(fragmentView)
        // The row tag holds the row's index as text. A tag that is not an integer makes toInt
        // throw NumberFormatException.
        val index = v.tag.toString().toInt()
        // The adapter item's amountAdded flag decides the direction, not the contents of
        // donationSelectedIndex.
        if (donationAdapter?.items?.get(index)?.amountAdded == true) {
            paymentDetails?.donationList?.get(index)?.let {
                // Entries in the selected set are donationDetailsId values, not row positions.
                paymentDetails?.donationSelectedIndex?.remove(it.donationDetailsId)
            }
            paymentDetails?.let {
                it.donationAmount =
                    it.donationAmount!! - (paymentDetails?.donationList?.get(index)?.donationAmount!!)
            }
            donationAdapter?.items?.get(index)?.amountAdded = false
            donationAdapter?.notifyItemChanged(index)
        } else {
            paymentDetails?.let {
                it.donationAmount =
                    it.donationAmount!! + (paymentDetails?.donationList?.get(index)?.donationAmount!!)
            }
            donationAdapter?.items?.get(index)?.amountAdded = true
            paymentDetails?.donationList?.get(index)?.let {
                paymentDetails?.donationSelectedIndex?.add(it.donationDetailsId)
            }
            donationAdapter?.notifyItemChanged(index)
        }
        if (detailsExpanded) {
            (activity as CheckoutPaymentInformationActivity).updatePaymentDetails(
                paymentDetails,
                selectedMapping, fragmentView
            )
        } else {
            (activity as CheckoutPaymentInformationActivity).updatePaymentDetails(
                paymentDetails, null, fragmentView
            )
        }
    }

    /**
     * Asks the presenter for UPI intent links for the current total. It takes the paymodeId 15
     * mapping, picks a fee slab for requestAmount, sends the FeeCalculator amount, and lets the
     * local cacheResponse store and show the reply.
     */
    private fun requestUpiIntent(clientDetails: PaymentDetailsModel?, upiFragment: View) {
        (activity as SabPaisaActivity).showLoader()
        val upiMap =
            clientDetails?.activeMapping!!.find { it?.paymode?.paymodeId == 15 }
        var finalAmount: BigDecimal? = null
        var fee: FeeList? = null
        // Every slab is tested, both bounds are inclusive and the last match wins. Example: with
        // slabs 0–1000 and 1000–5000, a requestAmount of 1000 matches both and the second is used.
        // Only requestAmount is compared; the donation is not included.
        for (feeItem in upiMap?.feeList!!) {
            if (clientDetails.requestAmount!! >= feeItem.slabFloor && clientDetails.requestAmount!! <= feeItem.slabCeiling) {
                fee = feeItem
            }
        }
        // The FeeCalculator result becomes the amount sent in the intent request. Without a slab
        // no request is sent and the slab error is shown.
        fee?.let { finalAmount = FeeCalculator.calculateFee(it, clientDetails, upiMap) }
        if (fee == null) {
            (activity as SabPaisaActivity).hideLoader()
            (activity as CheckoutPaymentInformationActivity).showSlabError(activity as CheckoutPaymentInformationActivity)
            return
        }
        Logger.debug("Amount = $finalAmount", true)
        // Stores the reply under requestAmount plus donationAmount, makes it current and refreshes
        // the panel so setupUpiApps reads it. The key is computed when this runs, one second after
        // the reply, not when the request was sent.
        fun cacheResponse(
            clientDetails: PaymentDetailsModel,
            response: IntentUPIResponseModel?,
            upiFragment: View
        ) {
            (activity as SabPaisaActivity).hideLoader()
            UpiResponseStore.getCache()?.let {
                // Example: requestAmount 500 and donationAmount 20 give key 520. If getCache
                // returns null, nothing is stored and setCurrent receives null.
                it[clientDetails.requestAmount!! + clientDetails.donationAmount!!] = response
            }
            UpiResponseStore.setCurrent(
                UpiResponseStore.getCache()?.get(clientDetails.requestAmount!! + clientDetails.donationAmount!!)
            )
            refreshPaymentView(upiFragment)
        }
        // The amount field is finalAmount's toString text, that is, the fee-adjusted FeeCalculator
        // result. The six positional nulls leave those constructor slots empty, and donationAmount
        // goes in by name.
        val req = IntentUpiRequestModel(
            clientDetails.clientTxnid,
            finalAmount.toString(),
            clientDetails.payerName,
            clientDetails.payerEmail,
            clientDetails.payerMobNumber,
            null,
            null,
            null,
            null,
            null,
            null,
            donationAmount = clientDetails.donationAmount
        )
        (activity as SabPaisaActivity).presenter?.requestIntent(
            req,
            object : ResponseCallback<IntentUPIResponseModel> {
                override fun onSuccess(response: IntentUPIResponseModel?) {
                    // The cache write and view refresh run on the main looper one second after the
                    // response arrives, so the views are touched on the UI thread.
                    // Skipped when the user has left the screen by then.
                    Handler(Looper.getMainLooper()).postDelayed(
                        { if (isAdded) cacheResponse(clientDetails, response, upiFragment) }, 1000
                    )
                }

                // Nothing is cached on failure, so the next tap on the UPI option at the same
                // total sends a fresh request.
                override fun onFailure(errorMsg: String?, t: Throwable?) {
                    (activity as SabPaisaActivity).hideLoader()
                }
            },
            clientDetails,
            upiMap
        )
    }

    /**
     * Before selecting mode 6, checks that the first paymodeId 6 mapping has a fee slab holding
     * requestAmount, using the same inclusive, last-match rule as requestUpiIntent. Without a slab
     * it shows the slab error and sets no mode.
     */
    private class DebitCardOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            var fee: FeeList? = null
            for (feeItem in list[0].feeList!!) {
                if (fragment.paymentDetails?.requestAmount!! >= feeItem.slabFloor && fragment.paymentDetails?.requestAmount!! <= feeItem.slabCeiling) {
                    fee = feeItem
                }
            }
            if (fee == null) {
                (fragment.activity as CheckoutPaymentInformationActivity).showSlabError(fragment.activity as CheckoutPaymentInformationActivity)
            } else {
                if (list.size > 0) {
                    fragment.paymentDetails?.activeMapping?.let {
                        // indexOf finds the mapping's position in activeMapping by equality, and
                        // selectMappingAt reads the mapping back at that position.
                        fragment.selectMappingAt(
                            it.indexOf(list[0]),
                            6
                        )
                    }
                } else {
                    Toast.makeText(
                        fragment.activity,
                        fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Same slab check as the debit handler, on the first paymodeId 8 mapping, and it selects mode
     * 8.
     */
    private class CreditCardOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            var fee: FeeList? = null
            for (feeItem in list[0].feeList!!) {
                if (fragment.paymentDetails?.requestAmount!! >= feeItem.slabFloor && fragment.paymentDetails?.requestAmount!! <= feeItem.slabCeiling) {
                    fee = feeItem
                }
            }
            if (fee == null) {
                (fragment.activity as CheckoutPaymentInformationActivity).showSlabError(fragment.activity as CheckoutPaymentInformationActivity)
            } else {
                if (list.size > 0) {
                    fragment.paymentDetails?.activeMapping?.let {
                        fragment.selectMappingAt(
                            it.indexOf(list[0]),
                            8
                        )
                    }
                } else {
                    Toast.makeText(
                        fragment.activity,
                        fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Passes mode 2 whichever of the ids 1, 2, 12 or 14 the collected mapping has, with no fee
     * slab check.
     */
    private class BankOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            if (list.size > 0) {
                fragment.paymentDetails?.activeMapping?.let {
                    fragment.selectMappingAt(
                        it.indexOf(list[0]),
                        2
                    )
                }
            } else {
                Toast.makeText(
                    fragment.activity,
                    fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Passes mode 3 for the first paymodeId 3 mapping, with no fee slab check.
     */
    private class WalletOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            if (list.size > 0) {
                fragment.paymentDetails?.activeMapping?.let {
                    fragment.selectMappingAt(
                        it.indexOf(list[0]),
                        3
                    )
                }
            } else {
                Toast.makeText(
                    fragment.activity,
                    fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Passes mode 7 for the first paymodeId 7 mapping, with no fee slab check.
     */
    private class CashOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            if (list.size > 0) {
                fragment.paymentDetails?.activeMapping?.let {
                    fragment.selectMappingAt(
                        it.indexOf(list[0]),
                        7
                    )
                }
            } else {
                Toast.makeText(
                    fragment.activity,
                    fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Passes mode 4 whether the first collected mapping has paymodeId 4, 13 or 5.
     */
    private class OtherOptionClick(
        private val list: ArrayList<ActiveMapping>,
        private val fragment: UpiPaymentFragment
    ) {
        fun onClick(view: View) {
            if (list.size > 0) {
                fragment.paymentDetails?.activeMapping?.let {
                    fragment.selectMappingAt(
                        it.indexOf(list[0]),
                        4
                    )
                }
            } else {
                Toast.makeText(
                    fragment.activity,
                    fragment.activity?.getString(R.string.no_payment_mode), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * With feeForward set, shows the fee divider, label, row and text and the total label, row and
     * text. Otherwise it hides only the two text views and leaves the rest as hideAllPaymentViews
     * left them. The charges and tax views are not touched here.
     */
    private fun setFeeForwardVisibility(view: View) {
        if (feeForward) {
            view.findViewById<View>(R.id.feeDivider).visibility = View.VISIBLE
            view.findViewById<View>(R.id.feeLabel).visibility = View.VISIBLE
            view.findViewById<View>(R.id.feeRow).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.feeText).visibility = View.VISIBLE
            view.findViewById<View>(R.id.totalFeeLabel).visibility = View.VISIBLE
            view.findViewById<View>(R.id.totalFeeRow).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.totalFeeText).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.totalFeeText).visibility = View.GONE
            view.findViewById<TextView>(R.id.feeText).visibility = View.GONE
        }
    }

    /**
     * Hides every fee, charges, tax and total view. Setup and resetCheckoutView call it so the
     * breakdown starts collapsed.
     */
    private fun hideAllPaymentViews(view: View) {
        view.findViewById<View>(R.id.feeDivider).visibility = View.GONE
        view.findViewById<View>(R.id.feeLabel).visibility = View.GONE
        view.findViewById<View>(R.id.feeText).visibility = View.GONE
        view.findViewById<View>(R.id.chargesLabel).visibility = View.GONE
        view.findViewById<View>(R.id.totalFeeText).visibility = View.GONE
        view.findViewById<View>(R.id.feeRow).visibility = View.GONE
        view.findViewById<View>(R.id.chargesText).visibility = View.GONE
        view.findViewById<View>(R.id.chargesRow).visibility = View.GONE
        view.findViewById<View>(R.id.taxLabel).visibility = View.GONE
        view.findViewById<View>(R.id.taxText).visibility = View.GONE
        view.findViewById<View>(R.id.totalFeeLabel).visibility = View.GONE
        view.findViewById<View>(R.id.totalFeeRow).visibility = View.GONE
    }

    /**
     * Shows one entry for each non-null link in the current UpiResponseStore response. Each entry
     * becomes visible, is wired to openUpiApp with a fixed app name and gets its logo loaded by a
     * key. A null link hides its entry. With no UPI mapping at all, the apps title, option layout
     * and hint are hidden instead.
     */
    private fun setupUpiApps(view: View) {
        if (selectedMapping != null) {
            var showApps = false
            if (UpiResponseStore.getCurrent()?.gpay != null) {
                showApps = true
                view.findViewById<View>(R.id.google_pay_view).setOnClick { openUpiApp("Google Pay") }
                view.findViewById<LinearLayoutCompat>(R.id.google_pay_view).visibility = View.VISIBLE
                // The logo loads only while the fragment has a context; the entry is shown and
                // wired either way.
                context?.let { ctx ->
                    FeeCalculator.loadLogo(
                        ctx,
                        view.findViewById(R.id.googlePayIcon),
                        "googlepay"
                    )
                }
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.google_pay_view).visibility = View.GONE
            }
            if (UpiResponseStore.getCurrent()?.phonepe != null) {
                showApps = true
                view.findViewById<View>(R.id.phonepe_view).setOnClick { openUpiApp("PhonePe") }
                view.findViewById<LinearLayoutCompat>(R.id.phonepe_view).visibility = View.VISIBLE
                context?.let { ctx ->
                    FeeCalculator.loadLogo(ctx, view.findViewById(R.id.phonePeIcon), "phonepe")
                }
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.phonepe_view).visibility = View.GONE
            }
            if (UpiResponseStore.getCurrent()?.paytm != null) {
                showApps = true
                view.findViewById<View>(R.id.paytm).setOnClick { openUpiApp("Paytm") }
                view.findViewById<LinearLayoutCompat>(R.id.paytm).visibility = View.VISIBLE
                context?.let { ctx ->
                    FeeCalculator.loadLogo(
                        ctx,
                        view.findViewById(R.id.paytmIcon),
                        "paytm"
                    )
                }
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.paytm).visibility = View.GONE
            }
            if (UpiResponseStore.getCurrent()?.bhim != null) {
                showApps = true
                view.findViewById<View>(R.id.bhim).setOnClick { openUpiApp("BHIM") }
                view.findViewById<LinearLayoutCompat>(R.id.bhim).visibility = View.VISIBLE
                context?.let { ctx ->
                    FeeCalculator.loadLogo(
                        ctx,
                        view.findViewById(R.id.bhimIcon),
                        "bhim"
                    )
                }
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.bhim).visibility = View.GONE
            }
            if (UpiResponseStore.getCurrent()?.default != null) {
                showApps = true
                view.findViewById<View>(R.id.default_upi).setOnClick { openUpiApp("Default") }
                view.findViewById<LinearLayoutCompat>(R.id.default_upi).visibility = View.VISIBLE
                context?.let { ctx ->
                    FeeCalculator.loadLogo(
                        ctx,
                        view.findViewById(R.id.defaultUpiIcon),
                        "default"
                    )
                }
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.default_upi).visibility = View.GONE
            }
            // A UPI mapping with no link at all collapses the panel through resetCheckoutView,
            // which also clears detailsExpanded and refreshes the totals.
            if (!showApps) resetCheckoutView(view)
        } else {
            view.findViewById<TextView>(R.id.upiAppsTitle).visibility = View.GONE
            view.findViewById<LinearLayoutCompat>(R.id.upiOptionLayout).visibility = View.GONE
            view.findViewById<TextView>(R.id.upiAppsHint).visibility = View.GONE
        }
    }

    /**
     * Toggles the apps panel: a hidden upiAppsLayout opens, a visible one closes through
     * resetCheckoutView. Opening reuses the cached response for requestAmount plus donationAmount
     * when one exists and requests one otherwise. Example: amounts 500 and 20 give key 520, so a
     * second tap at that same total shows the stored reply without a new request.
     */
    private fun onPayClicked(upiFragment: View, view: View) {
        if (upiFragment.findViewById<LinearLayoutCompat>(R.id.upiAppsLayout).visibility == View.GONE) {
            detailsExpanded = true
            // A null cache gives false here. The else branch then sets current to null, and
            // setupUpiApps finds no links and collapses the panel again.
            val requestIntent = UpiResponseStore.getCache()?.let {
                !it.containsKey(paymentDetails?.requestAmount!! + paymentDetails?.donationAmount!!)
            } ?: false
            if (requestIntent) {
                requestUpiIntent(paymentDetails, upiFragment)
            } else {
                UpiResponseStore.setCurrent(
                    UpiResponseStore.getCache()?.get(
                        paymentDetails?.requestAmount!! + paymentDetails?.donationAmount!!
                    )
                )
                refreshPaymentView(upiFragment)
            }
        } else {
            resetCheckoutView(upiFragment)
        }
    }

    /**
     * Collapses the panel: it clears detailsExpanded, hides the apps layout, its divider and all
     * fee rows, and refreshes the totals with a null mapping.
     */
    private fun resetCheckoutView(view: View) {
        detailsExpanded = false
        view.findViewById<LinearLayoutCompat>(R.id.upiAppsLayout).visibility = View.GONE
        view.findViewById<View>(R.id.upiAppsDivider).visibility = View.GONE
        hideAllPaymentViews(view)
        (activity as CheckoutPaymentInformationActivity).updatePaymentDetails(
            paymentDetails, null, view
        )
    }

    /**
     * Maps the fixed app name to an UpiApp value and to that app's link in the current response,
     * then builds and launches the SDK payment. For the branches that set fullParams, every
     * payment field is parsed out of the link's query. The other branches take only the payee
     * address and leave the link itself to launch. Any exception on the way, such as a link with
     * too few pairs, shows the alert instead.
     */
    private fun openUpiApp(app: String?) {
        try {
            var fullParams = true
            var builder = SabPaisaUpiPayment.Builder(requireActivity())
            var intentURL = ""
            when (app) {
                "Google Pay" -> {
                    builder = builder.setUpiApp(UpiApp.GOOGLE_PAY)
                    // setupUpiApps wires this name only when the link is non-null, so toString
                    // yields the link text.
                    intentURL = UpiResponseStore.getCurrent()?.gpay.toString()
                    fullParams = false
                }

                "PhonePe" -> {
                    builder = builder.setUpiApp(UpiApp.PHONE_PE)
                    intentURL = UpiResponseStore.getCurrent()?.phonepe.toString()
                    fullParams = false
                }

                "Paytm" -> {
                    builder = builder.setUpiApp(UpiApp.PAYTM)
                    intentURL = UpiResponseStore.getCurrent()?.paytm.toString()
                    fullParams = true
                }

                "BHIM" -> {
                    builder = builder.setUpiApp(UpiApp.BHIM_UPI)
                    intentURL = UpiResponseStore.getCurrent()?.bhim.toString()
                    fullParams = true
                }

                "Default" -> {
                    builder = builder.setUpiApp(UpiApp.ALL)
                    intentURL = UpiResponseStore.getCurrent()?.default.toString()
                    fullParams = false
                }
            }
            if (fullParams) {
                // Pairs after the first '?' are read by position: 0 pa, 1 pn, 2 mc, 3 tr, 5 am, 6
                // cu; pair 4 is never read. Example:
                // "?pa=a@b&pn=S&mc=11&tr=T1&x=y&am=10.00&cu=INR" sets amount 10.00 and currency
                // INR. replace strips the prefix text without URL-decoding, so percent escapes
                // stay as they are.
                val intentUri = intentURL.split("?")[1].split("&")
                builder = builder.setPayeeAddress(intentUri[0].replace("pa=", ""))
                    .setPayeeName(intentUri[1].replace("pn=", ""))
                    .setMerchantCode(intentUri[2].replace("mc=", ""))
                    .setTransactionRef(intentUri[3].replace("tr=", ""))
                    .setAmount(intentUri[5].replace("am=", ""))
                    .setCurrency(intentUri[6].replace("cu=", ""))
            } else {
                // Only the first query pair is used, taken as the payee address.
                builder = builder.setPayeeAddress(
                    intentURL.split("?")[1].split("&")[0].replace("pa=", "")
                )
            }
            val sabPaisaPayment = builder.build()
            // The callback gets the same fullParams, so it knows whether to resume the payment
            // itself or leave that to onResume.
            sabPaisaPayment.setCallback(UpiPaymentCallback(fullParams, this))
            sabPaisaPayment.launch(fullParams, intentURL)
        } catch (e: Exception) {
            (activity as SabPaisaActivity).showAlert(
                "Error",
                "Seems like you don't have the required UPI App installed or configured properly. Try Different method.",
                false
            )
            e.printStackTrace()
        }
    }

    /**
     * Called from onPayClicked and from cacheResponse. It opens the apps panel, shows the
     * performance message and fee rows, then rebuilds the app list, which collapses the panel
     * again when the current response has no links.
     */
    fun refreshPaymentView(view: View) {
        view.findViewById<LinearLayoutCompat>(R.id.upiAppsLayout).visibility = View.VISIBLE
        view.findViewById<View>(R.id.upiAppsDivider).visibility = View.VISIBLE
        (activity as CheckoutPaymentInformationActivity).showPerformanceMessage(selectedMapping)
        setFeeForwardVisibility(view)
        setupUpiApps(view)
    }

    /**
     * Only logs the paymode name found at position before passing paymentMode on. A null entry
     * there means no mode is set.
     */
    private fun selectMappingAt(position: Int, paymentMode: Int) {
        paymentDetails?.activeMapping?.get(position)?.let { mapping ->
            Logger.log(mapping.paymode?.paymodeName.toString())
            onModeSelected(paymentMode)
        }
    }

    private fun onModeSelected(mode: Int) {
        if (mode == 2 && mode != 2) {
            (activity as SabPaisaActivity).hideLoader()
        }
        (activity as CheckoutPaymentInformationActivity).setPaymentMode(mode)
    }
}
