/*
 * A RecyclerView decoration that draws, on top of the rows, a copy of the header that belongs to
 * the topmost visible row, pinned at the list's top edge. The listener maps positions to headers
 * and supplies one view holder, created on the first draw and reused after that. The listener also
 * binds that holder on each draw and says which positions are headers. When a header row reaches
 * the bottom edge of the pinned copy, the copy shifts up so the two don't overlap.
 */
package evbevo.daylyshop.utils.widget.itemdecoration

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Pins the header of the topmost row over the list; the next header pushes it up as it arrives.
 */
class StickHeaderItemDecoration(private val listener: StickyHeaderInterface) : RecyclerView.ItemDecoration() {

    interface StickyHeaderInterface {
        fun getHeaderPositionForItem(itemPosition: Int): Int
        fun getHeaderViewHolder(headerPosition: Int, parent: RecyclerView): RecyclerView.ViewHolder
        fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, headerPos: Int, itemPos: Int)
        fun isHeader(itemPosition: Int): Boolean
    }

    private var headerHolder: RecyclerView.ViewHolder? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.getHeaderPositionForItem(topPosition)
        // The holder is created once, for the first header seen, and rebound for every later one,
        // so getHeaderViewHolder must return a holder that any header position can be bound to.
        val holder = headerHolder ?: listener.getHeaderViewHolder(headerPosition, parent).also { headerHolder = it }
        listener.onBindHeaderViewHolder(holder, headerPosition, topPosition)
        val header = holder.itemView
        // The holder's view is never attached to the list, so it must be measured and laid out
        // here before it can draw.
        layoutHeader(parent, header)

        val childInContact = childInContact(parent, header.bottom)
        val pushedBy = childInContact?.takeIf { listener.isHeader(parent.getChildAdapterPosition(it)) }
        c.save()
        // If that row is a header, the copy shifts by the row's top minus the header's height.
        // With a header height of 40 and the row's top at 30, the copy moves to y -10, and its
        // bottom meets the row at 30. Otherwise the copy stays at 0.
        c.translate(0f, if (pushedBy == null) 0f else (pushedBy.top - header.height).toFloat())
        header.draw(c)
        c.restore()
    }

    private fun childInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Picks the first child in layout order whose span contains the point, counting its
            // top but not its bottom; null if there is none.
            if (child.bottom > contactPoint && child.top <= contactPoint) return child
        }
        return null
    }

    private fun layoutHeader(parent: ViewGroup, view: View) {
        // The width follows the parent's width less its padding, as the layout params allow. The
        // height is unspecified, so a wrap_content header gets its natural height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height
        )
        view.measure(childWidth, childHeight)
        // The view is laid out at 0,0; the canvas translation in onDrawOver decides where it
        // appears.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
