/*
 * Has no state or behaviour; LessonFragment gets it scoped to itself.
 */
package ralrenix.sasin.mkvocabandroid.view.learn.lesson

import androidx.lifecycle.ViewModel

class LessonViewModel : ViewModel()
