/*
 * The one list adapter of the app. Each item's class picks its row layout from layoutSpecs; the
 * root view of that layout is a Bindable and gets the item on every bind. Replacing the items
 * keeps a copy of the list and tells the list which rows were inserted, removed or changed.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import binding.Bindable
import binding.BindingModel

class PadAdapter(
    ctx: Context,
    private val layoutSpecs: Map<Class<*>, Int>,
    items: List<BindingModel>
) : RecyclerView.Adapter<PadAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val inflater = LayoutInflater.from(ctx)

    var items: List<BindingModel> = items.toList()
        set(value) {
            val oldItems = field
            val newItems = value.toList()
            field = newItems
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size
                override fun getNewListSize() = newItems.size
                override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    val oldItem = oldItems[oldPosition]
                    val newItem = newItems[newPosition]
                    return oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id
                }
                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    oldItems[oldPosition].isSameAs(newItems[newPosition])
                // A payload keeps the row's view holder, so a changed row is bound again in place.
                override fun getChangePayload(oldPosition: Int, newPosition: Int): Any = newItems[newPosition]
            }).dispatchUpdatesTo(this)
        }

    fun getItem(position: Int): BindingModel = items[position]

    fun submitItems(list: List<BindingModel>) {
        items = list
    }

    fun updateItems(list: List<BindingModel>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val itemClass = items[position].javaClass
        return layoutSpecs[itemClass] ?: throw IllegalStateException("No layout for ${itemClass.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflater.inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as Bindable).bind(items[position], position)
    }
}
