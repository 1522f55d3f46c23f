/*
 * Collects the account details step of registration: username, email, password with confirmation,
 * and an optional avatar image. The four text fields share this fragment as their TextWatcher, so
 * the confirm button is re-checked after every edit. The avatar comes from the camera or the
 * gallery. Each source first checks its permission through EasyPermissions, which calls the same
 * check method again once the permission is granted. The result of the camera or gallery activity
 * is handled in onActivityResult, which sets the image files and shows the picture. On confirm,
 * the values go to the host activity through RegisterStateListener.
 */
package ralrenix.sasin.mkvocabandroid.view.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.fragment_user_register.view.*
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.GlideOptions
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.CAMERA_PERMISSION_REQUEST_CODE
import ralrenix.sasin.mkvocabandroid.constant.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
import ralrenix.sasin.mkvocabandroid.constant.REQUEST_GALLERY_PHOTO
import ralrenix.sasin.mkvocabandroid.constant.REQUEST_TAKE_PHOTO
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState
import ralrenix.sasin.mkvocabandroid.viewinterface.RegisterStateListener
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The fragment itself is the TextWatcher for all four input fields; only afterTextChanged does any
 * work.
 */
class UserRegisterFragment : Fragment(), EasyPermissions.PermissionCallbacks , TextWatcher{

    /**
     * Assigned in onActivityCreated, so a confirm click before that does nothing because of the
     * safe calls.
     */
    private var callback: RegisterStateListener? = null

    companion object {
        fun newInstance(): UserRegisterFragment {
            return UserRegisterFragment()
        }
    }

    /**
     * Set in onCreateView before init runs; any access before that throws.
     */
    private lateinit var mView : View
    /**
     * The avatar passed on at confirm; null means the user chose no image.
     */
    var selectedImage : File? = null
    /**
     * The file shown in the profile image view.
     */
    var mPhotoFile : File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_user_register, container, false)
        init()
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement RegisterStateListener, otherwise this cast throws
        // ClassCastException.
        callback =  requireActivity() as RegisterStateListener
    }

    private fun init() {
        // The sound setting is read once, when the view is built.
        mView.buttonConfirm.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.buttonBack.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.imageProfileRegister.setOnClickListener { displaySelectImageFrom() }
        mView.editTextUsername.addTextChangedListener(this)
        mView.editTextPassword.addTextChangedListener(this)
        mView.editTextConfirmPassword.addTextChangedListener(this)
        mView.editTextEmail.addTextChangedListener(this)
        // Sets the starting state of the button before the user types anything.
        updateEnableButton()
        mView.buttonConfirm.setOnClickListener { onCompleteClick() }
        mView.buttonBack.setOnClickListener { requireActivity().onBackPressed() }

    }

    /**
     * The details are handed over before the state change, so the listener has them when it moves
     * on.
     */
    private fun onCompleteClick() {
        callback?.completeUser(selectedImage,mView.editTextUsername.text.toString()
            , mView.editTextPassword.text.toString(),mView.editTextEmail.text.toString())
        callback?.completeState(RegisterState.USERNAME_PASSWORD_STATE)
    }

    /**
     * All three of username, email and password must be non-blank, and the confirmation must match
     * exactly. For example, "abc" against "abc " fails.
     */
    private fun isCompleteEnable(): Boolean {
        return !mView.editTextUsername.text.isBlank()
            &&!mView.editTextEmail.text.isBlank()
            && !mView.editTextPassword.text.isBlank()
            && mView.editTextPassword.text.toString() == mView.editTextConfirmPassword.text.toString()
    }

    /**
     * Re-evaluates the button after any edit in any of the four fields.
     */
    override fun afterTextChanged(s: Editable?) {
        updateEnableButton()
    }

    private fun updateEnableButton(){
        mView.buttonConfirm.isEnabled = isCompleteEnable()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.simpleName,"request code: ${requestCode} / result code: ${resultCode} / data: $data")
        // Cancelled or failed results are ignored, so the earlier image stays selected.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // photo taken with the camera
                REQUEST_TAKE_PHOTO -> {
                    // The camera has written its picture, so it becomes the avatar to send.
                    selectedImage = mPhotoFile
                    autoDisplayImage()
                }

                // image picked from the gallery
                REQUEST_GALLERY_PHOTO -> {
                    // A result with no Uri changes nothing.
                    data?.data?.let {
                        try {
                            // Copy the picked image into a new JPEG file
                            val file = createImageFile()
                            // use closes the stream even if compress throws. Quality 100 keeps
                            // full JPEG quality.
                            FileOutputStream(file).use { outputStream ->
                                getBitmapFromUri(it).compress(Bitmap.CompressFormat.JPEG,100,outputStream)
                            }
                            // Both fields change only if the copy succeeds. After an exception,
                            // the earlier image is shown again.
                            mPhotoFile = file
                            selectedImage = file
                        } catch (e: Exception) {
                            Log.e("SAVE_IMAGE", e.message, e)
                        }
                        autoDisplayImage()
                    }
                }
            }
        }
    }

    private fun autoDisplayImage() {
        // Shows mPhotoFile, not selectedImage; when it is null, nothing is loaded. The placeholder
        // and error drawables are the same, so a failed load looks like an empty avatar.
        mPhotoFile?.let {
            GlideApp.with(this)
                .asBitmap()
                .load(getFileUri(it))
                .placeholder(R.drawable.bg_add_profile_image)
                .error(R.drawable.bg_add_profile_image)
                .apply(GlideOptions.circleCropTransform())
                .into(mView.imageProfileRegister)

        }

    }

    private fun displaySelectImageFrom() {
        // Each choice checks its permission before it opens its source.
        AlertDialog.Builder(requireContext()).setTitle("Please Select")
            .setMessage("Do you want to select from?")
            .setPositiveButton("Take photo") { di, _ ->
                verifyCameraPermission()
                di.dismiss()

            }
            .setNeutralButton("Pick from gallery") { di, _ ->
                verifyExternalStoragePermission()
                di.dismiss()
            }.show()
    }

    /**
     * EasyPermissions calls this method again after EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE is
     * granted, which opens the gallery with no extra tap. The code must match the one requested
     * below.
     */
    @AfterPermissionGranted(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
    fun verifyExternalStoragePermission() {
        if (hasStoragePermission()) {
            dispatchGalleryIntent()
        } else {
            // The Fragment version of requestPermissions sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Same re-invocation pattern as the storage check, for the camera under
     * CAMERA_PERMISSION_REQUEST_CODE.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST_CODE)
    fun verifyCameraPermission() {
        if (hasCameraPermission()) {
            dispatchTakePictureIntent()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what re-runs the matching
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * On denial nothing happens; the picker simply does not open.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
    }


}
