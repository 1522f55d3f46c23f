package ralrenix.sasin.mkvocabandroid.view.scanqr

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow

/**
 * Hosts ScanQRFragment, which sets this activity's result and finishes it once a school is
 * confirmed.
 */
class ScanQRActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr)
        // After a recreate the fragment manager restores the existing ScanQRFragment.
        if (savedInstanceState == null) {
            replaceFragmentNow(R.id.container, ScanQRFragment.newInstance())
        }
    }
}
