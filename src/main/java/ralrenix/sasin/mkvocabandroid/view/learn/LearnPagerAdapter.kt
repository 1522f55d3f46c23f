/*
 * Supplies one LessonFragment per lesson to the ViewPager, built from that lesson and the book id.
 */
package ralrenix.sasin.mkvocabandroid.view.learn

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ralrenix.sasin.mkvocabandroid.model.lesson.Lesson
import ralrenix.sasin.mkvocabandroid.view.learn.lesson.LessonFragment

class LearnPagerAdapter(fragmentManager: FragmentManager,
                        private val lessons: List<Lesson>,
                        private val bookId: String) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getCount(): Int = lessons.size
    /**
     * A new fragment is created for each requested position.
     */
    override fun getItem(position: Int): Fragment = LessonFragment.newInstance(lessons[position], bookId)
}
