/*
 * Shows the final-test list as a swipeable pager of challenge pages. onActivityCreated gets the
 * fragment-scoped view model, asks it to load the list and observes its LiveData, and onResume
 * asks for the load again, so a first start issues two requests. Each posted response builds a new
 * MainTestPagerAdapter over the response's data and sets it on the pager, together with a listener
 * that stores the selected index. mView is assigned in onCreateView, before any response can be
 * displayed.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.fragment_main_test.view.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.CoverFlowPageTransformer
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse

class MainTestFragment : Fragment() {

    private lateinit var mView: View
    private lateinit var viewModel: MainTestViewModel
    private lateinit var pagerAdapter: MainTestPagerAdapter
    /**
     * Index of the last selected page; only the page listener changes it, and it is not reset when
     * a new adapter replaces the old one.
     */
    private var currentPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_main_test, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) ties the view model to this fragment, so it and its LiveData
        // outlive a recreated view; subscribe must follow this assignment because it reads
        // viewModel.
        viewModel = ViewModelProviders.of(this).get(MainTestViewModel::class.java)
        viewModel.executeFinalTest()
        subscribe()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each return to the fragment; a successful response replaces the pager's
        // adapter and rebuilds its pages.
        viewModel.executeFinalTest()
    }

    private fun subscribe() {
        // The observer follows this fragment's view, so a recreated view gets one observer. The
        // null check skips the LiveData before any response has been posted.
        viewModel.finalTest().observe(viewLifecycleOwner, Observer<FinalTestAllListResponse> { finalTest ->
            if (finalTest != null) {
                displayFinalTestDetail(finalTest)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun displayFinalTestDetail(finalTest: FinalTestAllListResponse) {
        val manager = childFragmentManager
        // The child fragment manager holds the challenge pages, since they are nested inside this
        // fragment.
        pagerAdapter = MainTestPagerAdapter(manager, finalTest.data)

        // The listener from an earlier response goes, so one listener follows the pager.
        mView.challengeViewPager.clearOnPageChangeListeners()
        mView.challengeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPosition = position
            }
        })

        mView.challengeViewPager.run {
            // Passing true asks the pager to draw its pages in reverse order while the transformer
            // is applied.
            setPageTransformer(true, CoverFlowPageTransformer(false, 0.6f))
            // Keeps three pages on each side of the current one alive, and with clipping off and a
            // 40-pixel margin the neighbouring pages can draw outside the current page's bounds.
            offscreenPageLimit = 3
            clipChildren = false
            pageMargin = 40
            adapter = pagerAdapter
        }
    }


    companion object {
        fun newInstance(): MainTestFragment {
            return MainTestFragment()
        }
    }

}
