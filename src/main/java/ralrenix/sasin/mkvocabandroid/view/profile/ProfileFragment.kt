/*
 * Runs the profile screen: it shows the user's details, score progress and per-book lesson scores
 * from ProfileViewModel, and lets the user change the avatar by camera or gallery or join a school
 * by scanning a QR code. onCreateView inflates the layout and wires the toolbar, buttons, pager
 * and tabs, and onActivityCreated then creates the view model, starts three loads, shows loading
 * and subscribes to the results. The camera, gallery and QR actions each check a permission
 * through EasyPermissions, start an activity for a result and come back through onActivityResult,
 * which branches on the request code. The camera and gallery paths share mPhotoFile, which
 * autoDisplayImage uploads and shows.
 */
package ralrenix.sasin.mkvocabandroid.view.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_profile.view.*

import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.GlideOptions
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.hideKeyboard
import ralrenix.sasin.mkvocabandroid.extention.hideLoading
import ralrenix.sasin.mkvocabandroid.extention.showLoading
import ralrenix.sasin.mkvocabandroid.extention.toast
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.UserDetailResponse
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.scanqr.ScanQRActivity
import ralrenix.sasin.mkvocabandroid.view.setting.SettingActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report denials back to onPermissionsDenied.
 */
class ProfileFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    companion object {

        private const val REQUEST_CAMERA = 156
        private const val REQUEST_GALLERY = 177
        private const val REQUEST_QR = 434
        private const val REQUEST_PERMISSION_CAMERA = 233
        private const val REQUEST_PERMISSION_QR = 234
        private const val REQUEST_PERMISSION_STORAGE = 849

        fun newInstance(): ProfileFragment = ProfileFragment()

    }

    /**
     * Assigned in onCreateView, and every view lookup below goes through it, so touching it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    /**
     * Assigned in onActivityCreated, after onCreateView, so the click handlers that use it depend
     * on that having run before any user input.
     */
    private lateinit var viewModel: ProfileViewModel

    /**
     * The image that autoDisplayImage uploads and shows. The camera path sets it before launching,
     * because the camera app writes into it, and the gallery path sets it after saving the decoded
     * copy.
     */
    private var mPhotoFile: File? = null

    /**
     * Holds the most recent file from createImageFile and is read back only inside that method.
     */
    private var selectedImage: File? = null

    /**
     * The tab index last copied from the pager when a tab was selected.
     */
    private var currentTab = 0

    private val pagerAdapter: LessonScorePagerAdapter by lazy {
        // Built lazily because childFragmentManager needs the fragment attached. The first
        // access is in setupViewPager() from onCreateView.
        LessonScorePagerAdapter(
            childFragmentManager,
            mutableListOf()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_profile, container, false)
        initToolbar()
        setEvent()
        // The adapter starts with an empty list, and updateTab fills it once lesson scores arrive.
        setupViewPager()
        setupTabLayout()
        return mView
    }

    private fun setupTabLayout() {
        mView.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The index is read from the pager's current item, not from the tab argument, and
                // the pager is then smooth-scrolled to that same index.
                currentTab = mView.viewPager.currentItem
                mView.viewPager.setCurrentItem(currentTab, true)
                hideKeyboard()
            }
        })
    }

    private fun setupViewPager() {
        mView.viewPager.adapter = pagerAdapter
    }

    /**
     * Rebuilds the tabs from scratch each time lesson scores arrive, so they never pile up across
     * updates. A null bookName becomes the text "null" through toString. notifyDataSetChanged runs
     * last so that the pager re-reads the adapter's new list.
     */
    private fun updateTab(lessonsScore: List<LessonScoreResponseModel.Data.Lesson>) {
        mView.tabLayout.removeAllTabs()
        pagerAdapter.updateTabs(lessonsScore)
        lessonsScore.forEach { mView.tabLayout.addTab(createTab(it.bookName.toString())) }
        mView.tabLayout.setupWithViewPager(mView.viewPager)
        pagerAdapter.notifyDataSetChanged()
    }

    private fun createTab(name: String): TabLayout.Tab =
        mView.tabLayout.newTab().apply { text = name }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d(javaClass.simpleName, "resultCode: $resultCode, requestCode: $requestCode, data: $data")

        // Only RESULT_OK is handled. After a cancelled camera launch, mPhotoFile still points at
        // the empty file created for it.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    // The camera app has already written the photo into mPhotoFile through
                    // EXTRA_OUTPUT, so the file only needs showing and uploading.
                    autoDisplayImage()
                }
                REQUEST_GALLERY -> {

                    val uri = data?.data

                    if (uri != null) {
                        try {
                            // The picked image is decoded and re-encoded as a JPEG at quality 100
                            // into a new app file, so the upload always gets a local JPEG file
                            // whatever the source was. Any failure is only logged, and the user
                            // sees nothing.
                            val file = createImageFile()
                            FileOutputStream(file).use { outputStream ->
                                getBitmapFromUri(uri)
                                    .compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            }
                            // mPhotoFile is set only after the bitmap has been written and the
                            // stream closed, and only then is it shown and uploaded.
                            mPhotoFile = file
                            autoDisplayImage()
                        } catch (e: Exception) {
                            Log.e("SAVE_IMAGE", e.message, e)
                        }
                    }
                }
                REQUEST_QR -> {

                    // The scanner returns a ScanQrResponse parcelable under the EXTRA_SCHOOL_INFO
                    // key, and a missing extra is ignored.
                    val scanQrResponse =
                        data?.extras?.getParcelable<ScanQrResponse>(ExtraConstants.EXTRA_SCHOOL_INFO.key)
                    Log.d(javaClass.simpleName, "scanQrResponse: $scanQrResponse")

                    if (scanQrResponse != null) {
                        updateSchoolAndClassroom(
                            scanQrResponse.school_id,
                            scanQrResponse.user_sub_class_level_id
                        )
                    }
                }
            }

        }
    }

    private fun updateSchoolAndClassroom(schoolId: Int?, subClassId: Int?) {

        // The update is sent, and loading shown, only when both ids are non-null.
        schoolId?.let { schoolReceive ->
            subClassId?.let { classReceive ->
                showLoading()
                viewModel.executeUpdateSchool(schoolReceive, classReceive)
            }
        }

    }

    private fun setEvent() {
        // The sound preference is read once, when the view is built, so changing it later does not
        // affect these buttons until the view is recreated.
        mView.buttonAddSchool.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.buttonEditImage.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.buttonAddSchool.setOnClickListener {
            // Adding a school needs camera permission first, then opens the QR scanner.
            verifyCameraPermissionQR()
        }
        mView.buttonEditImage.setOnClickListener {
            displaySelectImageFrom()
        }
    }

    private fun initToolbar() {
        mView.toolbarProfile.inflateMenu(R.menu.menu_profile)
        mView.toolbarProfile.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.menu_qr -> {
                    // The dialog takes viewModel.qrUrl at click time. Because it is not
                    // cancelable, only its own controls close it, and it is not shown when
                    // fragmentManager is null.
                    val dialog = DisplayQrFragmentDialog.Builder()
                        .withUrl(viewModel.qrUrl)
                        .builder()
                    dialog.isCancelable = false
                    fragmentManager?.let { dialog.show(it, "profile_fragment") }
                    true
                }
                R.id.menu_setting -> {
                    requireActivity().startActivity(Intent(requireActivity(), SettingActivity::class.java))
                    true
                }
                else -> false
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProviders.of(this) scopes the view model to this fragment, but the three loads
        // below are started again every time this method runs.
        viewModel = ViewModelProviders.of(this)[ProfileViewModel::class.java]

        viewModel.executeProfile()
        viewModel.scoreDetail()
        viewModel.getAllLessonScore()

        // One loading indicator covers all three requests. The profile observer or the score
        // observer hides it, whichever reports first, and the lesson score observer never touches
        // it.
        showLoading()

        subscribe()
    }

    @SuppressLint("SetTextI18n")
    private fun subscribe() {

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and cannot touch a stale mView.
        viewModel.profile().observe(viewLifecycleOwner, androidx.lifecycle.Observer { profile ->

            hideLoading()
            // The title falls back to "Profile" when the team is null or blank.
            mView.toolbarProfile.title =
                if (!profile.team.isNullOrBlank()) profile.team else "Profile"
            displaySchoolAndClassroom(profile)
            mView.textViewName.text = profile.full_name
            mView.textViewSchool.text = profile.school_name
            mView.textViewClass.text = profile.sub_class_name
            setupImage(profile.avatar,profile.team_image)
        })

        viewModel.scoreResult()
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer { scoreDetail ->
                hideLoading()
                initProgress(scoreDetail)
            })

        viewModel.lessonScoreResult().observe(viewLifecycleOwner,androidx.lifecycle.Observer { lesson ->
            initLessonScore(lesson)
        })

    }

    /**
     * A null list is ignored, which leaves any tabs already shown in place.
     */
    private fun initLessonScore(lessonsScore: List<LessonScoreResponseModel.Data.Lesson>?) {
        Log.d(javaClass.simpleName,lessonsScore.toString())
        lessonsScore?.let { updateTab(it) }
    }

    /**
     * Expects at least six entries in a fixed order. Entry 0's completion fills the rating text,
     * and entries 1 to 5 feed the completion, pace, quiz, revision and test views. A shorter list
     * throws IndexOutOfBoundsException.
     */
    private fun initProgress(scoreDetail: List<ScoreDetailResponseModel.Data>) {
        mView.textRatingValue.text = scoreDetail[0].completion.toString()
        mView.completionProgress.setupDetail(scoreDetail[1])
        mView.paceProgress.setupDetail(scoreDetail[2])
        mView.quizProgress.setupDetail(scoreDetail[3])
        mView.revisionProgress.setupDetail(scoreDetail[4])
        mView.testProgress.setupDetail(scoreDetail[5])

    }

    private fun displaySchoolAndClassroom(it: UserDetailResponse.Data.User) {
        hideLoading()
        // With no school name, the school and class texts are hidden and the add-school button is
        // offered. Otherwise the reverse is shown.
        if (it.school_name.isNullOrBlank()) {
            mView.textViewSchool.visibility = View.GONE
            mView.textViewClass.visibility = View.GONE
            mView.buttonAddSchool.visibility = View.VISIBLE
        } else {
            mView.textViewSchool.visibility = View.VISIBLE
            mView.textViewClass.visibility = View.VISIBLE
            mView.buttonAddSchool.visibility = View.GONE
        }
        // The badge is refreshed only when the host activity is MainActivity.
        if(activity is MainActivity){
            (activity as MainActivity).updateBadge()
        }
    }

    /**
     * If permission is missing, the fragment's requestPermissions is called, and the result is
     * passed to EasyPermissions. EasyPermissions then calls this method again once
     * REQUEST_PERMISSION_QR is granted, and that second call goes straight to the scanner.
     */
    @SuppressLint("NewApi")
    @AfterPermissionGranted(REQUEST_PERMISSION_QR)
    fun verifyCameraPermissionQR() {
        if (hasCameraPermission()) {
            toScanQr()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_QR)
        }
    }

    /**
     * Follows the same grant-and-re-enter pattern as the QR check, using WRITE_EXTERNAL_STORAGE
     * and then opening the gallery.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_STORAGE)
    private fun verifyExternalStoragePermission() {
        if (hasStoragePermission()) {
            dispatchGalleryIntent()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSION_STORAGE
            )
        }
    }

    private fun displaySelectImageFrom() {
        // Both buttons start their permission check before dismissing the dialog. Dismissing the
        // dialog any other way does nothing.
        AlertDialog.Builder(requireContext())
            .setTitle("Please Select")
            .setMessage("Do you want to select from?")
            .setPositiveButton("Take photo") { di, _ ->
                verifyCameraPermission()
                di.dismiss()
            }.setNeutralButton("Pick from gallery") { di, _ ->
                verifyExternalStoragePermission()
                di.dismiss()
            }.show()
    }

    /**
     * Does nothing while mPhotoFile is null. Otherwise it starts the upload, shows loading and
     * loads the local file, circle-cropped, through its FileProvider URI.
     */
    private fun autoDisplayImage() {
        mPhotoFile?.let { image ->
            viewModel.executeUpdateUserImageProfile(image)
            showLoading()
            GlideApp.with(this).asBitmap()
                .load(getFileUri(image))
                .placeholder(R.drawable.bg_profile_image)
                .error(R.drawable.bg_profile_image)
                .apply(GlideOptions.circleCropTransform())
                .into(mView.imageProfile)
        }
    }

    /**
     * Uses the same grant-and-re-enter pattern as the QR check, but leads to the camera capture
     * instead.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CAMERA)
    private fun verifyCameraPermission() {
        if (hasCameraPermission()) {
            dispatchTakePictureIntent()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
        }
    }

    private fun dispatchTakePictureIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Runs only when some app can handle ACTION_IMAGE_CAPTURE, and otherwise does nothing
        // without telling the user.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoURI = getFileUri(photoFile)
                // mPhotoFile must be set before launching, because onActivityResult uses it to
                // find the photo.
                mPhotoFile = photoFile
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, REQUEST_CAMERA)
            }
        }
    }

    /**
     * FileProvider only issues the URI if this authority matches a provider the app declares and
     * that provider's paths cover the file's directory.
     */
    private fun getFileUri(photoFile: File) = FileProvider.getUriForFile(
        requireContext(),
        "ralrenix.sasin.mkvocabandroid.provider",
        photoFile
    )

    private fun dispatchGalleryIntent() {

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Asks for read access to the URI of the picked image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_GALLERY)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        // This is app-specific external storage. If getExternalFilesDir returns null,
        // createTempFile falls back to the system temporary directory.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        selectedImage = File.createTempFile(
            "JPEG_$timeStamp",
            ".jpg",
            storageDir
        )
        return selectedImage!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the loading indicator in case responses are still pending when the view goes away.
        hideLoading()
    }

    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri): Bitmap {
        // Opens the URI read-only and decodes the full image, then closes the descriptor once
        // decoding returns.
        val parcelFileDescriptor: ParcelFileDescriptor? =
            requireContext().contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor: FileDescriptor? = parcelFileDescriptor?.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor?.close()
        return image
    }

    private fun toScanQr() {
        // The scanner's answer comes back in onActivityResult under REQUEST_QR.
        startActivityForResult(Intent(requireContext(), ScanQRActivity::class.java), REQUEST_QR)
    }

    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            requireContext(),
            Manifest.permission.CAMERA
        )
    }

    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // methods and onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial only shows a toast, and nothing is retried until the user taps again.
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA, REQUEST_PERMISSION_QR -> toast(
                "Please allow camera permission."
            )
            REQUEST_PERMISSION_STORAGE -> toast("Require external storage permission.")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    private fun setupImage(avatar: String?,team_image:String?) {
        // The avatar and the team background load independently. Each shows its own placeholder
        // while loading and the same drawable on error, which a missing (null) image also shows.
        GlideApp.with(this).asBitmap()
            .load(avatar?.let { Uri.parse(it) })
            .placeholder(R.drawable.bg_profile_image)
            .error(R.drawable.bg_profile_image)
            .apply(GlideOptions.circleCropTransform())
            .into(mView.imageProfile)

        // The team image is center-cropped as the background of the root layout with no animation,
        // and bg_dark shows while loading, on error or when the image is null.
        GlideApp.with(this).asBitmap()
            .load(team_image?.let { Uri.parse(it) })
            .placeholder(R.drawable.bg_dark)
            .dontAnimate()
            .apply(GlideOptions.centerCropTransform())
            .error(R.drawable.bg_dark)
            .into(mView.profileMainLayout)

    }
}
