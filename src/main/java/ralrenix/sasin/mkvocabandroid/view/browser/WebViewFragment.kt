/*
 * Shows one web page in a WebView, with the address passed in through the arguments bundle built
 * by newInstance. onCreateView inflates the layout, wires the toolbar's close button, applies
 * settings and a long-press handler to the WebView, and then reads the address and loads it. The
 * helpers all find their views through mView, so they may only run after it is assigned in
 * onCreateView. A WebViewViewModel is fetched once the host activity is created.
 */
package ralrenix.sasin.mkvocabandroid.view.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import ralrenix.sasin.mkvocabandroid.R

class WebViewFragment : Fragment() {

    private lateinit var viewModel: WebViewViewModel
    /**
     * Holds the inflated layout; reading it before onCreateView assigns it throws, since it is
     * lateinit.
     */
    private lateinit var mView: View

    private var url: String? = ""

    companion object {
        private const val ARG_URL = "ARG_URL"

        fun newInstance(url: String): WebViewFragment {
            val bundle = Bundle().apply {
                putString(ARG_URL, url)
            }

            return WebViewFragment().apply { arguments = bundle }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_web_view, container, false)
        initToolbar()
        settingWebView()
        setupWebView()

        url = arguments?.getString(ARG_URL)
        loadUrl(url.toString())

        return mView
    }

    private fun settingWebView() {
        mView.findViewById<WebView>(R.id.contentWebView).apply {

            settings.apply {
                // Network images are fetched and drawn as the page loads, with no separate step to
                // show them.
                blockNetworkImage = false
                loadsImagesAutomatically = true

                defaultFontSize = 14

                // Pages get no local file access.
                allowFileAccess = false

                setGeolocationEnabled(false)

                // The WebView does not take focus on its own when a page loads.
                setNeedInitialFocus(false)
            }
        }
    }

    private fun setupWebView() {
        mView.findViewById<WebView>(R.id.contentWebView).apply {

            isHapticFeedbackEnabled = false

            // Swallow long presses so no context menu or text selection appears
            setOnLongClickListener {
                return@setOnLongClickListener true
            }

            // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app.
            webViewClient = object : WebViewClient() {

            }
        }
    }

    private fun loadUrl(url: String) {
        // A blank address, including an empty one, loads nothing and leaves the WebView empty.
        if (url.isBlank()) return
        mView.findViewById<WebView>(R.id.contentWebView).loadUrl(url)
    }

    private fun initToolbar() {
        mView.findViewById<Toolbar>(R.id.browserToolbar).setNavigationIcon(R.drawable.ic_close_black)
        mView.findViewById<Toolbar>(R.id.browserToolbar).setNavigationOnClickListener {
            // The close button finishes the whole host activity, not just this fragment.
            requireActivity().finish()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WebViewViewModel::class.java)
    }

}
