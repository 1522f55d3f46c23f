/*
 * Covers the profile tab, adding a school by scanning a QR code, and the settings screen. Each
 * test runs as the seeded student, logged in through the app's own login call. openProfileTab logs
 * in, waits for BookFragment and only then selects Profile, so the profile screen opens from a
 * settled main screen. The device is imitated from the test side: a camera app's part is played by
 * writing a real JPEG where the capture Intent asked, and showToCamera paints a QR code into an
 * NV21 preview frame handed to ZXingScannerView. Changes are checked both on screen and on the
 * server, through serverUser, which reads the user back with executeUserDetail.
 */
package ralrenix.sasin.mkvocabandroid

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bumptech.glide.request.Request
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.component.ProfileProgressView
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.MainNavigationMenu
import ralrenix.sasin.mkvocabandroid.extention.executeLogin
import ralrenix.sasin.mkvocabandroid.extention.executeUserDetail
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse
import ralrenix.sasin.mkvocabandroid.model.response.UserDetailResponse
import ralrenix.sasin.mkvocabandroid.view.book.BookFragment
import ralrenix.sasin.mkvocabandroid.view.browser.WebViewActivity
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.profile.DisplayQrFragmentDialog
import ralrenix.sasin.mkvocabandroid.view.profile.LessonScoreFragment
import ralrenix.sasin.mkvocabandroid.view.scanqr.ScanQRActivity
import ralrenix.sasin.mkvocabandroid.view.setting.SettingActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/** Profile (J10), scanning a school QR (J11) and settings (J12), as the seeded student. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTestSupport() {

    /**
     * The Robolectric application, used for permission grants and for the external pictures
     * folder.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun profileShowsStudentScoresAndBooksShowsQrAndUploadsANewPhoto() {
        val main = openProfileTab().get()
        // The dialog captured right after opening Profile is the loading dialog. It must close
        // once the name and the three book tabs have arrived.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitUntil { main.findViewById<TextView>(R.id.textViewName).text.isNotEmpty() && main.findViewById<TabLayout>(R.id.tabLayout).tabCount == 3 }
        assertFalse(loading.isShowing)
        assertEquals("Blue Owls", main.findViewById<Toolbar>(R.id.toolbarProfile).title)
        assertEquals("Somchai Jaidee", main.findViewById<TextView>(R.id.textViewName).text)
        // Before a school is added, the button to add one is visible and the school text is gone.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.buttonAddSchool).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.textViewSchool).visibility)
        assertEquals("2.8", main.findViewById<TextView>(R.id.textRatingValue).text)
        val bars = listOf(R.id.completionProgress, R.id.paceProgress, R.id.quizProgress, R.id.revisionProgress, R.id.testProgress)
            .map { main.findViewById<ProfileProgressView>(it) }
        // Each bar is read as its title, its percentage and its detail list's item count. The
        // completion bar's ProgressBar then holds 18, the same figure as its text.
        assertEquals(listOf("Completion 18% 5", "Pace 25% 1", "Quiz 66% 5", "Revision 100% 1", "Test 66% 1"), bars.map {
            "${it.findViewById<TextView>(R.id.progressTitle).text} ${it.findViewById<TextView>(R.id.progressValue).text} " +
                "${it.findViewById<RecyclerView>(R.id.progressDetailRecycler).adapter!!.itemCount}"
        })
        assertEquals(18, bars[0].findViewById<ProgressBar>(R.id.progressBar).progress)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Animals", "Food", "Travel"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        // Selecting the Food tab moves the view pager. The lesson fragment on screen is found as
        // the single LessonScoreFragment whose menu is visible, which is how the pager marks its
        // current page.
        tabs.getTabAt(1)!!.select()
        waitUntil { advance(100); main.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
        val food = main.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments
            .filterIsInstance<LessonScoreFragment>().single { it.isMenuVisible }.requireView()
        // One of two lessons done gives the 50 shown on the lesson progress bar.
        assertEquals("1/2", food.findViewById<TextView>(R.id.textLessonValue).text.toString().trim())
        assertEquals(50, food.findViewById<ProfileProgressView>(R.id.lessonProgress).findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("0", food.findViewById<TextView>(R.id.textBonusValue).text)
        val avatar = main.findViewById<ImageView>(R.id.imageProfile)
        // loaded checks that the Glide request stored on each of the two image views has
        // completed.
        waitUntil { loaded(avatar) && loaded(main.findViewById(R.id.profileMainLayout)) }

        // The QR menu item shows DisplayQrFragmentDialog under the tag profile_fragment. The test
        // waits for its view, then for the QR drawable, and after Close until no fragment has that
        // tag.
        main.findViewById<Toolbar>(R.id.toolbarProfile).menu.performIdentifierAction(R.id.menu_qr, 0)
        waitUntil { main.supportFragmentManager.findFragmentByTag("profile_fragment")?.view != null }
        val qr = main.supportFragmentManager.findFragmentByTag("profile_fragment") as DisplayQrFragmentDialog
        waitUntil { qr.requireView().findViewById<ImageView>(R.id.imageQr).drawable != null }
        qr.requireView().findViewById<Button>(R.id.btn_close).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("profile_fragment") == null }

        // Edit image, take a photo: the camera app writes its picture where the app asked and answers OK.
        val seededAvatar = serverUser().avatar
        // Called before the click, so the dialog's first option has a camera app to start.
        installCameraApp()
        main.findViewById<View>(R.id.buttonEditImage).performClick()
        press(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        val capture = nextStarted(main)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // A 48x32 image keeps the upload small. Its bytes are compared later with what the server
        // serves back.
        val photo = jpeg(48, 32)
        // The app's FileProvider maps its "pictures" path to this folder.
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).writeBytes(photo)
        // RESULT_OK with no data Intent imitates the camera app, which wrote to EXTRA_OUTPUT
        // instead. The same loading dialog then shows during the upload.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(loading.isShowing)
        waitUntil { !loading.isShowing }
        val uploaded = serverUser().avatar!!
        assertTrue(uploaded != seededAvatar)
        // The avatar URL must change, and the bytes it serves must equal the JPEG byte for byte.
        assertTrue(photo.contentEquals(java.net.URL(uploaded).readBytes()))
        waitUntil { loaded(avatar) }
    }

    @Test
    fun addSchoolScansASchoolQrCodeAndTheProfileShowsTheSchool() {
        // The permission and a back-facing camera 0 are set up before ScanQRActivity is built, so
        // the scanner has a camera to open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 0 })
        val main = openProfileTab().get()
        waitUntil { main.findViewById<TextView>(R.id.textViewName).text.isNotEmpty() }
        // No school has been added yet, so the profile badge shows.
        assertEquals(View.VISIBLE, profileBadge(main).visibility)
        main.findViewById<View>(R.id.buttonAddSchool).performClick()
        val scanIntent = nextStarted(main)!!
        val scanController = Robolectric.buildActivity(ScanQRActivity::class.java, scanIntent).setup()
        val scanActivity = scanController.get()
        // The scanner view is the first child of scannerFrame.
        val scanner = scanActivity.findViewById<FrameLayout>(R.id.scannerFrame).getChildAt(0) as ZXingScannerView
        // A school code is the Base64 text of a JSON object holding the school id and name, the
        // class name and the level id.
        val code = Base64.getEncoder().encodeToString(
            """{"school_id":1,"school_name":"Ban Suan Wittaya School","sub_class_name":"M.1/2","user_sub_class_level_id":2}""".toByteArray())

        // Other QR codes (not a school's: Base64 text, JSON or neither) are passed over, and scanning goes on.
        for (other in listOf("https://app.example/", Base64.getEncoder().encodeToString("Table 7".toByteArray()),
                Base64.getEncoder().encodeToString("""{"shop":"Noodle House","table":7}""".toByteArray()))) {
            // After a rejected code the scanner's first child changes. Waiting for that change
            // shows scanning has resumed, and no dialog may be showing.
            val shown = showToCamera(scanner, other)
            waitUntil { scanner.getChildAt(0) !== shown }
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        }
        var preview = showToCamera(scanner, code)
        // A school code stops scanning and shows a dialog that names the school and the classroom.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("School: Ban Suan Wittaya School\nClassroom: M.1/2", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Cancel goes back to scanning.
        press(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(scanActivity.isFinishing)
        // A new preview child appears when scanning resumes, so the same code can be shown again.
        waitUntil { scanner.getChildAt(0) !== preview }
        showToCamera(scanner, code)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming finishes ScanQRActivity with a result, which is handed to main below.
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(scanActivity.isFinishing)
        // Pausing the finished scanner imitates leaving the scan screen before main receives the
        // result.
        scanController.pause()

        // The scanner's own result code and Intent are passed on, so the school info reaches main
        // exactly as ScanQRActivity packed it.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scanActivity).resultCode, shadowOf(scanActivity).resultIntent)
        waitUntil { main.findViewById<View>(R.id.textViewSchool).visibility == View.VISIBLE }
        assertEquals("Ban Suan Wittaya School", main.findViewById<TextView>(R.id.textViewSchool).text)
        assertEquals("M.1/2", main.findViewById<TextView>(R.id.textViewClass).text)
        assertEquals(View.GONE, main.findViewById<View>(R.id.buttonAddSchool).visibility)
        assertEquals(View.GONE, profileBadge(main).visibility)
    }

    @Test
    fun settingsStoreAndSendSwitchesOpenPagesUpdateSchoolOnceCameraIsGrantedAndLogOut() {
        val mainController = openProfileTab()
        val main = mainController.get()
        // Sound effects are switched off locally before Settings opens, so that switch should show
        // unchecked.
        SharedPreferences.setSoundEffectTurnOn(false)
        main.findViewById<Toolbar>(R.id.toolbarProfile).menu.performIdentifierAction(R.id.menu_setting, 0)
        val settingsIntent = nextStarted(main)!!
        assertEquals(SettingActivity::class.java.name, settingsIntent.component!!.className)
        var settings = Robolectric.buildActivity(SettingActivity::class.java, settingsIntent).setup().get()
        val notification = settings.findViewById<Switch>(R.id.switchNotification)
        assertTrue(notification.isChecked)
        assertFalse(settings.findViewById<Switch>(R.id.switchSoundEffect).isChecked)
        assertEquals("2.0.0", settings.findViewById<TextView>(R.id.textVersion).text)

        // The click turns notifications off locally at once. The server is polled until both flags
        // read 0, because the update arrives later.
        notification.performClick()
        assertFalse(SharedPreferences.isNotificationTurnOn())
        waitUntil { serverUser().let { it.is_notification == "0" && it.is_sound_effect == "0" } }

        settings.findViewById<View>(R.id.buttonPrivacyPolicy).performClick()
        val policy = nextStarted(settings)!!
        assertEquals(WebViewActivity::class.java.name, policy.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, policy).setup().get()
        // Privacy policy opens WebViewActivity, which loads the given URL into its WebView.
        assertEquals("https://app.example/policy.html", shadowOf(page.findViewById<WebView>(R.id.contentWebView)).lastLoadedUrl)
        settings.findViewById<View>(R.id.buttonContactUs).performClick()
        val contact = nextStarted(settings)!!
        assertEquals(WebViewActivity::class.java.name, contact.component!!.className)
        // The contact URL is trimmed before the comparison, so whitespace around the extra does
        // not matter.
        assertEquals("https://app.example/contactus.html", contact.getStringExtra(ExtraConstants.EXTRA_URL.key)!!.trim())

        // Update school: the camera is asked for first, and granting it goes straight on to the scanner.
        settings.findViewById<View>(R.id.buttonUpdateSchool).performClick()
        // Without the camera permission, the click requests it first. Robolectric records that
        // request as an Intent with the REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(settings)!!.action)
        val request = shadowOf(settings).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is made first and the result is then delivered by hand, as the system would do
        // after the user answered.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scan = nextStarted(settings)!!
        assertEquals(ScanQRActivity::class.java.name, scan.component!!.className)
        // The scanner's answer is imitated with a ScanQrResponse in the school extra. Settings
        // then sends it, and the server is polled until the new school shows.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(ExtraConstants.EXTRA_SCHOOL_INFO.key,
            ScanQrResponse(2, "Chiang Mai Municipal School", "P.6/2", 4)))
        waitUntil { serverUser().let { it.school_name == "Chiang Mai Municipal School" && it.sub_class_name == "P.6/2" } }
        // Back on the main screen the profile's "add a school" badge has gone.
        assertEquals(View.VISIBLE, profileBadge(main).visibility)
        settings.onBackPressed()
        mainController.pause().resume()
        assertEquals(View.GONE, profileBadge(main).visibility)

        main.findViewById<Toolbar>(R.id.toolbarProfile).menu.performIdentifierAction(R.id.menu_setting, 0)
        settings = Robolectric.buildActivity(SettingActivity::class.java, nextStarted(main)).setup().get()
        settings.findViewById<View>(R.id.logoutButton).performClick()
        // Logout is confirmed here with the dialog's negative button.
        press(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_NEGATIVE)
        val login = nextStarted(settings)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Both flags must be set on the login Intent, so that the task holding MainActivity is
        // cleared when login opens.
        val clear = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(clear, login.flags and clear)
        assertEquals("", SharedPreferences.token)
        assertFalse(SharedPreferences.isLoggedIn)
    }

    /** Logs in as the seeded student the way the app does: the token from its own login call, stored. */
    private fun logIn() {
        var token: String? = null
        // The reply is taken in subscribe, and the wait polls until token has been set. A reply
        // without data leaves token null, so the wait goes on.
        executeLogin("student", "student123").subscribe { token = it.data?.token }
        waitUntil { token != null }
        SharedPreferences.putToken(token!!)
        SharedPreferences.isLoggedIn = true
        SharedPreferences.setAlreadyViewTutorial(true)
    }

    private fun openProfileTab(): ActivityController<MainActivity> {
        logIn()
        // Built without an Intent. The tutorial flag set in logIn stops the main screen from
        // starting the tutorial.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // As a user would, wait for the first screen (the book list) before choosing Profile.
        waitUntil { main.get().supportFragmentManager.findFragmentById(R.id.container) is BookFragment }
        // Setting selectedItemId acts like tapping Profile.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        return main
    }

    /** The badge on the Profile tab, the one MainActivity keeps in it. */
    private fun profileBadge(main: MainActivity): View {
        // The BottomNavigationView's first child is its menu view. The item at PROFILE.tabPosition
        // holds the badge.
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as BottomNavigationMenuView
        return menu.getChildAt(MainNavigationMenu.PROFILE.tabPosition).findViewById(R.id.notificationsBadgeTextView)
    }

    /**
     * The device's part: the camera's next preview frame (NV21, 640x480) shows [text] as a QR code held
     * inside the scanner's square, and goes to the scanner as its preview callback. Returns the camera preview view.
     */
    private fun showToCamera(scanner: ZXingScannerView, text: String): View {
        // The scanner counts as ready once it has two children and the second has been laid out
        // with a width, because the framing rectangle is read from laid-out views.
        waitUntil { advance(20); scanner.childCount == 2 && scanner.getChildAt(1).width > 0 }
        val width = 640
        val height = 480
        val camera = Camera.open(0)
        camera.parameters = camera.parameters.apply { setPreviewSize(width, height) }
        // getFramingRectInPreview maps the scanner's square onto 640x480 preview coordinates. The
        // QR code is drawn with a side equal to the smaller of the rectangle's two dimensions.
        val square = scanner.getFramingRectInPreview(width, height)!!
        val side = minOf(square.width(), square.height())
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // 640 * 480 * 3 / 2 = 460800 bytes. The first 307200 form the luma plane, filled with -1,
        // that is 0xFF, white. The remaining bytes form the chroma plane, set to -128.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        // Each dark module sets one luma byte to 0, at row square.top + y and column square.left +
        // x, so the code sits inside the scanner's square.
        for (y in 0 until side) for (x in 0 until side) if (qr[x, y]) frame[(square.top + y) * width + square.left + x] = 0
        // The frame goes straight to the scanner's preview callback. The camera is released
        // afterwards, so the next call can open camera 0 again.
        scanner.onPreviewFrame(frame, camera)
        camera.release()
        // The current preview child is returned, so callers can wait for it to be replaced.
        return scanner.getChildAt(0)
    }

    /** Whether the image Glide was last asked to show in [view] has arrived (rather than a placeholder or error image). */
    private fun loaded(view: ImageView) = (view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request?)?.isComplete == true

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Idling the main looper runs the posted press handling before the test moves on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A real JPEG, as a camera app would write. */
    private fun jpeg(width: Int, height: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // A single coloured line across the middle row keeps the image from being blank. ImageIO
        // then encodes it as a JPEG.
        for (x in 0 until width) image.setRGB(x, height / 2, 0xCC3300)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** The student as the server now holds them, through the app's own detail call. */
    private fun serverUser(): UserDetailResponse.Data.User {
        var user: UserDetailResponse.Data.User? = null
        // subscribe sets user when the reply comes, and waitUntil polls until it is set.
        executeUserDetail().subscribe { user = it.data?.user }
        waitUntil { user != null }
        return user!!
    }
}
