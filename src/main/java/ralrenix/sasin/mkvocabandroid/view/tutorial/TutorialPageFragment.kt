/*
 * Shows one tutorial page. newInstance puts an image string into the argument bundle, onCreate
 * reads it back into param1, and onCreateView inflates the page layout and has Glide load that
 * string, parsed as a Uri, into its image view.
 */
package ralrenix.sasin.mkvocabandroid.view.tutorial

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R

internal const val ARG_PARAM1 = "param1"

class TutorialPageFragment : Fragment() {

    private var param1: String? = null
    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial_page, container, false)
        // mView has to be set before init runs, because init looks up the image view through it.
        mView = view
        init()
        return mView
    }

    private fun init() {
        GlideApp.with(this).load(Uri.parse(param1)).into(mView.findViewById<ImageView>(R.id.imageTutorial))
    }

    companion object {
        @JvmStatic
        fun newInstance(textImage: String) =
            TutorialPageFragment().apply {
                // The value goes through arguments rather than a constructor so it is kept when
                // the system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, textImage)
                }
            }
    }
}
