/*
 * Shows a QR image in a dialog that can only be closed by its button. newInstance, or the Builder
 * that calls it, stores the image URL in the fragment arguments. onCreateView reads the URL back,
 * makes the dialog background transparent, blocks cancelling, wires the close button and loads the
 * image with Glide.
 */
package ralrenix.sasin.mkvocabandroid.view.profile

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R

class DisplayQrFragmentDialog : DialogFragment() {

    companion object {
        private const val ARG_QR_URL = "ARG_QR_URL"

        /**
         * Keeping the URL in the arguments Bundle lets the system restore it when it recreates the
         * fragment.
         */
        fun newInstance(url: String): DisplayQrFragmentDialog {
            val fragment = DisplayQrFragmentDialog()
            val bundle = Bundle().apply {
                putString(ARG_QR_URL, url)
            }
            fragment.arguments = bundle

            return fragment
        }
    }


    private lateinit var mView: View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_display_qr, container, false)

        //disable dialog outer background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //disable canceling the dialog
        dialog?.setCancelable(false)

        val url = arguments?.getString(ARG_QR_URL)
        Log.d("qr", "=========> $url")

        // Because cancelling is off, this button is the only way to dismiss the dialog.
        setupButton(mView)

        // With no URL in the arguments, the image view stays empty.
        url?.let {
            setupQr(it, mView)
        }

        return mView
    }

    private fun setupButton(view: View) {
        view.findViewById<Button>(R.id.btn_close).setOnClickListener {
            dialog?.dismiss()
        }
    }

    private fun setupQr(qrUrl: String, view: View) {

        val qrImageView = view.findViewById<ImageView>(R.id.imageQr)

        // The Glide request is tied to this fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        GlideApp.with(this)
                .asBitmap()
                .load(Uri.parse(qrUrl))
                .into(qrImageView)
    }

    /**
     * qr starts as an empty string, so calling builder() without withUrl passes that value to
     * newInstance.
     */
    open class Builder {

        var qr = ""

        fun withUrl(url: String): Builder {
            qr = url
            return this
        }

        fun builder(): DisplayQrFragmentDialog {
            return newInstance(qr)
        }
    }
}
