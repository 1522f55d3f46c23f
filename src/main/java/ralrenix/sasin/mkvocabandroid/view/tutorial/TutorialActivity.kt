package ralrenix.sasin.mkvocabandroid.view.tutorial

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow

/**
 * Hosts TutorialFragment, whose start button finishes this activity.
 */
class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // After a recreate the fragment manager restores the existing TutorialFragment.
        if (savedInstanceState == null) {
            replaceFragmentNow(R.id.container, TutorialFragment.newInstance())
        }
    }
}
