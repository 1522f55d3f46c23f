/*
 * Shows the login screen: it inflates the layout, styles the app title, sets a time-of-day
 * greeting and a random quote, and wires the login, register and forgot-password controls. A login
 * click passes trimmed credentials to LoginViewModel and shows a loading indicator. The fragment
 * observes the view model's Boolean result. On true it records the login, opens MainActivity and
 * finishes the host; on false it hides loading and shows an error dialog. The view model is
 * obtained in onActivityCreated, after the listeners are set, so the login listener relies on
 * clicks arriving after that call.
 */
package ralrenix.sasin.mkvocabandroid.view.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.joda.time.LocalDateTime
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.displayErrorDialog
import ralrenix.sasin.mkvocabandroid.extention.getColorRes
import ralrenix.sasin.mkvocabandroid.extention.hideLoading
import ralrenix.sasin.mkvocabandroid.extention.setTextGradient
import ralrenix.sasin.mkvocabandroid.extention.showLoading
import ralrenix.sasin.mkvocabandroid.view.browser.WebViewActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.register.RegisterActivity

class LoginFragment : Fragment() {
    /**
     * Root view inflated in onCreateView; every lookup in init and in the listeners reads from it,
     * so init must run after inflation.
     */
    private lateinit var mView: View
    /**
     * Assigned in onActivityCreated, which runs after onCreateView, so the login listener can
     * reference it only because clicks come later.
     */
    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_login, container, false)
        init()
        return mView
    }

    private fun init() {
        mView.findViewById<TextView>(R.id.textAppName)
            .setTextGradient(Color.parseColor(requireContext().getColorRes(R.color.colorStartGradient)),
                Color.parseColor(requireContext().getColorRes(R.color.colorEndGradient)))
        mView.findViewById<TextView>(R.id.textAppName).text = getString(R.string.android_app_name)
        setupRegisterView()
        setEvent()
    }

    private fun setEvent() {
        mView.findViewById<Button>(R.id.buttonLogin).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            // Both fields are trimmed, so surrounding spaces never reach the request.
            viewModel.login(mView.findViewById<EditText>(R.id.editTextUsername).text.toString().trim(), mView.findViewById<EditText>(R.id.editTextPassword).text.toString().trim())
            // The cast assumes the host is an AppCompatActivity; the loading indicator is skipped
            // when that activity is already finishing.
            if (!(context as AppCompatActivity).isFinishing) showLoading()
        }

        mView.findViewById<TextView>(R.id.forgotPasswordButton).setOnClickListener {
            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            // WebViewActivity reads the page address from this extra key.
            intent.putExtra(ExtraConstants.EXTRA_URL.key, forgotPasswordUrl())
            requireActivity().startActivity(intent)
        }

        mView.findViewById<TextView>(R.id.textSignIn).text = getGreetingText()
        mView.findViewById<TextView>(R.id.textSignInDesc).text = getGreetingDescription()
    }

    private fun getGreetingText(): String {
        val date = LocalDateTime.now()
        val currentHour = date.hourOfDay
        Log.d(javaClass.simpleName.toString(), "Hour $currentHour")
        // Ranges are inclusive: hour 9 gives morning, 14 afternoon, 20 evening, and hours 0 to 5,
        // say 3, fall through to the default.
        return if (currentHour in 6..11) "Good Morning!!"
        else if (currentHour in 12..17) "Good Afternoon!!"
        else if (currentHour in 18..23) "Good Evening!!"
        else "Hello there!!"
    }

    private fun getGreetingDescription(): String {
        // random picks uniformly from 1 to 5 inclusive; the value 5 is served by the else branch.
        val randomMotivate = (1..5).random()
        return when (randomMotivate) {
            1 -> "Don’t count the days, make the days count."
            2 -> "You can’t start the next chapter of your life if you keep re-reading the last one."
            3 -> "A lesson learnt, is a deed well done. Make sure you learn something new every day."
            4 -> "Every day is a good day. There is something to learn, care and celebrate."
            else -> "Your imagination is your preview of life’s coming attractions."
        }
    }

    private fun setupRegisterView() {
        mView.findViewById<TextView>(R.id.textViewRegister).setOnClickListener {
            toRegister()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the instance is kept across configuration changes and reused
        // by later calls.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        subscribe()
    }

    private fun subscribe() {
        // With the fragment as lifecycle owner, results are delivered only while it is started;
        // both branches hide the loading indicator first.
        viewModel.getLoggedInAuthorize().observe(this, Observer { isLoggedIn ->
            if (isLoggedIn) {
                hideLoading()
                toMainActivity()
                // Finishing the host removes the login screen, so back from MainActivity does not
                // return to it.
                requireActivity().finish()
            } else {
                hideLoading()
                displayErrorDialog()
            }
        })
    }

    private fun toMainActivity() {
        // Persists the logged-in flag before MainActivity starts.
        viewModel.setLogin()
        requireContext().run {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun toRegister() {
        requireContext().run {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun forgotPasswordUrl(): String {
        return "https://vocab.example/administrator/forgot-password"
    }

    companion object {
        fun newInstance() = LoginFragment()
    }
}
