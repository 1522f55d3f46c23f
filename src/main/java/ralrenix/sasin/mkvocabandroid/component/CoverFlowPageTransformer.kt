package ralrenix.sasin.mkvocabandroid.component

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs
import kotlin.math.max

/**
 * position is a page's offset from the centre: 0 is the current page, and -1 and 1 are its
 * neighbours.
 */
class CoverFlowPageTransformer(
    isZoomEnable: Boolean = false,
    sidePageAlpha: Float = 0.85F
) : ViewPager.PageTransformer {
    private var minScale = 1f

    private var minAlpha = 0.85F

    init {
        // With zoom off, minScale is 1, so scaleFactor stays 1 and every translation offset is 0.
        minScale = if (isZoomEnable) 0.85F else 1.0F
        minAlpha = sidePageAlpha
    }

    override fun transformPage(view: View, position: Float) {

        val pageWidth: Int = view.width
        val pageHeight = view.height
        // This is derived from the height despite its name. For example, a height of 1000 with
        // minScale 0.85 gives 75.
        val horizontalOffsetBase = pageHeight * (1 - minScale) / 2
        val horizontalOffset = pageWidth * (1 - minScale) / 2

        // This is the scale for off-screen pages; the [-1,1] branch overrides it.
        view.scaleX = minScale
        view.scaleY = minScale

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

            view.alpha = minAlpha
            // This equals the [-1,1] branch's offset at position -1, so a page does not jump when
            // it crosses the boundary.
            view.translationX = horizontalOffset - horizontalOffsetBase / 2

        } else if (position <= 1) { // [-1,1]

            // Modify the default slide transition to shrink the page as well
            val scaleFactor = max(minScale, 1 - abs(position))

            // For example, with minScale 0.85, position 0.1 gives scaleFactor 0.9. scaleFactor
            // stops at minScale once |position| reaches 0.15.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2

            if (position < 0) {
                // Left pages shift right and right pages shift left, which pulls the neighbours
                // toward the centre.
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between minScale and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size, or, with zoom off (every page at scale 1), to
            // its distance from the centre.
            val fade = if (minScale < 1) (scaleFactor - minScale) / (1 - minScale) else 1 - abs(position)
            view.alpha = (minAlpha + fade * (1 - minAlpha))


        } else { // (1,+Infinity]
            // This page is way off-screen to the right.

            view.alpha = minAlpha
            // This mirrors the left-hand case and equals the [-1,1] branch's offset at position 1.
            view.translationX = -horizontalOffset + horizontalOffsetBase / 2

        }

    }
}
