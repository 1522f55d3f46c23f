package ralrenix.sasin.mkvocabandroid.extention

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.annotation.ColorInt

fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()

/**
 * A top-to-bottom gradient over the text's height, so it does not depend on the text set later.
 */
fun TextView.setTextGradient(@ColorInt startColor: Int, @ColorInt endColor: Int) {
    paint.shader = LinearGradient(0f, 0f, 0f, textSize, startColor, endColor, Shader.TileMode.CLAMP)
}
