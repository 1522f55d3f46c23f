/*
 * Supplies the 2D barcode formats for the scanner and decodes Base64 text into a UTF-8 string.
 */
package ralrenix.sasin.mkvocabandroid.extention

import android.os.Build
import com.google.zxing.BarcodeFormat
import java.nio.charset.Charset
import java.util.Base64
import me.dm7.barcodescanner.zxing.ZXingScannerView

fun ZXingScannerView.get2dFormat() = mutableListOf(
    BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE, BarcodeFormat.MAXICODE
)

fun String.decodeBase64(): String {
    // java.util.Base64 exists only from API 26, so older devices use android.util.Base64. Both
    // throw IllegalArgumentException on malformed input.
    val decodedBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Base64.getDecoder().decode(this)
    } else {
        android.util.Base64.decode(this, android.util.Base64.NO_WRAP)
    }
    return String(decodedBytes, charset("UTF-8"))
}
