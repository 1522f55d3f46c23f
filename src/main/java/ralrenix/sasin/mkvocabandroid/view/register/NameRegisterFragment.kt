/*
 * Collects the first and last name for the first registration step. The fragment is its own
 * TextWatcher on both name fields, and after every edit afterTextChanged enables Next only while
 * both fields hold non-blank text. Next passes both names to the host through completeName, then
 * reports the finished step with completeState. Passing the names first means the activity's view
 * model already holds them when the activity swaps to the username page. init needs the view from
 * onCreateView and the listener set in onActivityCreated, which is why it is called from there.
 */
package ralrenix.sasin.mkvocabandroid.view.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState
import ralrenix.sasin.mkvocabandroid.viewinterface.RegisterStateListener

class NameRegisterFragment : Fragment(), TextWatcher {

	private lateinit var mView: View
	/**
	 * Set in onActivityCreated before init wires the buttons; calls use ?. so a missing listener
	 * is simply skipped.
	 */
	private var callback: RegisterStateListener? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		mView = inflater.inflate(R.layout.fragment_name_register, container, false)
		return mView
	}

	private fun init() {
		// One watcher serves both fields; only afterTextChanged does any work, and it rechecks
		// both fields whichever one changed.
		mView.findViewById<EditText>(R.id.editTextFirstName).addTextChangedListener(this)
		mView.findViewById<EditText>(R.id.editTextLastName).addTextChangedListener(this)
		mView.findViewById<Button>(R.id.buttonBack).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
		mView.findViewById<Button>(R.id.buttonNext).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()

		mView.findViewById<Button>(R.id.buttonBack).setOnClickListener {
			requireActivity().onBackPressed()
		}

		mView.findViewById<Button>(R.id.buttonNext).setOnClickListener {
			toNextState()
		}

		// Initial check so Next starts disabled while both fields are empty, before any text event
		// has fired.
		updateEnableButton()
	}

	private fun updateEnableButton() {
		mView.findViewById<Button>(R.id.buttonNext).isEnabled = inputFilled()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Throws ClassCastException if the host activity does not implement RegisterStateListener.
		callback = requireActivity() as RegisterStateListener
		init()

	}

	private fun toNextState(){
		callback?.completeName(firstName(), lastName())
		callback?.completeState(RegisterState.FIRST_NAME_LAST_NAME_STATE)
	}

	/**
	 * Read fresh from the field on each call with no trimming, so surrounding spaces reach
	 * completeName exactly as typed.
	 */
	private fun firstName(): String = mView.findViewById<EditText>(R.id.editTextFirstName).text.toString()
	private fun lastName(): String = mView.findViewById<EditText>(R.id.editTextLastName).text.toString()

	override fun afterTextChanged(s: Editable?) {
		updateEnableButton()
	}

	/**
	 * Blank means empty or whitespace only: "  " in either field keeps Next disabled, while " Ann"
	 * and "Lee" enable it.
	 */
	private fun inputFilled(): Boolean {
		if(firstName().isBlank() || lastName().isBlank()){
			return false
		}
		return true
	}

	/**
	 * Required by TextWatcher; intentionally empty because only afterTextChanged matters here.
	 */
	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

	companion object {
		fun newInstance(): NameRegisterFragment {
			return NameRegisterFragment()
		}
	}

}
