package ch.peldador.lib.core.utils.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder using in Recycler view Adapter
 * * */
abstract class BaseViewHolder<T>(itemViewGroup: ViewGroup, layout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(itemViewGroup.context).inflate(layout, itemViewGroup, false)) {
    /**
     * This methode is called during binding data to view element
     */
    abstract fun onBind(item: T?)
}
