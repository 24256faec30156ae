/*
 * Backs a RecyclerView with a mutable in-memory list that can be filled from a List or a Gson
 * JsonArray. Each edit to the list is followed by a notify call so that the bound rows follow the
 * data.
 */
package ch.peldador.lib.core.utils.base

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray

abstract class BaseLocalAdapter<T: BaseViewHolder<P>, P>: RecyclerView.Adapter<T>() {

    var list = mutableListOf<P>()

    open fun submitList(list: List<P>) {
        // The list is copied, so later edits here do not change the caller's list.
        this.list = list.toMutableList()
        notifyDataSetChanged()
    }

    @SuppressWarnings("UNCHECKED_CAST")
    open fun submitList(jlist: JsonArray) {
        list = mutableListOf()
        // The cast to P is unchecked and erased, so a P that is not JsonObject fails only where
        // the item is used.
        jlist.forEach { list.add(it.asJsonObject as P) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T

    open fun getItem(position: Int): P {
        return list[position]
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows that moved up. For example, removing position 1 from 5 items leaves 4,
        // so rows 1 to 3 are rebound.
        notifyItemRangeChanged(position, list.size - position)
    }

    fun addItem(position: Int, item: P) {
        list.add(position, item)
        notifyDataSetChanged()
    }

    fun setItem(position: Int, item: P) {
        list[position]=item
        notifyDataSetChanged()
    }

}
