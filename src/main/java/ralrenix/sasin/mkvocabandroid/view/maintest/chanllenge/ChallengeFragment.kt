/*
 * Shows one final test's details and lets the user start that test or open its attached PDF.
 * newInstance puts the test data into the arguments bundle. onCreateView inflates the layout,
 * reads that data back and, when it is present, fills the views through displayFinalTestDetail.
 * displayFinalTestDetail picks one of three display states from is_locked and score. The start
 * button sends the test's deck_final_id to FinalTestActivity, and the view model is fetched in
 * onActivityCreated but not otherwise used here.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.chanllenge

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.extention.changeTimeFinalTestFormatToDefault
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse
import ralrenix.sasin.mkvocabandroid.view.maintest.finaltest.FinalTestActivity

class ChallengeFragment : Fragment() {

    companion object {
        /**
         * Use this instead of the constructor, so the test data travels in the arguments bundle
         * and is restored when the fragment is recreated.
         */
        fun newInstance(finalTestData: FinalTestAllListResponse.Data): ChallengeFragment {
            val frag = ChallengeFragment()
            val args = Bundle()
            args.putParcelable(ARG_FINAL_TEST_DATA, finalTestData)
            frag.arguments = args
            return frag
        }

        private const val ARG_FINAL_TEST_DATA = "ARG_FINAL_TEST_DATA"
    }

    private lateinit var viewModel: ChallengeViewModel
    /**
     * Set in onCreateView, and read by displayFinalTestDetail and its click listeners, so they
     * work only after inflation.
     */
    private lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.challenge_fragment, container, false)
        // If the arguments hold no data, the views keep their layout defaults and no click
        // listeners are attached.
        arguments?.getParcelable<FinalTestAllListResponse.Data>(ARG_FINAL_TEST_DATA)?.let {
            displayFinalTestDetail(it)
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ChallengeViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    private fun displayFinalTestDetail(finalTest: FinalTestAllListResponse.Data) {
        // The first matching branch wins. is_locked is nullable, so if score is null and is_locked
        // is also null, no branch runs and the button keeps whatever enabled state the layout
        // gives it.
        when {
            finalTest.is_locked == true && finalTest.score == null -> {
                mView.findViewById<TextView>(R.id.textTestName).text =
                    "Waiting for final exam seasonal"
                mView.findViewById<TextView>(R.id.textQuestionAmount).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.textStartDate).text = "Start Time: \u2013/\u2013/\u2013"
                mView.findViewById<TextView>(R.id.textEndDate).text = "End Time: \u2013/\u2013/\u2013"
                mView.findViewById<Button>(R.id.buttonStartTest).isEnabled = false
            }
            finalTest.is_locked == false && finalTest.score == null -> {
                mView.findViewById<TextView>(R.id.textTestName).text =
                    finalTest.deck_final_name
                mView.findViewById<TextView>(R.id.textQuestionAmount).visibility =
                    View.VISIBLE
                mView.findViewById<TextView>(R.id.textQuestionAmount).text =
                    "${finalTest.count_vocab} Questions"
                mView.findViewById<TextView>(R.id.textStartDate).text =
                    "Start Time: ${finalTest.deck_final_start?.changeTimeFinalTestFormatToDefault()}"
                mView.findViewById<TextView>(R.id.textEndDate).text =
                    "End Time: ${finalTest.deck_final_end?.changeTimeFinalTestFormatToDefault()}"
                mView.findViewById<Button>(R.id.buttonStartTest).isEnabled = true
            }
            // A score takes precedence over the lock checks above. For example, score 8 with
            // count_vocab 10 shows "Score: 8 / 10", and the button is enabled only when is_locked
            // is exactly false.
            finalTest.score != null -> {
                mView.findViewById<TextView>(R.id.textTestName).text =
                    finalTest.deck_final_name
                mView.findViewById<TextView>(R.id.textQuestionAmount).visibility =
                    View.VISIBLE
                mView.findViewById<TextView>(R.id.textQuestionAmount).text =
                    "Score: ${finalTest.score} / ${finalTest.count_vocab}"
                mView.findViewById<TextView>(R.id.textStartDate).text =
                    "Start Time: ${finalTest.deck_final_start?.changeTimeFinalTestFormatToDefault()}"
                mView.findViewById<TextView>(R.id.textEndDate).text =
                    "End Time: ${finalTest.deck_final_end?.changeTimeFinalTestFormatToDefault()}"
                mView.findViewById<Button>(R.id.buttonStartTest).isEnabled = finalTest.is_locked == false
            }
        }
        // The label reads the enabled state set by the branches above, so this must run after
        // them.
        mView.findViewById<Button>(R.id.buttonStartTest).text =
            if (mView.findViewById<Button>(R.id.buttonStartTest).isEnabled) "Let's Exam" else "Locked"
        mView.findViewById<Button>(R.id.buttonStartTest).setOnClickListener {
            toFinalTest(
                finalTest
            )
        }
        // The help button is shown only when a PDF link exists; otherwise its visibility stays as
        // the layout sets it.
        finalTest.filePDF?.let { pdf ->
            mView.findViewById<ImageButton>(R.id.buttonHelp).visibility = View.VISIBLE
            mView.findViewById<ImageButton>(R.id.buttonHelp)
                .setOnClickListener { openPDF(pdf) }
        }
        mView.findViewById<TextView>(R.id.textHeader).text = finalTest.title
        // If the load fails, the img_test drawable is shown instead; with no image, the view keeps
        // its layout content.
        if (finalTest.image != null) {
            GlideApp.with(this)
                .load(Uri.parse(finalTest.image!!))
                .error(ContextCompat.getDrawable(requireContext(), R.drawable.img_test))
                .into(mView.findViewById<ImageView>(R.id.imageTest))
        }
    }

    /**
     * The system chooses an app for the link, and startActivity throws ActivityNotFoundException
     * if no app can handle it.
     */
    fun openPDF(pdfUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(pdfUrl)
        startActivity(intent)
    }

    /**
     * Only the deck id is passed, under the EXTRA_DECK_ID key.
     */
    fun toFinalTest(test: FinalTestAllListResponse.Data) {
        val intent = Intent(requireContext(), FinalTestActivity::class.java)
        intent.putExtra(ExtraConstants.EXTRA_DECK_ID.key, test.deck_final_id)
        requireActivity().startActivity(intent)
    }
}
