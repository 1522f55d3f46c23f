/*
 * Hosts a two-step registration: a name page, then a username and password page, swapped into the
 * container with the step label above them. As RegisterStateListener it receives each fragment's
 * data through completeName or completeUser and forwards it to RegisterViewModel. completeState
 * advances registerState and rebuilds the page through setupState. After the second step it
 * observes the view model's register result: success opens MainActivity and marks the user logged
 * in, and anything else shows an error dialog. Back pops the fragment stack, and the close button
 * asks for confirmation before leaving.
 */
package ralrenix.sasin.mkvocabandroid.view.register

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.io.File
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState
import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState.FIRST_NAME_LAST_NAME_STATE
import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState.USERNAME_PASSWORD_STATE
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.displayErrorDialog
import ralrenix.sasin.mkvocabandroid.extention.hideLoading
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentWithAnimation
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.extention.showLoading
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.viewinterface.RegisterStateListener

class RegisterActivity : AppCompatActivity(), RegisterStateListener {

	private lateinit var viewModel: RegisterViewModel

	/**
	 * Current step; it decides which fragment setupState shows and which label updatePage writes,
	 * starting on the name step.
	 */
	private var registerState: RegisterState = RegisterState.FIRST_NAME_LAST_NAME_STATE

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_register)
		setStatusBarColor(getColorCompat(android.R.color.transparent))

		viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)

		// init asks the view model for a guest token before the first page is shown.
		init()
		setupState()
	}

	override fun completeName(name: String, lName: String) {
		viewModel.infoFromNameState(name, lName)
	}

	override fun completeUser(imagePath: File?, username: String, password: String, email: String) {
		// The loading indicator started here is hidden only inside the register-result observer
		// attached in completeState.
		showLoading()
		viewModel.infoFromCreateUserState(imagePath, username, password, email)
	}

	/**
	 * Name step to username step rebuilds the page; finishing the username step attaches the
	 * result observer instead of changing pages.
	 */
	override fun completeState(state: RegisterState) {
		when (state) {
			FIRST_NAME_LAST_NAME_STATE -> {
				registerState = USERNAME_PASSWORD_STATE
				setupState()
			}
			USERNAME_PASSWORD_STATE -> {
				// The hasObservers guard keeps a single observer attached even if this step is
				// reported again, so the result is not handled twice; the observer is tied to this
				// activity's lifecycle.
				if (!viewModel.isRegisterSuccess().hasObservers()) viewModel.isRegisterSuccess().observe(this, Observer {
					hideLoading()
					// Any value other than true, including null, shows the error dialog.
					when (it) {
						true -> {
							toMainActivity()
							SharedPreferences.isLoggedIn = true
							finish()
						}

						else -> displayErrorDialog()
					}
				})
			}

			else -> null
		}
	}

	private fun setupState() {
		when (registerState) {
			// A new fragment instance is created on every call, so any earlier input on that page
			// is not carried over.
			FIRST_NAME_LAST_NAME_STATE -> replaceFragmentWithAnimation(R.id.container, NameRegisterFragment.newInstance())
			USERNAME_PASSWORD_STATE -> replaceFragmentWithAnimation(R.id.container, UserRegisterFragment.newInstance())
			else -> null
		}
		updatePage()
	}


	override fun onBackPressed() {
		// A count of 2 pops to 1 and the label returns to the name step; a count of 1 or 0
		// finishes the activity.
		if (supportFragmentManager.backStackEntryCount > 1) {
			Log.d(
				javaClass.simpleName,
				"back stack count: ${supportFragmentManager.backStackEntryCount}"
			)
			supportFragmentManager.popBackStack()
			// Reset to the name step whatever page was popped, so the next completeState from the
			// name fragment advances again.
			registerState = FIRST_NAME_LAST_NAME_STATE
			updatePage()
		} else {
			finish()
		}
	}

	private fun toMainActivity() {
		val intent = Intent(this, MainActivity::class.java)
		startActivity(intent)
		finish()
	}

	private fun init() {
		viewModel.executeGuestToken()
		findViewById<ImageButton>(R.id.buttonCloseRegister).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()

		findViewById<ImageButton>(R.id.buttonCloseRegister).setOnClickListener {
			// Confirmation dialog: the positive button finishes registration, and the negative
			// button only closes the dialog.
			val deleteDialog = AlertDialog.Builder(this)
			deleteDialog.setTitle("Exit?")
			deleteDialog.setMessage("Do you want to cancel register?")
			deleteDialog.setPositiveButton(R.string.exit, DialogInterface.OnClickListener { dialogInterface, i ->
				finish()
				dialogInterface.dismiss()
			})
			deleteDialog.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialogInterface, i ->
				dialogInterface.dismiss()
			})
			deleteDialog.show()
		}

	}

	private fun updatePage() {
		// The label text comes from the enum's page property for the current step.
		findViewById<TextView>(R.id.textRegisterState).text = registerState.page
	}

}
