/*
 * Reads an image file, shrinks it close to a requested size, turns it upright from its EXIF
 * orientation and writes it re-encoded to a destination path. compressImage opens the output
 * stream, gets the bitmap from decodeSampledBitmapFromFile and compresses it into that stream.
 * decodeSampledBitmapFromFile decodes in two passes: a bounds-only pass reads the dimensions,
 * calculateInSampleSize picks a power-of-two divisor, and a second pass decodes the reduced
 * pixels. A Matrix then applies the rotation.
 */
package ralrenix.sasin.mkvocabandroid.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageUtil {
    companion object {
        @Throws(IOException::class)
        fun compressImage(
            img: File,
            rqWidth: Int,
            rqHeight: Int,
            compressFormat: Bitmap.CompressFormat,
            quality: Int,
            destinationPath: String
        ): File {
            var fileOutputStream: FileOutputStream? = null
            // The parent directory of the destination is created if missing so that
            // FileOutputStream can create the file.
            val file = File(destinationPath).parentFile
            if (!file.exists()) {
                file.mkdir()
            }

            try {
                fileOutputStream = FileOutputStream(destinationPath)
                val bitmap = decodeSampledBitmapFromFile(img, rqWidth, rqHeight)
                bitmap.compress(compressFormat, quality, fileOutputStream)
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.flush()
                    fileOutputStream.close()
                }
            }

            return File(destinationPath)
        }

        @Throws(IOException::class)
        fun decodeSampledBitmapFromFile(
            img: File,
            rqWidth: Int,
            rqHeight: Int
        ): Bitmap {
            val inputStream = img.absolutePath
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight, which calculateInSampleSize reads.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(inputStream, options)
            options.inSampleSize = calculateInSampleSize(options, rqWidth, rqHeight)
            options.inJustDecodeBounds = false
            // With inSampleSize 4 the decoder returns about a quarter of the width and height; a
            // null result means the file could not be decoded.
            val bitmapFile = BitmapFactory.decodeFile(inputStream, options)
                ?: throw IOException("not a decodable image: $inputStream")
            val orientation = ExifInterface(inputStream).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            val matrix = Matrix()

            // Rotate the bitmap upright according to its EXIF orientation
            when (orientation) {
                // Other orientation values, such as flips or undefined, leave the matrix as
                // identity, so the bitmap is only copied.
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90F)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180F)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270F)
            }

            // For 90 and 270 degree rotations the returned bitmap has its width and height
            // swapped; true turns on filtering while transforming.
            return Bitmap.createBitmap(
                bitmapFile,
                0,
                0,
                bitmapFile.width,
                bitmapFile.height,
                matrix,
                true
            )
        }

        // Largest power of two that keeps both dimensions at or above the requested size
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            rqWidth: Int,
            rqHeight: Int
        ): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            // Example: 4000x3000 requested as 1000x750 gives halves 2000 and 1500; 1 passes, then
            // 2 passes (1000>=1000, 750>=750), then 4 fails, so 4 is returned and the image
            // decodes at 1000x750.
            if (height > rqHeight || width > rqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                while ((halfHeight / inSampleSize) >= rqHeight && (halfWidth / inSampleSize) >= rqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }
    }
}
