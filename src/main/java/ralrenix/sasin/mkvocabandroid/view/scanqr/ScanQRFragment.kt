/*
 * Shows a camera QR scanner inside the layout's scanner frame and passes each decoded text to
 * ScanQRViewModel. When the model posts a valid school and classroom record, a dialog asks the
 * user to confirm it. Confirming returns the record in a result Intent and finishes the host
 * activity with RESULT_OK. Cancelling, a rejected code or an unreadable code restarts scanning
 * through cancelScan. The camera runs only between onResume and onPause, so onCreateView must
 * build scannerView before onResume calls startScan on that lateinit field.
 */
package ralrenix.sasin.mkvocabandroid.view.scanqr

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.CustomScannerView
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.get2dFormat
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse

class ScanQRFragment : Fragment() {

    companion object {
        fun newInstance() = ScanQRFragment()
    }

    private lateinit var mView: View
    private lateinit var scannerView: ZXingScannerView
    private lateinit var viewModel: ScanQRViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_scanqr, container, false)
        // init and setupScannerView both read mView, so the layout must be inflated first.
        init()
        setupScannerView()
        return mView
    }

    private fun init() {
        mView.findViewById<Button>(R.id.buttonBackScanQR).apply {
            // The back button's click sound follows the user's saved sound-effect setting.
            isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        }

        mView.findViewById<Button>(R.id.buttonBackScanQR).setOnClickListener {
            // Leaves the scanner through the activity's normal back handling, so no result is set
            // here.
            requireActivity().onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        startScan()
    }

    override fun onPause() {
        super.onPause()
        stopScan()
    }

    /**
     * Used after a code is rejected or declined. The camera is stopped and then reopened through
     * startScan, which sets the result handler again so the next code can be read.
     */
    internal fun cancelScan() {
        scannerView.stopCameraPreview()
        stopScan()
        startScan()
    }

    private fun startScan() {
        // The handler reads viewModel only when a code is decoded, which is after
        // onActivityCreated has assigned it. A code that is not Base64 JSON (any other QR code)
        // makes scanQR throw; it is skipped and scanning starts again.
        scannerView.setResultHandler {
            try { viewModel.scanQR(it.text) } catch (e: RuntimeException) { cancelScan() }
        }
        scannerView.startCamera()
    }

    private fun stopScan() {
        scannerView.stopCamera()
    }

    private fun setupScannerView() {
        // A ZXingScannerView subclass that draws CustomScannerView as its viewfinder instead of
        // the default one.
        scannerView = object : ZXingScannerView(requireContext()) {
            override fun createViewFinderView(context: Context?): IViewFinder {
                return CustomScannerView(requireContext())
            }
        }
        // Decoding is limited to the formats returned by get2dFormat.
        scannerView.setFormats(scannerView.get2dFormat())
        scannerView.setAspectTolerance(0.5f)
        // The scanner is added to the frame here, before the fragment's view is returned.
        mView.findViewById<FrameLayout>(R.id.scannerFrame).addView(scannerView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it lives as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(ScanQRViewModel::class.java)
        // Observing starts only after viewModel is assigned on the line above.
        subscribe()
    }

    private fun subscribe() {
        viewModel.getScanResult().observe(this, Observer<ScanQrResponse> {
            Log.d(javaClass.simpleName, "before put to bundle: $it")
            // A null value means validateQr rejected the code: no dialog is shown for it, and
            // scanning starts again.
            if (it == null) cancelScan() else {
                AlertDialog.Builder(requireContext()).apply {
                    setTitle("Update school and classroom")
                    setMessage("School: ${it.school_name}\nClassroom: ${it.sub_class_name}")
                    // `it` here is the posted ScanQrResponse, captured for the confirm action.
                    setPositiveButton(R.string.confirm) {d:DialogInterface, i: Int ->
                        onConfirmSchool(it)
                        d.dismiss()
                    }
                    setNegativeButton(R.string.cancel) {d: DialogInterface, i: Int ->
                        cancelScan()
                        d.dismiss()
                    }
                    // The dialog can only close through its two buttons, so every path either
                    // finishes the activity or resumes scanning.
                    setCancelable(false)
                    show()
                }
            }
        })
    }

    internal fun onConfirmSchool(it: ScanQrResponse) {
        val bundle = Bundle()
        // The record is stored as a Parcelable under the EXTRA_SCHOOL_INFO key, and the caller
        // reads it with that same key.
        bundle.putParcelable(ExtraConstants.EXTRA_SCHOOL_INFO.key, it)
        returnIntent(bundle)
    }

    private fun returnIntent(bundle: Bundle) {
        val returnIntent = Intent()
        returnIntent.putExtras(bundle)
        // The result goes to whichever activity started this one for a result.
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireActivity().finish()
    }

}
