/*
 * Pages history records into a RecyclerView and also serves as the data source for
 * StickHeaderItemDecoration. For each position, getItemViewType picks one of three row kinds: date
 * header, point row or coupon row. onCreateViewHolder and onBindViewHolder follow that choice.
 * Clicks on point and coupon rows are passed to the lambda stored through onItemClick(code),
 * together with the row's adapter position. The decoration gets a header position from each item's
 * index field and fills a separate floating header view with the item at the given position.
 */
package evbevo.daylyshop.view.ui.home.history

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ch.peldador.lib.core.utils.base.BaseViewHolder
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.utils.widget.itemdecoration.StickHeaderItemDecoration

class HomeHistoryAdapter :
    PagedListAdapter<HistoryModel, BaseViewHolder<HistoryModel>>(DIFF_CALLBACK),
    StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * This must be assigned through onItemClick(code) before any point or coupon row is tapped,
     * because it is lateinit.
     */
    private lateinit var onItemClick: (HistoryModel, Int) -> Unit

    companion object {
        private val POINT_VIEWHOLDER = 0
        private var COUPON_VIEWHOLDER = 1
        private var HEADER_VIEWHOLDER = 2

        /**
         * Rows are matched by requestNumber and their contents by equals. A record with the same
         * requestNumber but changed fields is rebound in place rather than treated as a new row.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<HistoryModel>() {
            override fun areItemsTheSame(oldItem: HistoryModel, newItem: HistoryModel): Boolean =
                oldItem.requestNumber == newItem.requestNumber

            override fun areContentsTheSame(oldItem: HistoryModel, newItem: HistoryModel): Boolean =
                oldItem == newItem
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = super.getItem(position)!!
        // The order of checks matters here. showDate is tested first, so an item flagged for a
        // date is always shown as a header, even when its type is "earnPoint".
        return when {
            item.showDate -> HEADER_VIEWHOLDER
            item.type == "earnPoint" -> POINT_VIEWHOLDER
            else -> COUPON_VIEWHOLDER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<HistoryModel> =
        when (viewType) {
            POINT_VIEWHOLDER -> HomeHistoryPointViewHolder(parent)
            COUPON_VIEWHOLDER -> HomeHistoryCouponViewHolder(parent)
            else -> HomeHistoryHeaderViewHolder(parent)
        }

    override fun onBindViewHolder(holder: BaseViewHolder<HistoryModel>, position: Int) {
        val item = super.getItem(position)!!

        when (holder) {
            is HomeHistoryPointViewHolder -> {
                holder.onBind(item)
                // adapterPosition is read when the tap happens, not when the row is bound, so the
                // position reported stays current after rows shift.
                holder.onClick {
                    onItemClick(it, holder.adapterPosition)
                }
            }
            is HomeHistoryCouponViewHolder -> {
                holder.onBind(item)
                holder.onClick {
                    onItemClick(it, holder.adapterPosition)
                }
            }
            is HomeHistoryHeaderViewHolder -> {
                holder.onBind(item)
            }
        }
    }

    /**
     * The item's own index field is returned as the adapter position of the header that governs
     * it.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int =
        super.getItem(itemPosition)!!.index

    override fun getHeaderViewHolder(headerPosition: Int, parent: RecyclerView): RecyclerView.ViewHolder =
        HomeHistoryStickHeaderViewHolder(parent)

    /**
     * The holder is filled with the item at itemPos, not headerPos, so the floating header shows
     * the date of that item.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, headerPos: Int, itemPos: Int) {
        if (holder is HomeHistoryStickHeaderViewHolder) {
            val item = super.getItem(itemPos)
            holder.onBind(item)
        }
    }

    /**
     * This reuses getItemViewType, so the same showDate test decides both which rows are headers
     * and which layout they use.
     */
    override fun isHeader(itemPosition: Int): Boolean =
        when (getItemViewType(itemPosition)) {
            HEADER_VIEWHOLDER -> true
            else -> false
        }

    fun onItemClick(code: (item: HistoryModel, position: Int) -> Unit) {
        onItemClick = code
    }
}
