/*
 * Shows the tutorial pages in a ViewPager with a dot indicator and a description line, and closes
 * the activity when the start button is pressed. onCreateView inflates the layout and wires up the
 * listeners and the adapter. onActivityCreated then creates the TutorialViewModel, asks it for the
 * tutorial and observes the result, which fills the adapter, the dots and the first description.
 * Each page change updates currentPosition, the selected dot and the description from the
 * ViewModel's contents. accessValidation delivers a Remote Config model to a callback and is not
 * called within this fragment.
 */
package ralrenix.sasin.mkvocabandroid.view.tutorial

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.mazenrashed.dotsindicator.DotsIndicator

import java.util.ArrayList

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.model.RemoteAppValidateModel
import ralrenix.sasin.mkvocabandroid.model.response.TutorialResponse

class TutorialFragment : Fragment() {
    private lateinit var mView: View
    private lateinit var viewModel: TutorialViewModel
    /**
     * Built on first use with the child fragment manager and an empty list; the pages arrive later
     * through updateTutorialContents.
     */
    private val adapter: TutorialPagerAdapter by lazy {
        TutorialPagerAdapter(childFragmentManager, ArrayList())
    }
    /**
     * Index of the selected page, 0 until the user swipes; displayTutorial uses it to pick the
     * description.
     */
    private var currentPosition = 0

    companion object {
        fun newInstance() = TutorialFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_tutorial, container, false)
        init()

        return mView
    }

    /**
     * The fetch is asynchronous, so the model reaches onResult once it completes: the parsed model,
     * null for a blank value, or the default model when the fetch fails.
     */
    fun accessValidation(remoteConfig: FirebaseRemoteConfig, onResult: (RemoteAppValidateModel?) -> Unit) {
        var validateModel: RemoteAppValidateModel? = RemoteAppValidateModel()
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful)
                        // The labelled return passes the default model to onResult and skips
                        // reading the value.
                        return@addOnCompleteListener onResult(validateModel)

                    val appValidateJson = remoteConfig.getValue("remote_app_validate").asString()
                    Log.d(this::class.java.simpleName, "appValidateJson: $appValidateJson")
                    if (appValidateJson.isBlank()) {
                        validateModel = null
                    } else {
                        validateModel = Gson().fromJson(appValidateJson, RemoteAppValidateModel::class.java)
                    }
                    Log.d(this::class.java.simpleName, "validateModel: $validateModel")
                    onResult(validateModel)
                }
    }

    private fun init() {
        mView.findViewById<Button>(R.id.buttonStartUsingApp).setOnClickListener {
            requireActivity().finish()
            // No enter animation is played; the closing activity slides out to the top.
            requireActivity().overridePendingTransition(0, R.anim.slide_out_top)
        }
        mView.findViewById<ViewPager>(R.id.viewPagerTutorial).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Fades the description out and, once that ends, back in on every scroll state
                // change.
                mView.findViewById<TextView>(R.id.textDescription).animate().alpha(0f).withEndAction {
                    mView.findViewById<TextView>(R.id.textDescription).animate().alpha(1f)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                mView.findViewById<DotsIndicator>(R.id.dotsIndicator).setDotSelection(currentPosition)
                mView.findViewById<TextView>(R.id.textDescription).apply {
                    // Reads the ViewModel's contents, so it assumes that list matches the
                    // adapter's pages and that viewModel is already set, which holds once content
                    // has arrived.
                    text = viewModel.contents[position].title
                }
            }

        })
        mView.findViewById<ViewPager>(R.id.viewPagerTutorial).adapter = adapter
    }

    private fun displayTutorial(contents: List<TutorialResponse.Data>) {
        adapter.updateTutorialContents(contents)
        // The first page gets no onPageSelected, so its description is set here.
        mView.findViewById<TextView>(R.id.textDescription).text = contents.getOrNull(currentPosition)?.title
        mView.findViewById<DotsIndicator>(R.id.dotsIndicator).apply {
            val day = contents.size
            // One dot per tutorial page.
            initDots(day)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(TutorialViewModel::class.java)

        // The request starts before the observer is added; LiveData still hands the latest value
        // to the new observer.
        viewModel.getTutorial()
        observeTutorial()
    }

    private fun observeTutorial() {
        viewModel.tutorialResult()
                .observe(viewLifecycleOwner, Observer {
                    it?.let { list ->
                        displayTutorial(list)
                    }
                })
    }
}
