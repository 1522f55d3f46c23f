/*
 * Hosts the settings screen: on a fresh start it places a new SettingFragment in the container
 * view, and on recreation it keeps the fragment the system restores. userLogout, called by that
 * fragment, clears stored preferences and opens the login screen.
 */
package ralrenix.sasin.mkvocabandroid.view.setting

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity

class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlack))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SettingFragment.newInstance())
                .commitNow()
        }
    }

    fun userLogout() {
        SharedPreferences.clearPreference()
        val intent = Intent(this, LoginActivity::class.java)
        // Clearing the task removes this activity and everything beneath it, so Back from the
        // login screen cannot return to the signed-out settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
}
