package ralrenix.sasin.mkvocabandroid.view.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow

/**
 * Hosts LoginFragment, which finishes this activity once the user is logged in.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // After a recreate the fragment manager restores the existing LoginFragment.
        if (savedInstanceState == null) {
            replaceFragmentNow(R.id.container, LoginFragment.newInstance())
        }
    }
}
