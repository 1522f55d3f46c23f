/*
 * Builds the settings screen and turns user actions into preference writes, server calls and
 * navigation. onCreateView inflates the layout into mView and wires the toolbar, switches, buttons
 * and version label; the ViewModel is fetched later in onActivityCreated, so only listeners that
 * run on user input use it. A switch change is saved to SharedPreferences and then sent to the
 * server through the ViewModel. The update-school button checks camera permission, then opens a QR
 * scan whose result returns to onActivityResult and becomes a school update. Logout runs in the
 * hosting SettingActivity after a confirmation dialog.
 */
package ralrenix.sasin.mkvocabandroid.view.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ADD_SCHOOL_REQUEST_CODE
import ralrenix.sasin.mkvocabandroid.constant.CAMERA_PERMISSION_REQUEST_CODE
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.toast
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse
import ralrenix.sasin.mkvocabandroid.view.browser.WebViewActivity
import ralrenix.sasin.mkvocabandroid.view.scanqr.ScanQRActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class SettingFragment : Fragment(), EasyPermissions.PermissionCallbacks {
    companion object {
        fun newInstance() = SettingFragment()
    }

    /**
     * Root view from onCreateView; every findViewById here goes through it, so these helpers can
     * only run after inflation.
     */
    private lateinit var mView: View
    /**
     * Assigned in onActivityCreated, which runs after onCreateView, so it must not be touched
     * while the view is being built.
     */
    private lateinit var viewModel: SettingViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_setting, container, false)
        initToolbar()
        // handleSwitch sets the initial checked states before initSwitch attaches listeners, so
        // loading the stored values does not write them back or start a server update.
        handleSwitch()
        initSwitch()
        initButton()
        displayVersion()
        return mView
    }

    private fun displayVersion() {
        mView.findViewById<TextView>(R.id.textVersion).apply {
            text = "2.0.0"
        }

    }

    private fun initButton() {
        // Click sounds follow the sound-effect setting as read when the view is built; toggling
        // the switch later does not change these buttons until the view is rebuilt.
        mView.findViewById<Button>(R.id.logoutButton).isSoundEffectsEnabled =
            SharedPreferences.isSoundEffectTurnOn()
        mView.findViewById<Button>(R.id.logoutButton).setOnClickListener {
            AlertDialog.Builder(requireContext()).apply {
                setTitle("Logout?")
                setMessage("Are you want to Logout?")
                // The positive button only closes the dialog; the negative button is the one that
                // logs out.
                setPositiveButton(R.string.dismiss) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                }
                setNegativeButton("Logout") { dialog: DialogInterface?, _: Int ->
                    logout()
                    dialog?.dismiss()
                }
                show()
            }
        }

        mView.findViewById<Button>(R.id.buttonUpdateSchool)
            .isEnabled = true
        mView.findViewById<Button>(R.id.buttonUpdateSchool).isSoundEffectsEnabled =
            SharedPreferences.isSoundEffectTurnOn()
        mView.findViewById<Button>(R.id.buttonUpdateSchool).setOnClickListener {
            // ADD_SCHOOL_REQUEST_CODE is the request code for the scan screen; onActivityResult only
            // handles a result carrying the same code.
            verifyCameraPermission()
        }

        mView.findViewById<TextView>(R.id.buttonPrivacyPolicy).setOnClickListener {
            openUrl("https://app.example/policy.html")
        }
        mView.findViewById<TextView>(R.id.buttonContactUs).setOnClickListener {
            openUrl(" https://app.example/contactus.html")
        }
    }

    /**
     * Passes any page address to WebViewActivity in the EXTRA_URL extra.
     */
    private fun openUrl(policyAsset: String) {
        val intent = Intent(requireActivity(), WebViewActivity::class.java)
        intent.putExtra(ExtraConstants.EXTRA_URL.key, policyAsset)
        startActivity(intent)
    }

    private fun handleSwitch() {
        mView.findViewById<Switch>(R.id.switchNotification).isChecked =
            SharedPreferences.isNotificationTurnOn()
        mView.findViewById<Switch>(R.id.switchSoundEffect).isChecked =
            SharedPreferences.isSoundEffectTurnOn()
    }

    private fun initSwitch() {
        mView.findViewById<Switch>(R.id.switchNotification).setOnCheckedChangeListener{ buttonView, isChecked ->
            SharedPreferences.setNotificationTurnOn(isChecked)
            // The value is saved first because executeSetting reads both switch values back from
            // SharedPreferences to send them.
            viewModel.executeSetting()
        }
        mView.findViewById<Switch>(R.id.switchSoundEffect).setOnCheckedChangeListener{ buttonView, isChecked ->
            SharedPreferences.setSoundEffectTurnOn(isChecked)
            viewModel.executeSetting()
        }
    }

    private fun initToolbar() {

        mView.findViewById<Toolbar>(R.id.toolbarSetting)
            .setNavigationIcon(R.drawable.ic_arrow_back_black)
        mView.findViewById<Toolbar>(R.id.toolbarSetting).setNavigationOnClickListener {
            // The toolbar arrow behaves like the system Back action of the hosting activity.
            requireActivity().onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(javaClass.simpleName.toString(), "resultCode: $resultCode, requestCode: $requestCode, data: $data")
        // Results with another code, or a cancelled scan, are ignored; a missing bundle or extra
        // yields null and nothing is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_SCHOOL_REQUEST_CODE) {
            val scanQrCodeResponse: ScanQrResponse? = data?.extras?.getParcelable(ExtraConstants.EXTRA_SCHOOL_INFO.key)
            Log.d(javaClass.simpleName.toString(), "scanQrResponse: ${scanQrCodeResponse}")
            if (scanQrCodeResponse != null) {
                updateSchoolAndClassroom(
                    scanQrCodeResponse.school_id,
                    scanQrCodeResponse.user_sub_class_level_id
                )
            }
        }
    }

    private fun updateSchoolAndClassroom(schoolId: Int?, userSubClassLevelId: Int?) {
        // Both ids in the scan response are nullable; the update is sent only when both are
        // present.
        if (schoolId == null || userSubClassLevelId == null) return

        viewModel.executeUpdateSchool(schoolId, userSubClassLevelId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
    }

    fun logout() {
        // Does nothing when hosted by another activity or when detached, since activity is then
        // null.
        if (activity is SettingActivity) {
            (activity as SettingActivity).userLogout()
        }

    }


    /**
     * CAMERA_PERMISSION_REQUEST_CODE is the camera permission request code, shared with
     * requestPermissions below and onPermissionsDenied.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST_CODE)
    fun verifyCameraPermission() {
        // With permission the scanner opens at once; otherwise the system is asked, and
        // AfterPermissionGranted lets EasyPermissions call this method again once the camera is
        // granted, which then takes this first branch.
        if (hasCameraPermission()) {
            toScanQr(ADD_SCHOOL_REQUEST_CODE)
        } else {
            requestPermissions(
                arrayOf("android.permission.CAMERA"),
                CAMERA_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun toScanQr(requestCode: Int) {
        // Starting from the fragment routes the scan result to this fragment's onActivityResult
        // with the given code.
        startActivityForResult(
            Intent(
                requireContext(),
                ScanQRActivity::class.java
            ), requestCode
        )
    }

    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            requireContext(),
            "android.permission.CAMERA"
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to EasyPermissions is what triggers onPermissionsDenied or
        // onPermissionsGranted and reruns annotated methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        when (requestCode) {
            // Only the camera request shows a hint; denials for any other code are ignored.
            CAMERA_PERMISSION_REQUEST_CODE -> {
                toast("Please allow camera permission.")
            }
            else -> return
        }
    }

    /**
     * Nothing to do here; the granted camera case continues through the rerun of
     * verifyCameraPermission.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }
}
