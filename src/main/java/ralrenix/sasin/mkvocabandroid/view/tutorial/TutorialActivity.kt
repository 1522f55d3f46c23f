package ralrenix.sasin.mkvocabandroid.view.tutorial

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R

/**
 * Hosts TutorialFragment, whose start button finishes this activity.
 */
class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // After a recreate the fragment manager restores the existing TutorialFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, TutorialFragment.newInstance())
                .commitNow()
        }
    }
}
