/*
 * Supplies tutorial pages to a view pager. Each position becomes a new TutorialPageFragment built
 * from that entry's image, and updateTutorialContents replaces the whole backing list in place and
 * then tells the pager to refresh.
 */
package ralrenix.sasin.mkvocabandroid.view.tutorial

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ralrenix.sasin.mkvocabandroid.model.response.TutorialResponse

class TutorialPagerAdapter(fragmentManager: FragmentManager, private val tutorialContentList: MutableList<TutorialResponse.Data>)
    : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Every entry needs a non-null image here.
     */
    override fun getItem(position: Int): Fragment = TutorialPageFragment.newInstance(tutorialContentList[position].image!!)

    override fun getCount() = tutorialContentList.size

    fun updateTutorialContents(contents: List<TutorialResponse.Data>) {
        tutorialContentList.clear()
        tutorialContentList.addAll(contents)
        notifyDataSetChanged()
    }
}
