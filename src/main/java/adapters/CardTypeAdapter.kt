/*
 * Shows card type names in grid cells and marks the cell at selectedPosition through the view's
 * selected state. A caller that changes selectedPosition must notify the adapter, because
 * assigning the field redraws nothing.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.models.CardTypeModel

/** Grid cells of the card types; each cell's tag is its position and the chosen one is shown selected. */
class CardTypeAdapter(
    private var cardTypes: List<CardTypeModel>,
    private val onClick: (View) -> Unit
) : RecyclerView.Adapter<CardTypeAdapter.Holder>() {

    /**
     * The value -1 matches no position, so no cell is selected. setCardTypes keeps this index, so
     * after a list swap it points at the new list's item at that index.
     */
    var selectedPosition = -1

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.cardTypeName)
    }

    fun setCardTypes(list: List<CardTypeModel>) {
        cardTypes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_type, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = cardTypes[position].cardType
        // The state is set both ways so that a recycled cell drops the selection it had at its
        // previous position.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClick)
    }

    override fun getItemCount(): Int = cardTypes.size
}
