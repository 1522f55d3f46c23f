/*
 * Shows a score passed in at creation and a button that ends the screen. newInstance stores the
 * score in the arguments bundle, and onCreateView reads it through setupView once the view is
 * inflated. A blank score hides both the score text and its label. A missing argument leaves both
 * views as the layout defines them.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.score_fragment.view.*
import ralrenix.sasin.mkvocabandroid.R

class ScoreFragment : Fragment() {

    companion object {
        private const val ARGS_SCORE = "ARGS_SCORE"
        fun newInstance(score: String): ScoreFragment {
            return ScoreFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_SCORE, score)
                }
            }
        }
    }

    private lateinit var mView: View
    private lateinit var viewModel: ScoreViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.score_fragment, container, false)
        setupView()
        return mView
    }

    private fun setupView() {
        // The safe call skips the whole check when there are no arguments or no stored score.
        arguments?.getString(ARGS_SCORE)?.let { score ->
            if(score.isNotBlank()){
                mView.textScore.text = score
            }else{
                mView.textScore.visibility = View.GONE
                mView.textYourScore.visibility = View.GONE
            }
        }
        mView.buttonSubmit.setOnClickListener {
            // finish closes the whole host activity, not only this fragment.
            requireActivity().finish()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ScoreViewModel::class.java)
    }

}
