/*
 * A dialog fragment that inflates custom_dialog_tutorial and reports skip and see button events to
 * the fragment that targets it. Instances come from newInstance, either directly or through
 * Builder.builder.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import ralrenix.sasin.mkvocabandroid.R

class TutorialDialog : DialogFragment() {
    open class Builder {
        fun builder(): TutorialDialog {
            return newInstance()
        }
    }

    private lateinit var mView: View
    var callback: OnTutorialEvent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The target fragment must be set and implement OnTutorialEvent before onCreate. A null
        // target or one of another type makes this cast throw.
        this.callback = targetFragment as TutorialDialog.OnTutorialEvent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.custom_dialog_tutorial, container, false)
        init()
        return mView
    }

    interface OnTutorialEvent {
        fun onButtonSkipClicked()
        fun onButtonSeeClicked()
    }

    private fun init() {
    }

    companion object {
        fun newInstance() = TutorialDialog()
    }
}
