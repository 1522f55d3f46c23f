/*
 * Empty view model that holds no state for this screen.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.chanllenge

import androidx.lifecycle.ViewModel

class ChallengeViewModel : ViewModel() {

}
