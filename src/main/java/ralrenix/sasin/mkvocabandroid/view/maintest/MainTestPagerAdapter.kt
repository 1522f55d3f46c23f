/*
 * Supplies one ChallengeFragment per entry of the final-test data, built from that entry.
 * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again later, and an
 * empty list gives zero pages.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse
import ralrenix.sasin.mkvocabandroid.view.maintest.chanllenge.ChallengeFragment

class MainTestPagerAdapter(
    fragmentManager: FragmentManager,
    private val finalTestList: List<FinalTestAllListResponse.Data>
) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return ChallengeFragment.newInstance(finalTestList[position])
    }

    override fun getCount(): Int {
        return finalTestList.size
    }
}
