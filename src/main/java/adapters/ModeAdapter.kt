/*
 * Shows one tile for each mapping in the list it is given and sends every tile's click to one
 * function. The list is kept as given, so a caller's later changes to it appear only after the
 * adapter is notified.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

/** Tiles of the UPI QR mappings; each tile's tag is its position. */
class ModeAdapter(
    private val mappings: ArrayList<ActiveMapping>,
    private val onClick: (View) -> Unit
) : RecyclerView.Adapter<ModeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.modeName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mode, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mapping = mappings[position]
        // The label is the endpoint's bank name and falls back to the paymode name. When both are
        // null, the tile shows no text.
        holder.name.text = mapping.endpoint?.bankName ?: mapping.paymode?.paymodeName
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClick)
    }

    override fun getItemCount(): Int = mappings.size
}
