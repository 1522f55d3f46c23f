package ralrenix.sasin.mkvocabandroid.view.register

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ralrenix.sasin.mkvocabandroid.constant.REQUEST_GALLERY_PHOTO
import ralrenix.sasin.mkvocabandroid.constant.REQUEST_TAKE_PHOTO

@Throws(IOException::class)
fun UserRegisterFragment.createImageFile(): File {
    // Create an image file name
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val imageFileName = "JPEG_$timeStamp"
    // createTempFile adds random characters after the prefix, so two photos taken in the same
    // second still get distinct files. The file becomes selectedImage only once a picture is in
    // it.
    return File.createTempFile(imageFileName, ".jpg",
        requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
}

/**
 * Registration from open camera app from device to include image profile data
 */

fun UserRegisterFragment.dispatchTakePictureIntent() {
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // Ensure that there's a camera activity to handle the intent
    takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
        // Create the File where the photo should go
        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            // Error occurred while creating the File
            ex.printStackTrace()
            null
        }
        // Continue only if the File was successfully created
        photoFile?.also {
            val photoURI: Uri? = getFileUri(it)
            // The camera writes the picture into the EXTRA_OUTPUT file, so the result handler has
            // to read it from mPhotoFile.
            mPhotoFile = it
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // Camera results come back with REQUEST_TAKE_PHOTO, distinct from the gallery's
            // REQUEST_GALLERY_PHOTO.
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
        }
    }
}

fun UserRegisterFragment.getFileUri(photoFile: File): Uri? {
    // The authority string has to match a declared FileProvider, and the file has to sit under one
    // of its configured paths, or getUriForFile throws.
    return FileProvider.getUriForFile(
        requireContext(),
        "ralrenix.sasin.mkvocabandroid.provider",
        photoFile
    )
}

/**
 * Registration from gallery app from device to include image profile data
 */

fun UserRegisterFragment.dispatchGalleryIntent() {
    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivityForResult(galleryIntent, REQUEST_GALLERY_PHOTO)
}

@Throws(IOException::class)
fun UserRegisterFragment.getBitmapFromUri(uri: Uri): Bitmap {
    val parcelFileDescriptor =
        requireContext().contentResolver.openFileDescriptor(uri, "r")
    val fileDescriptor = parcelFileDescriptor?.fileDescriptor
    val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
    // Close only after decoding, because the decoder reads from this descriptor.
    parcelFileDescriptor?.close()
    return image
}
