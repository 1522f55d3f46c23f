/*
 * Is a play/pause checkbox view that speaks a stored text through TTSProvider. play only stores
 * the text. Checking the box speaks it and calls onClickPlay, while unchecking it calls quit on
 * the provider and then onClickPause. When an utterance finishes or fails, the provider's progress
 * listener calls pause, which unchecks the box on the UI thread. Unchecking fires the same
 * checkbox listener, so a finished utterance also ends in quit and onClickPause.
 */
package ralrenix.sasin.mkvocabandroid.component.tts

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ralrenix.sasin.mkvocabandroid.R

class TTSPlayCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var ttsProvider: TTSProvider

    private var mText:String = ""

    private var callback: TTSPlayListener?=null

    init {
        LayoutInflater.from(context).inflate(R.layout.tts_layout, this, true)
        // This provider uses the view's own context; setupContext can replace it with one built on
        // another context.
        ttsProvider = TTSProvider(context, object: UtteranceProgressListener() {
            override fun onDone(utteranceId: String?) {
                // Progress callbacks can arrive off the main thread, so pause hands the checkbox
                // change to the UI thread.
                pause(context)
            }
            override fun onError(utteranceId: String?) {
                pause(context)
            }

            override fun onStart(utteranceId: String?) {
            }
        })

        // Changing isChecked in code, as pause does, runs this listener just as a user tap does.
        findViewById<CheckBox>(R.id.playButton)
            .setOnCheckedChangeListener { btn, isCheck ->
                if(isCheck){
                    mText?.let {
                        // The second argument is the utterance id, which is empty here.
                        ttsProvider.speak(it, "")
                    }
                    callback?.onClickPlay()
                }else {
                    ttsProvider.quit()
                    callback?.onClickPause()
                }
            }
    }

    /**
     * Only stores the text; speech starts when the box is next checked.
     */
    fun play(text: String){
        mText = text
    }

    /**
     * Replaces the provider made in init. After this, pause receives mContext, so unchecking
     * depends on that context's type.
     */
    fun setupContext(mContext: Context){
        ttsProvider = TTSProvider(mContext, object : UtteranceProgressListener() {
            override fun onError(utteranceId: String?) {
                pause(mContext)
            }
            override fun onDone(utteranceId: String?) {
                pause(mContext)
            }

            override fun onStart(utteranceId: String?) {

            }
        })
    }

    fun setListener(listener: TTSPlayListener){
        callback = listener
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The desired size is the minimum size plus padding on both sides.
        val desiredWidth = this.suggestedMinimumWidth + this.paddingLeft + this.paddingRight

        val desiredHeight = this.suggestedMinimumHeight + this.paddingTop + this.paddingBottom

        setMeasuredDimension(measureDimension(desiredWidth, widthMeasureSpec), measureDimension(desiredHeight, heightMeasureSpec))
    }

    /**
     * EXACTLY takes the given size, AT_MOST takes the smaller of the two, and any other mode takes
     * the desired size. With a desired size of 120, AT_MOST 300 gives 120, and EXACTLY 80 gives 80
     * and logs the warning.
     */
    private fun measureDimension(desiredSize: Int, measureSpec: Int): Int {
        var result: Int

        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(desiredSize, specSize)
        } else {
            result = desiredSize
        }

        if (result < desiredSize) {
            Log.e("ChartView", "The view is too small, the content might get cut")
        }
        return result
    }

    /**
     * Unchecks the play box through the host's runOnUiThread. It does nothing unless the context
     * matches one of the two branches.
     */
    private fun pause(context: Context){
        Log.d(this::class.java.simpleName.toString(), "CONTEXT: $context")
        when(context){
            is Fragment ->
                context.activity!!.runOnUiThread(object: Runnable {
                override fun run() {
                    val box = findViewById<CheckBox>(R.id.playButton)
                    box.isChecked = false
                }
            })
            is AppCompatActivity ->
                context.runOnUiThread(object: Runnable {
                override fun run() {
                    val box = findViewById<CheckBox>(R.id.playButton)
                    box.isChecked = false
                }
            })
        }
    }
}
