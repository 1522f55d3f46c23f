// Stand-in for com.mazenrashed.dotsindicator.DotsIndicator, the tutorial's page dots (that library
// is not served here). A row of round dots, one per page, drawn in code; the selected one is
// coloured apart from the others.
package com.mazenrashed.dotsindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class DotsIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var selection = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /** Replaces the dots with [count] new ones and keeps the current selection. */
    fun initDots(count: Int) {
        removeAllViews()
        val size = (DOT_SIZE_DP * resources.displayMetrics.density).toInt()
        val margin = (DOT_MARGIN_DP * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val dot = View(context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            addView(dot, LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
        }
        setDotSelection(selection)
    }

    fun setDotSelection(position: Int) {
        selection = position
        for (i in 0 until childCount) {
            val dot = getChildAt(i)
            dot.isSelected = i == position
            (dot.background as GradientDrawable).setColor(if (dot.isSelected) SELECTED_COLOR else UNSELECTED_COLOR)
        }
    }

    companion object {
        private const val DOT_SIZE_DP = 8
        private const val DOT_MARGIN_DP = 4
        private const val SELECTED_COLOR = 0xFF3F51B5.toInt()
        private const val UNSELECTED_COLOR = 0xFFBDBDBD.toInt()
    }
}
