/*
 * Shows the class registration screen for a school described by a scanned ScanQrResponse.
 * newInstance puts that response into the fragment arguments, and onActivityCreated reads it back
 * into schoolInfo. onActivityCreated also gets the view model and the host activity as
 * RegisterStateListener, then calls init. init needs the view inflated in onCreateView; it writes
 * the school and sub-class name into the heading and sends the back button to the activity's back
 * handling.
 */
package ralrenix.sasin.mkvocabandroid.view.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse
import ralrenix.sasin.mkvocabandroid.viewinterface.RegisterStateListener

class ClassRegisterFragment : Fragment() {

	/**
	 * Set in onCreateView; init reads it, so init can only run after the view exists.
	 */
	private lateinit var mView: View
	private lateinit var viewModel: RegisterViewModel
	private var callback: RegisterStateListener? = null
	/**
	 * Stays null when the arguments carry no school info; the heading template then prints "null"
	 * on both lines.
	 */
	private var schoolInfo: ScanQrResponse? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		mView = inflater.inflate(R.layout.fragment_class_register, container, false)
		return mView
	}

	@SuppressLint("SetTextI18n")
	private fun init() {
		// Sound effects follow the stored preference as read when init runs; later changes to the
		// setting don't reach these buttons.
		mView.findViewById<Button>(R.id.buttonNext).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
		mView.findViewById<Button>(R.id.buttonBack).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
		mView.findViewById<TextView>(R.id.textClassRegister).text = "${schoolInfo?.school_name}\n${schoolInfo?.sub_class_name}"


		mView.findViewById<Button>(R.id.buttonNext).setOnClickListener {

		}

		mView.findViewById<Button>(R.id.buttonBack).setOnClickListener {
			// Goes through the host's back handling, which in RegisterActivity pops the fragment
			// back stack or finishes the activity.
			requireActivity().onBackPressed()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
		// Throws ClassCastException if the host activity does not implement RegisterStateListener.
		callback = requireActivity() as RegisterStateListener

		val qr = arguments?.getParcelable<ScanQrResponse>(ExtraConstants.EXTRA_SCHOOL_INFO.key)
		qr?.apply{
			schoolInfo = this
		}

		// Runs last so schoolInfo is already filled when the heading text is built.
		init()
	}

	companion object {

		/**
		 * Stores qr in the fragment arguments under the same key that onActivityCreated reads, so
		 * the value survives fragment recreation.
		 */
		fun newInstance(qr: ScanQrResponse): ClassRegisterFragment {
			val fragment = ClassRegisterFragment()
			val bundle = Bundle()
			bundle.putParcelable(ExtraConstants.EXTRA_SCHOOL_INFO.key, qr)

			fragment.arguments = bundle
			return fragment
		}
	}

}
