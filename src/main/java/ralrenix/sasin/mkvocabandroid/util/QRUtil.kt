/*
 * Turns a string into a 512x512 black-and-white QR code bitmap. ZXing first encodes the text into
 * a BitMatrix, and then each module is copied into an ARGB pixel array that fills the bitmap.
 */
package ralrenix.sasin.mkvocabandroid.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlin.jvm.Throws
import kotlin.jvm.JvmStatic

class QRUtil {
    companion object {
        @Throws(WriterException::class)
        @JvmStatic
        fun generateQR(qrMessage: String): Bitmap {
            val hints: MutableMap<EncodeHintType, Any> = HashMap()
            // Medium error correction is used, and a margin of 0 removes the quiet zone so the
            // code reaches the bitmap edges.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            hints[EncodeHintType.MARGIN] = 0

            // encode throws WriterException when the content cannot be encoded, for example when
            // it is too long for a QR code.
            val matrix: BitMatrix = MultiFormatWriter().encode(
                qrMessage,
                BarcodeFormat.QR_CODE,
                512,
                512,
                hints
            )

            val width = matrix.width
            val height = matrix.height

            // Pixels are stored row by row at index y * width + x, which matches the stride of
            // width passed to setPixels.
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                val offSet = y * width

                for (x in 0 until width) {
                    pixels[offSet + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

            return bitmap
        }
    }
}
