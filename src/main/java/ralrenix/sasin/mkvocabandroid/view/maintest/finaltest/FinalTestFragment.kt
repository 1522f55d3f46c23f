/*
 * Shows one test question: an image loaded with Glide from vocab_image and four radio choices. The
 * question comes from a Parcelable in the arguments bundle, so a recreated fragment can rebuild
 * it. Selecting a choice reports vocab_id and whether the chosen text equals choiceCorrect. The
 * report goes through mCallback, a companion field that all instances share.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.GlideOptions
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse

class FinalTestFragment : Fragment() {

    /**
     * Assigned in onCreateView before init, so both setup methods can read from it.
     */
    private lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_final_test, container, false)
        init()
        return mView
    }

    private fun init() {
        // Without the argument, the layout stays unfilled and no listener is attached.
        arguments?.getParcelable<FinalTestAllGroupResponse.Data.FinalTest>(ARG_FINAL_TEST)?.let {
            setupChoice(it)
            setupQuestion(it)
        }
    }

    private fun setupQuestion(test: FinalTestAllGroupResponse.Data.FinalTest) {
        GlideApp.with(this)
                .asBitmap()
                .load(Uri.parse(test.vocab_image))
                .apply(GlideOptions.fitCenterTransform())
                .into(mView.findViewById<ImageView>(R.id.imageQuestion))
    }

    private fun setupChoice(test: FinalTestAllGroupResponse.Data.FinalTest) {
        // Choices keep their order, one to four; each flag is computed, but only content is read
        // below.
        val choices = mutableListOf(
                ChoiceSelectState(test.choice1.toString(), false, test.choice1 == test.choiceCorrect),
                ChoiceSelectState(test.choice2.toString(), false, test.choice2 == test.choiceCorrect),
                ChoiceSelectState(test.choice3.toString(), false, test.choice3 == test.choiceCorrect),
                ChoiceSelectState(test.choice4.toString(), false, test.choice4 == test.choiceCorrect)
        )

        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).findViewById<RadioButton>(R.id.choiceFinal_1).text = choices[0].content
        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).findViewById<RadioButton>(R.id.choiceFinal_2).text = choices[1].content
        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).findViewById<RadioButton>(R.id.choiceFinal_3).text = choices[2].content
        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).findViewById<RadioButton>(R.id.choiceFinal_4).text = choices[3].content

        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).clearCheck()

        (mView.findViewById<RadioGroup>(R.id.choiceFinalGroup)).setOnCheckedChangeListener { group, checkedId ->
            group.findViewById<View>(checkedId).let {
                // Correctness comes from the button's text, not from the choices list.
                val content = (it as RadioButton).text.toString()
                // Any later selection on the same question reports again, and the newest report is
                // the one passed to holdAnswer.
                mCallback?.onAnswered(test.vocab_id.toString(), content == test.choiceCorrect)
            }
        }
    }

    @Suppress("unused")
    companion object {
        private const val ARG_FINAL_TEST = "ARG_FINAL_TEST"
        /**
         * Static, so it holds the listener from the latest newInstance call for every instance;
         * the activity clears it in onDestroy.
         */
        var mCallback: FinalTestListener? = null

        fun newInstance(test: FinalTestAllGroupResponse.Data.FinalTest, callback: FinalTestListener) =
                FinalTestFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_FINAL_TEST, test)
                    }
                    // The fragment has no field with this name, so the assignment sets the shared
                    // companion field.
                    mCallback = callback
                }
    }
}
