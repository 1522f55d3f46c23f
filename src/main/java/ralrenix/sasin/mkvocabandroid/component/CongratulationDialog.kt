/*
 * Dialog fragment that shows completion, pace, quiz and revision values and tells its host
 * activity when it is closed. The data arrives as a parcelable argument through newInstance or the
 * Builder. On first creation onCreate reads it from the arguments, after recreation it reads it
 * from the saved state, and onSaveInstanceState writes it back. Views are inflated and filled in
 * onCreateView, which relies on onCreate having already loaded the data.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.model.response.CongratulationResponse

class CongratulationDialog : DialogFragment() {
    companion object {
        private const val ARG_CONGRATS = "ARG_CONGRATS"
        fun newInstance(congratsData: CongratulationResponse.Data): CongratulationDialog {
            return CongratulationDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CONGRATS, congratsData)
                }
            }
        }
    }


    private lateinit var mView: View
    /**
     * Replaced in onCreate, and it becomes null if the bundle lacks the key. In that case
     * displayPoint sets no text.
     */
    private var congratulation: CongratulationResponse.Data? = CongratulationResponse.Data()

    interface OnCompleteDialog {
        fun onFinish()
    }

    open class Builder {
        private var mCongrats: CongratulationResponse.Data? = null
        fun congratsPoint(congrats: CongratulationResponse.Data) = apply { mCongrats = congrats }
        /**
         * Throws if congratsPoint was not called first, because mCongrats is forced non-null.
         */
        fun builder(): CongratulationDialog = CongratulationDialog.newInstance(mCongrats!!)
    }

    var callback: OnCompleteDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement OnCompleteDialog, or this cast throws when the dialog
        // is created.
        callback = getActivity() as OnCompleteDialog
        // After recreation the saved state is used, because it holds what onSaveInstanceState
        // stored. Both helpers read the same key.
        if (savedInstanceState == null) onRestoreInstanceState(this.arguments)
        else onReStoreNonInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ARG_CONGRATS, congratulation)
    }
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState:
                              Bundle?): View? {
        mView = inflater.inflate(R.layout.custom_dialog_congratulation,
                container, false)
        // Clears the default dialog window background so that only the inflated layout is drawn.
        getDialog()?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        init()
        return mView
    }


    private fun init() {
        mView.findViewById<Button>(R.id.buttonClose).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (callback != null) {
                    callback!!.onFinish()
                }
                // The dialog is dismissed whether or not a callback is set, and only after
                // onFinish, so the host is notified first.
                dismiss();
            }
        })
        displayPoint()
    }

    @SuppressLint("SetTextI18n")
    private fun displayPoint() {
        // When the data is null nothing is set, and the texts from the layout remain.
        congratulation?.let { congratulation ->
            mView.findViewById<TextView>(R.id.textCompletionValue).apply {
                this.text = congratulation.completion
            }

            mView.findViewById<TextView>(R.id.textPaceValue).apply {
                this.text = congratulation.pace
            }

            mView.findViewById<TextView>(R.id.textQuizValue).apply {
                this.text = congratulation.quiz
            }

            mView.findViewById<TextView>(R.id.textRevisionValue).apply {
                this.text = congratulation.revision
            }
        }
    }

    private fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        this.congratulation = savedInstanceState?.getParcelable(ARG_CONGRATS)
    }

    private fun onReStoreNonInstanceState(bundle: Bundle?) {
        this.congratulation = bundle?.getParcelable(ARG_CONGRATS)
    }
}
