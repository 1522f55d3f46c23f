package ralrenix.sasin.mkvocabandroid.view.browser

import androidx.lifecycle.ViewModel

/**
 * Declares no state; WebViewFragment obtains it once its activity exists.
 */
class WebViewViewModel : ViewModel() {

}
