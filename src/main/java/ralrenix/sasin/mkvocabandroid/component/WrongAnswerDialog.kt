/*
 * Shows the user's wrong answer next to the correct one, with differing characters marked, and
 * reports the user's choice to the target fragment. The answer, correct answer and isSpeak flag
 * come in through the arguments bundle built by newInstance or Builder. onCreate reads them,
 * onCreateView inflates the layout and runs init, and onSaveInstanceState writes them back so a
 * recreated dialog can restore them. isSpeak decides whether the user sees Try Again and Skip or a
 * single Okay button, and each button calls the callback before dismissing.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ralrenix.sasin.mkvocabandroid.R

class WrongAnswerDialog : DialogFragment() {

    private var answer: String? = ""
    private var isSpeak: Boolean ? = false
    private var correctAnswer: String? = ""
    private lateinit var mView: View

    var callback: OnCompleteDialog? = null

    interface OnCompleteDialog {
        fun onFinish()
        fun onTryAgainClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The target fragment must be set and must implement OnCompleteDialog; otherwise this cast
        // throws when the dialog is created.
        callback = targetFragment as OnCompleteDialog

        // On first creation the values come from the arguments set by newInstance; after
        // recreation they come from the state saved in onSaveInstanceState, under the same keys.
        if (savedInstanceState == null)
            onRestoreInstanceState(arguments)
        else
            onReStoreNonInstanceState(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.custom_dialog_wrong_answer, container, false)
        // Makes the window background transparent so only the inflated layout's own background
        // shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        init()

        return mView
    }

    private fun init() {
        // When isSpeak is true, Try Again and Skip are shown; when false, only Okay is. A null
        // isSpeak, which only a null bundle produces, hides all three.
        mView.findViewById<Button>(R.id.buttonTryAgain).visibility = if (isSpeak == true) View.VISIBLE else View.GONE
        mView.findViewById<Button>(R.id.buttonSkip).visibility = if (isSpeak == true) View.VISIBLE else View.GONE
        mView.findViewById<Button>(R.id.buttonOkay).visibility = if (isSpeak == false) View.VISIBLE else View.GONE

        // Okay and Skip both report onFinish, and only Try Again reports onTryAgainClicked; the
        // callback always runs before dismiss.
        mView.findViewById<Button>(R.id.buttonOkay).setOnClickListener {
            callback?.onFinish()
            this@WrongAnswerDialog.dismiss()
        }

        mView.findViewById<Button>(R.id.buttonSkip).setOnClickListener {
            callback?.onFinish()
            this@WrongAnswerDialog.dismiss()
        }

        mView.findViewById<Button>(R.id.buttonTryAgain).setOnClickListener {
            callback?.onTryAgainClicked()
            this@WrongAnswerDialog.dismiss()
        }

        // The marked-up answer is rendered as HTML, and the plain correct answer is shown beneath
        // it in parentheses.
        mView.findViewById<TextView>(R.id.textAnswerCorrect).text = Html.fromHtml(getCorrectAnswer())
        mView.findViewById<TextView>(R.id.textCorrect).text = "(${correctAnswer})"
    }

    // Builds HTML of the answer with characters that differ from the correct answer underlined in red
    private fun getCorrectAnswer(): String {

        // The shorter string is padded with NUL characters to the longer length, so indexing
        // correctList never runs past its end. For example, answer "cat" and correct "cart" give
        // "cat\0" against "cart".
        val correctList = if((answer?.length ?: 0) > (correctAnswer?.length?: 0))
            correctAnswer!!.padEnd((answer?.length ?: 0), '\u0000')
        else
            correctAnswer!!

        // Both answer and correctAnswer must be non-null here, or the !! throws.
        val answerList = if((answer?.length ?: 0) > (correctAnswer?.length?: 0))
            answer!!
        else
            answer!!.padEnd((correctAnswer?.length ?: 0), '\u0000')

        var result = ""
        var i = 0
        // The comparison is by position only. With "crt" against "cart", c matches, but r, t and
        // the padding NUL all differ and are marked, so one dropped letter marks every later
        // character.
        for (s in answerList)
        {
            if(s == correctList[i++])
            {
                result += s
            }
            else
            {
                result += "<span style=\"color:RED\"><u>${s}</u></span>"
            }
        }

        return result
    }

    /**
     * A null isSpeak is saved as false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_ANSWER, answer)
        outState.putString(ARG_CORRECT_ANSWER, correctAnswer)
        outState.putBoolean(ARG_IS_SPEAK, isSpeak ?: false)
    }

    /**
     * Reads the arguments bundle. getBoolean falls back to false when the key is missing.
     */
    private fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        answer = savedInstanceState?.getString(ARG_ANSWER)
        correctAnswer = savedInstanceState?.getString(ARG_CORRECT_ANSWER)
        isSpeak = savedInstanceState?.getBoolean(ARG_IS_SPEAK)
    }

    /**
     * Reads the same three keys from the saved state.
     */
    private fun onReStoreNonInstanceState(bundle: Bundle?) {
        answer = bundle?.getString(ARG_ANSWER)
        isSpeak = bundle?.getBoolean(ARG_IS_SPEAK)
        correctAnswer = bundle?.getString(ARG_CORRECT_ANSWER)
    }

    companion object {
        private const val ARG_ANSWER = "ARG_ANSWER"
        private const val ARG_IS_SPEAK = "ARG_IS_SPEAK"
        private const val ARG_CORRECT_ANSWER = "ARG_CORRECT_ANSWER"

        /**
         * isSpeak defaults to false, which gives the single-Okay layout.
         */
        fun newInstance(answer: String, isSpeak: Boolean = false, correctAnswer: String) =
                WrongAnswerDialog().apply {
                    arguments = Bundle().apply {
                        putString(ARG_ANSWER, answer)
                        putBoolean(ARG_IS_SPEAK, isSpeak)
                        putString(ARG_CORRECT_ANSWER, correctAnswer)
                    }
                }
    }

    /**
     * Collects the three values and hands them to newInstance.
     */
    open class Builder {

        private var mAnswer: String? = null
        private var mIsSpeak: Boolean? = null
        private var mCorrectAnswer:String ? = null

        fun correctAnswer(answer: String, correctAnswer: String, isSpeak: Boolean = false) = apply {
            this.mAnswer = answer
            this.mIsSpeak = isSpeak
            this.mCorrectAnswer = correctAnswer
        }

        /**
         * Throws unless correctAnswer was called first, because all three fields start as null.
         */
        fun builder() = WrongAnswerDialog.newInstance(mAnswer!!, mIsSpeak!!,mCorrectAnswer!!)
    }
}
