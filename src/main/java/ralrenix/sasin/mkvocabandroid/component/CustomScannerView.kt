/*
 * Draws the scanner's viewfinder with its own frame geometry. init asks for a square frame with
 * density-scaled border lines. updateFramingRect computes the frame from the current view size and
 * screen orientation and stores it, and getFramingRect returns that stored rectangle. The offset
 * recorded by setViewFinderOffset insets the frame on each side.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue

import me.dm7.barcodescanner.core.DisplayUtils
import me.dm7.barcodescanner.core.ViewFinderView

class CustomScannerView(context: Context?, attrs: AttributeSet?) : ViewFinderView(context, attrs) {
    private lateinit var frameRectangle: Rect
    private var viewOffset = 0

    constructor(context: Context) : this(context, null)

    init {
        init()
    }

    private fun init() {
        setSquareViewFinder(true)
        // 16dp and 4dp are converted to pixels with the screen density, so the border keeps its
        // size across screens.
        val borderLineLength: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        val borderStrokeWidth: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics).toInt()
        setBorderLineLength(borderLineLength)
        setBorderStrokeWidth(borderStrokeWidth)
        setBorderColor(Color.parseColor("#ff3ba0"))
    }

    override fun getFramingRect(): Rect {
        // This is valid only after updateFramingRect has run, because reading the lateinit field
        // earlier throws.
        return frameRectangle
    }

    override fun setViewFinderOffset(offset: Int) {
        viewOffset = offset
        super.setViewFinderOffset(offset)
    }

    override fun updateFramingRect() {
        val viewResolution = Point(width, height)
        val orientation = DisplayUtils.getScreenOrientation(context)
        val width: Int
        val height: Int
        if (mSquareViewFinder) {
            var dimension = if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                viewResolution.y
            } else {
                viewResolution.x
            }
            // For a portrait 1080x1920 view, dimension is 1080, so width and height are 810, left
            // is (1080-810)/2 = 135 and top is 555. An offset of 10 then gives Rect(145, 565, 935,
            // 1355), which is 20 pixels smaller each way.
            width = (dimension * .75f).toInt()
            height = width
        } else {
            width = calculateWidth(orientation)
            height = calculateHeight(orientation)
        }
        val leftOffset = (viewResolution.x - width) / 2
        val topOffset = (viewResolution.y - height) / 2
        frameRectangle = Rect(leftOffset + viewOffset, topOffset + viewOffset, leftOffset + width - viewOffset, topOffset + height - viewOffset)
    }

    private fun calculateHeight(orientation: Int): Int {
        val dimension = if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            height
        } else {
            width
        }
        val height = (dimension * 0.75f).toInt()
        return if (height > this.height) this.height - 50 else height
    }

    /**
     * Landscape width is 1.4 times the view height, so a height of 1080 gives 1512. A result wider
     * than the view falls back to the view width less 50.
     */
    private fun calculateWidth(orientation: Int): Int {
        val width = if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            (this.height * 1.4f).toInt()
        } else {
            (this.width * 0.825).toInt()
        }
        return if (width > this.width) this.width - 50 else width
    }
}
