package ralrenix.sasin.mkvocabandroid.view.browser

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants

/**
 * Hosts WebViewFragment for the URL in the EXTRA_URL extra. Without it the page stays blank.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // After a recreate the fragment manager restores the existing WebViewFragment.
        if (savedInstanceState == null) {
            val url = intent.getStringExtra(ExtraConstants.EXTRA_URL.key) ?: ""
            replaceFragmentNow(R.id.container, WebViewFragment.newInstance(url))
        }
    }
}
