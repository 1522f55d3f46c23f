/*
 * Serves a ViewPager with one LessonScoreFragment per lesson, titled by the lesson's book name.
 * The adapter reads and writes the list passed to its constructor. updateTabs refills that list
 * and notifies the pager, and getItemPosition makes every page rebuild.
 */
package ralrenix.sasin.mkvocabandroid.view.profile

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel

class LessonScorePagerAdapter(
    fragmentManager: FragmentManager,
    private val lessonScoreList: MutableList<LessonScoreResponseModel.Data.Lesson>
) : FragmentStatePagerAdapter(fragmentManager) {


    override fun getItem(position: Int): Fragment {
        return LessonScoreFragment.newInstance(lessonScoreList[position])
    }


    override fun getCount(): Int {
        Log.d("size", lessonScoreList.size.toString())
        return lessonScoreList.size
    }

    /**
     * Clears and refills the same list object the caller passed to the constructor, so the caller
     * sees the new lessons too.
     */
    fun updateTabs(lessonsScore: List<LessonScoreResponseModel.Data.Lesson>) {
        lessonScoreList.clear()
        lessonScoreList.addAll(lessonsScore)
        notifyDataSetChanged()
    }

    /**
     * Every page is rebuilt after updateTabs, so none keeps the lesson it showed before.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? {
        return lessonScoreList[position].bookName
    }
}
