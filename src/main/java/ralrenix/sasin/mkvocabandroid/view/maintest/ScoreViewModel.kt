/*
 * Holds no state or methods; ScoreFragment obtains it scoped to itself.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest

import androidx.lifecycle.ViewModel

class ScoreViewModel : ViewModel()
