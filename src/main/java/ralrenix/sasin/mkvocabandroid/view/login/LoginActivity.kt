package ralrenix.sasin.mkvocabandroid.view.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R

/**
 * Hosts LoginFragment, which finishes this activity once the user is logged in.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // After a recreate the fragment manager restores the existing LoginFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, LoginFragment.newInstance())
                .commitNow()
        }
    }
}
