/*
 * Shows one row per mapping with its bank name and sends every row's tap to the single onClick it
 * was given. That listener tells rows apart by the position stored in each row's tag. The
 * selection mark comes from each mapping's selectedAndroid and shows only once the row is bound
 * again.
 */
package v7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

/** Bank list of the chosen mode; each row's tag is its position, the selected row is marked. */
class BankAdapter(
    private val mappings: ArrayList<ActiveMapping>,
    private val onClick: (View) -> Unit
) : RecyclerView.Adapter<BankAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.bankName)
    }

    /**
     * Returns the list the adapter was built with, not a copy, so changes made through it show on
     * the next bind.
     */
    fun getMappings(): ArrayList<ActiveMapping> = mappings

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bank, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mapping = mappings[position]
        holder.name.text = mapping.endpoint?.bankName
        // Set in both branches on every bind, because a recycled row keeps the previous row's
        // background.
        holder.itemView.setBackgroundResource(if (mapping.selectedAndroid) R.drawable.row_selected else R.drawable.row_normal)
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClick)
    }

    override fun getItemCount(): Int = mappings.size
}
