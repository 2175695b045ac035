/*
 * Shows a full-width card-type picker in which the user chooses a credit or debit tab and one card
 * type from a grid, then hands both choices to the caller. Two pieces of state carry the choices:
 * selectTab writes paymentMode ("CC" or "DC"), and onCardTypeClicked writes selectedCardType. Both
 * start as "NA" until the user clicks. The card list comes from
 * FinalCheckOutPageActivity.getCardTypes(), and the adapter and the click handler both index into
 * it by position. Pay now wraps both values in a DebitCreditCardInfoResponse, passes it to
 * resultCallback and dismisses the sheet.
 */
package app.dialog

import callbacks.ResultCallback
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import utils.setOnClick
import adapters.CardTypeAdapter
import fonts.FontProvider

// The defaults give the no-argument constructor that the system re-creates the sheet with.
class CardTypeSheet(
    private val cardNumber:String = "",
    val resultCallback: ResultCallback? = null,
) : DialogFragment() {

    /**
     * Tab views are bound in onCreateView and restyled in selectTab, and they stay null until the
     * view exists, hence the ?. calls.
     */
    private var creditTab: TextView? = null
    private var creditTabIndicator: View? = null

    private var debitTab: TextView? = null
    private var debitTabIndicator: View? = null

    /**
     * Holds "NA" until a tab is clicked, and the pay-now response carries whatever value is
     * current at that moment.
     */
    private var paymentMode = "NA"
    private var defaultPaymentMode = "NA"
    /**
     * Others can read this but only onCardTypeClicked sets it, to the cardType at the clicked
     * position.
     */
    var selectedCardType = "NA"
        private set

    private var cardTypeAdapter: CardTypeAdapter? = null

    companion object {

        fun newInstance(cardNumber: String, resultCallback: ResultCallback): CardTypeSheet {

            return CardTypeSheet(cardNumber, resultCallback)

        }
    }

    override fun onStart() {

        super.onStart()

        // Width fills the screen and height wraps the content; this runs in onStart because the
        // dialog window exists by then.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The dialog is a CardTypeDialog, so Back does not close the sheet; here only the close
        // button and pay now call dismiss.
        return CardTypeDialog(requireActivity(), theme)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        val view: View = inflater.inflate(R.layout.card_type_dialog, container, false)

        loadCardTypes()

        val closeButton: ImageView = view.findViewById(R.id.close_cross_button)

        closeButton.setOnClick {

            dismiss()

        }

        val cardList: RecyclerView = view.findViewById(R.id.recycler_view)

        val payNowButton: Button = view.findViewById(R.id.pay_now)

        // Three card types per row.
        cardList.layoutManager = GridLayoutManager(activity, 3)

        // The adapter gets the same list that onCardTypeClicked indexes, and reports each item
        // click to it with the clicked item view.
        cardTypeAdapter = CardTypeAdapter(FinalCheckOutPageActivity.getCardTypes(), ::onCardTypeClicked)

        creditTabLabel = view.findViewById(R.id.credit_tab_label)
        debitTabLabel = view.findViewById(R.id.debit_tab_label)

        debitTabIcon = view.findViewById(R.id.debit_tab_icon)
        creditTabIcon = view.findViewById(R.id.credit_tab_icon)

        creditTab = view.findViewById(R.id.credit_tab)
        debitTab = view.findViewById(R.id.debit_tab)

        creditTabIndicator = view.findViewById(R.id.credit_tab_indicator)
        debitTabIndicator = view.findViewById(R.id.debit_tab_indicator)

        cardList.adapter = cardTypeAdapter

        creditTab?.setOnClickListener(::onCreditTabClicked)
        debitTab?.setOnClickListener(::onDebitTabClicked)


        // Example: after the debit tab and the card at position 2 are clicked, the response has
        // paymentMode "DC" and item 2's cardType. With no clicks both fields are "NA". When
        // resultCallback is null, the button only dismisses.
        payNowButton.setOnClick {
            val debitCreditCardInfoResponse = DebitCreditCardInfoResponse(
                cardType = selectedCardType,
                paymentMode = paymentMode
            )
            resultCallback?.onResult(debitCreditCardInfoResponse)
            dismiss()
        }

        return view
    }

    private var debitTabLabel: TextView? = null
    private var creditTabLabel: TextView? = null

    private var creditTabIcon: ImageView? = null
    private var debitTabIcon: ImageView? = null

    private fun onCreditTabClicked(view: View) {
        selectTab(1)
    }

    private fun onDebitTabClicked(view: View) {
        selectTab(2)
    }

    private var selectedTab = -1

    // Tab 1 selects credit cards ("CC"), any other value debit cards ("DC").
    private fun selectTab(tab: Int) {

        // selectTab(1) gives credit, and onDebitTabClicked passes 2, which falls into the else
        // branch as debit.
        if (tab == 1) {

            paymentMode = "CC"

            creditTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.tab_indicator_selected))
            debitTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))

            creditTabIcon?.visibility = View.VISIBLE
            debitTabIcon?.visibility = View.INVISIBLE

            creditTabLabel?.typeface = FontProvider.selectedTypeface(context)
            creditTabLabel?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_text_selected))
            debitTabLabel?.typeface = FontProvider.unselectedTypeface(context)
            // Only the credit branch clears the debit label's compound drawables.
            debitTabLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            debitTabLabel?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_text_unselected))

        } else {

            paymentMode = "DC"

            debitTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.tab_indicator_selected))
            creditTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))

            creditTabIcon?.visibility = View.INVISIBLE
            debitTabIcon?.visibility = View.VISIBLE

            creditTabLabel?.typeface = FontProvider.unselectedTypeface(context)
            creditTabLabel?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_text_unselected))
            debitTabLabel?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_text_selected))
            debitTabLabel?.typeface = FontProvider.selectedTypeface(context)
        }

        selectedTab = tab

    }

    private fun loadCardTypes() {
        cardTypeAdapter?.setCardTypes(FinalCheckOutPageActivity.getCardTypes())
    }

    private fun onCardTypeClicked(view: View) {

        // The adapter must tag each item view with its Int position; any other tag makes this cast
        // throw.
        val position = view.tag as Int

        // A selectedPosition of -1 means nothing is selected yet, so the first pick redraws the
        // whole grid. Later picks redraw only the old and new cells, e.g. moving from 0 to 3 calls
        // notifyItemChanged(0) then notifyItemChanged(3).
        if (cardTypeAdapter?.selectedPosition == -1) {
            cardTypeAdapter?.selectedPosition = position
            cardTypeAdapter?.notifyDataSetChanged()
        } else {
            val previousSelectedPosition = cardTypeAdapter?.selectedPosition
            cardTypeAdapter?.selectedPosition = position
            cardTypeAdapter?.notifyItemChanged(previousSelectedPosition!!)
            cardTypeAdapter?.notifyItemChanged(position)
        }

        // This re-reads getCardTypes(), so the position only matches if that list has the same
        // order as the one the adapter shows.
        selectedCardType = FinalCheckOutPageActivity.getCardTypes()[position].cardType
    }



}
