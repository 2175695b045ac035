/*
 * Lists donation items as rows of name, amount and an add or added label, and sends every row's
 * click to the one listener passed in. The public items list and its amountAdded flags set how
 * each row looks, so a caller that flips a flag must notify the adapter before the row redraws.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.DonationItem

/** Donations the payer can add; each row's tag is its position, added rows are marked. */
class DonationAdapter(
    val items: ArrayList<DonationItem>,
    selectedIds: ArrayList<Int?>,
    private val onClick: View.OnClickListener
) : RecyclerView.Adapter<DonationAdapter.Holder>() {

    init {
        // This only sets flags to true, so an item already marked stays marked even when its id is
        // not selected. A null id matches a null entry in selectedIds.
        items.forEach { if (it.donationDetailsId in selectedIds) it.amountAdded = true }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.donationName)
        val state: TextView = view.findViewById(R.id.donationState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_donation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = "${item.donationName}  ${item.donationAmount}"
        holder.state.setText(if (item.amountAdded) R.string.donation_added else R.string.donation_add)
        // The background is set or cleared on every bind because rows are recycled, and a reused
        // row would otherwise keep another item's highlight.
        if (item.amountAdded) holder.itemView.setBackgroundResource(R.drawable.d) else holder.itemView.background = null
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClick)
    }

    override fun getItemCount(): Int = items.size
}
