/*
 * Returns the "media_kids" folder under external storage, creating it and any missing parents
 * first; the File is returned even when mkdirs reports failure.
 */
package ralrenix.sasin.mkvocabandroid.util

import android.os.Environment
import java.io.File

class ManageFileService {

    companion object {
        fun createFolder(): File {
            val baseDir = Environment.getExternalStorageDirectory()
            val pathName = baseDir.absolutePath + File.separator + "media_kids"
            val mediaFolder = File(pathName)
            if (!mediaFolder.exists()) {
                mediaFolder.mkdirs()
            }
            return mediaFolder
        }
    }
}
