/*
 * Shows one tile per mapping with its paymode name. Every tile calls the same onClick, which reads
 * the tapped position from the tile's tag.
 */
package v7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

/** Grid of payment modes (one mapping per mode); each tile's tag is its position, the selected one is marked. */
class PaymodeAdapter(
    private val paymodes: ArrayList<ActiveMapping>,
    private val onClick: (View) -> Unit
) : RecyclerView.Adapter<PaymodeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.paymodeName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_paymode, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mapping = paymodes[position]
        holder.name.text = mapping.paymode?.paymodeName
        // Set in both branches on each bind, since a recycled tile keeps its old background. A
        // changed selectedAndroid shows only after the tile is bound again, for example through
        // notifyDataSetChanged.
        holder.itemView.setBackgroundResource(if (mapping.selectedAndroid) R.drawable.row_selected else R.drawable.row_normal)
        // This is the position at bind time, and it goes stale if items move without the tile
        // being rebound.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClick)
    }

    override fun getItemCount(): Int = paymodes.size
}
