/*
 * Shows the score of one lesson. newInstance stores the lesson as a Parcelable in the arguments,
 * onCreate reads it back, and onCreateView inflates the layout and calls init to fill it. init
 * splits the lesson value on "/" into a completed count and a total, which feed the text and the
 * lesson progress bar, and shows the bonus.
 */
package ralrenix.sasin.mkvocabandroid.view.profile

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_lesson_score.view.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.splitAsIntArray
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel

class LessonScoreFragment : Fragment() {

    companion object {
        private const val ARG_SCORE = "ARG_SCORE"

        @JvmStatic
        fun newInstance(lesson: LessonScoreResponseModel.Data.Lesson): LessonScoreFragment = LessonScoreFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_SCORE, lesson)
            }
        }
    }

    /**
     * Stays null when no lesson was passed, and then init fills only the bonus bar.
     */
    private var lessonScore: LessonScoreResponseModel.Data.Lesson? = null
    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lessonScore = it.getParcelable(ARG_SCORE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_lesson_score, container, false)
        init()

        return mView
    }

    private fun init() {

        lessonScore?.let {

            // Needs at least two parts: a value split into 3 and 10 shows 3 highlighted, then
            // "/10", and sets the bar to 3.0 of 10.0.
            it.lesson
                    ?.splitAsIntArray("/")
                    ?.let { split ->

                        mView.textLessonValue.text = Html.fromHtml("<span style=\"color:#4E06AA\"> ${split[0]}</span>/${split[1]}")

                        mView.lessonProgress.setProgress(split[0].toDouble(), split[1].toDouble())
                    }

            mView.textBonusValue.text = it.bonus.toString()
        }

        // The bonus bar is always set full, whatever the lesson holds.
        mView.bonusProgress.setProgress(1.0,1.0)

    }
}
