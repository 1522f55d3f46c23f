/*
 * An empty ViewModel that holds no state and defines no methods.
 */
package ralrenix.sasin.mkvocabandroid.view.book

import androidx.lifecycle.ViewModel

class BookViewModel : ViewModel() {

}
