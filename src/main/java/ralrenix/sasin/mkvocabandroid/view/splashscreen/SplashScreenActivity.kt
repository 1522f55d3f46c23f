/*
 * Shows a splash screen that moves on only after both a two-second timer and the view model's user
 * check have finished, then opens the main screen for a validated user or the login screen
 * otherwise. onCreate starts the timer, onStart asks the view model for its instance and remote
 * checks, and onResume attaches observers and restarts an unfinished timer. The remote app status
 * can first show a notice, maintenance or update dialog, and the user check is asked for only once
 * that status allows it. The timer's onFinish and the user-state observer share isValidated, so
 * whichever runs second navigates.
 */
package ralrenix.sasin.mkvocabandroid.view.splashscreen

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.RemoteAvailableStatus
import ralrenix.sasin.mkvocabandroid.extention.toMkVocabInPlayStore
import ralrenix.sasin.mkvocabandroid.model.RemoteAppValidateModel
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Obtained once in onCreate and handed to the view model on every onStart.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig

    private lateinit var viewModel: SplashScreenViewModel

    // Set by whichever finishes first, the splash timer or the user check; the second one moves on
    private var isValidated: Boolean = false

    private lateinit var timerSplash: CountDownTimer

    /**
     * Last result of the user check, kept for the case where the check arrives before the timer
     * ends and onFinish must navigate later.
     */
    private var userValidated: Boolean = false

    // Whether the splash timer has run out. Until it has, a timer that onPause cancelled starts
    // over on resume.
    private var timerFinished: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        remoteConfig = FirebaseRemoteConfig.getInstance()
        initTimer()
    }

    private fun initTimer() {
        timerFinished = false
        // A 2000 ms countdown with 1000 ms ticks that only log. For example, if the user check
        // arrives at 0.5 s, its observer sets isValidated, and at 2 s onFinish sees it and
        // navigates with userValidated.
        timerSplash = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                timerFinished = true
                if (isValidated) {
                    toNextActivity(userValidated)
                } else isValidated = true
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.d(javaClass.simpleName, "countdown splash screen: $millisUntilFinished")
            }
        }
        timerSplash.start()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen from the background asks for the
        // instance and remote checks again.
        viewModel = ViewModelProviders.of(this).get(SplashScreenViewModel::class.java)
        viewModel.validateInstanceId()
        viewModel.accessValidation(remoteConfig)
    }

    override fun onResume() {
        super.onResume()
        subscribe()
        // Cancelling and starting again resets the countdown to the full 2000 ms, so the first
        // resume after onCreate restarts the wait from that point.
        if (!timerFinished) {
            timerSplash.cancel()
            timerSplash.start()
        }
    }

    override fun onPause() {
        // A cancelled timer never calls onFinish; onResume starts it again.
        timerSplash.cancel()
        super.onPause()
    }

    /**
     * The default text is what the status-text observer shows when the view model reports an
     * error.
     */
    private fun displayErrorMessage(message: String = "server error, please try again later.") {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        // Retry asks for the user check again, and the splash again waits for both it and a new
        // timer.
        builder.setPositiveButton("Retry") { dialog, _ ->
            isValidated = false
            initTimer()
            viewModel.checkUserStatus()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.exit)) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.show()
    }

    private fun subscribe() {

        val appReadyObserver = Observer<RemoteAppValidateModel> {
            // A null model (no remote value) asks for nothing, so the user check goes on.
            if (it == null) return@Observer viewModel.checkUserStatus()
            // Only a version at or above the remote minimum reaches the status checks; a lower one
            // goes to the update dialogs instead.
            if (viewModel.isNotLowerThanMinimumVersion(it.version?.minimum_version.toString())) {
                // Any other status, including a null one, matches the empty branch, so no user
                // check is asked for from here.
                when (it.status?.getRemoteStatus()) {
                    RemoteAvailableStatus.AVAILABLE -> {
                        viewModel.checkUserStatus()
                    }
                    RemoteAvailableStatus.WARNING_NOTIFY -> {
                        // The user check waits until the notice is acknowledged.
                        displayNotifyMessage(it?.status?.message.toString())
                    }
                    RemoteAvailableStatus.MAINTENANCE -> {
                        // Maintenance offers only an exit, so the user check is never asked for.
                        displayMaintenance(it?.status?.message.toString())
                    }
                    else -> {}
                }
            } else {
                // A null force_update counts as false and leads to the optional update dialog.
                if (it?.version?.force_update == true) {
                    displayForceUpdateDialog()
                } else displayHasNewUpdateDialog(it.version?.minimum_version.toString())
            }
        }

        val userStateObserver = Observer<Boolean> {
            // If the timer already finished, this result is used directly; otherwise it is stored
            // for onFinish to use.
            if (isValidated) toNextActivity(it)
            else isValidated = true
            userValidated = it
        }

        val statusTextObserver = Observer<String> {
            // The view model signals failure with the text ERROR, surrounding spaces ignored,
            // rather than with a message to display.
            if (it.trim() != "ERROR") {
                findViewById<TextView>(R.id.statusText).text = it
            } else displayErrorMessage()

        }


        // Observers are added on the first resume only. They stay for the activity's life, and
        // a later resume would hand them the values they already had again.
        if (viewModel.userState().hasObservers()) return
        viewModel.userState().observe(this, userStateObserver)
        viewModel.appStatus().observe(this, appReadyObserver)
        viewModel.statusTextResult().observe(this, statusTextObserver)
    }

    private fun displayNotifyMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.notify))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.got_it)) { dialog, _ ->
            viewModel.checkUserStatus()
            dialog.dismiss()
        }
        builder.show()
    }

    private fun displayMaintenance(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.maintenance))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.exit)) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        builder.show()
    }

    private fun displayForceUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.update))
        builder.setMessage(getString(R.string.update_desc_dialog))
        builder.setPositiveButton(getString(R.string.update)) { dialog, _ ->
            toMkVocabInPlayStore()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.exit)) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.show()
    }

    private fun displayHasNewUpdateDialog(version: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.suggest_update_title_dialog, version))
        builder.setMessage(getString(R.string.suggest_update_desc_dialog))
        builder.setPositiveButton(getString(R.string.update)) { dialog, _ ->
            dialog.dismiss()
            toMkVocabInPlayStore()
        }
        builder.setNegativeButton(getString(R.string.later)) { dialog, _ ->
            dialog.dismiss()
            viewModel.checkUserStatus()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * True opens MainActivity and false opens LoginActivity; finish removes the splash so Back
     * does not return to it.
     */
    private fun toNextActivity(isValidate: Boolean) {
        val intent = when (isValidate) {
            true -> Intent(this, MainActivity::class.java)
            false -> Intent(this, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
