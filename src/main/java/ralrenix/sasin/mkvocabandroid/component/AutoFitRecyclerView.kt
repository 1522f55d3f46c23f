/*
 * RecyclerView that lays its items out in a grid. When an android:columnWidth attribute is given,
 * it recomputes the column count from its measured width on every measure pass. The attribute is
 * read once at construction, and without it the grid keeps its initial seven columns.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

class AutoFitRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {
    /**
     * Width in pixels from the attribute; -1 means unset, which turns auto-fitting off.
     */
    private var columnWidth = -1
    private lateinit var gridLayoutManager: GridLayoutManager
    init {
        if (attrs != null) {
            val attrsArray = intArrayOf(android.R.attr.columnWidth)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            columnWidth = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }
        gridLayoutManager = GridLayoutManager(context, 7)
        layoutManager = gridLayoutManager
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (columnWidth > 0) {
            // Integer division with a floor of one: a 1000px view with 300px columns gets 3 spans,
            // and a view narrower than one column still gets 1.
            val spanCount = max(1, measuredWidth / columnWidth)
            // Only a changed span count rebinds, so a measure pass does not ask for another one.
            if (spanCount != gridLayoutManager.spanCount) {
                gridLayoutManager.spanCount = spanCount
                if (this.adapter != null)
                    // Every item is rebound so it picks up the new span count.
                    this.adapter!!.notifyItemRangeChanged(0, this.adapter!!.itemCount)
            }
        }
    }
}
