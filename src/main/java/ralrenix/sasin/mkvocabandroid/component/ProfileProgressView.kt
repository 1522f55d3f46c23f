package ralrenix.sasin.mkvocabandroid.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ProfileProgress
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel

/**
 * A titled score bar (0 to 100) with the score's latest details listed under it. The profile's
 * five score views take their title from their id; the lesson-score bars only use setProgress.
 */
class ProfileProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val detailAdapter = DetailAdapter(mutableListOf())

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_profile_progress, this, true)
        findViewById<RecyclerView>(R.id.progressDetailRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = detailAdapter
        }
    }

    fun setupDetail(detail: ScoreDetailResponseModel.Data) {
        val title = when (id) {
            R.id.completionProgress -> ProfileProgress.COMPLETION
            R.id.paceProgress -> ProfileProgress.PACE
            R.id.quizProgress -> ProfileProgress.QUIZ
            R.id.revisionProgress -> ProfileProgress.REVISION
            R.id.testProgress -> ProfileProgress.TEST
            else -> null
        }
        findViewById<TextView>(R.id.progressTitle).text = title?.title ?: ""
        val value = detail.completion ?: 0.0
        findViewById<TextView>(R.id.progressValue).text = "${value.toInt()}%"
        animateTo(value.toFloat())
        detailAdapter.updateDetail(detail.last ?: listOf())
    }

    /**
     * Shows current out of max as a share of the bar, e.g. 3 and 10 fill 30%.
     */
    fun setProgress(current: Double, max: Double) {
        animateTo((current / max * 100).toFloat())
    }

    /**
     * The end value is set first, so the bar is right even where the animation never runs.
     */
    private fun animateTo(to: Float) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val from = progressBar.progress.toFloat()
        progressBar.progress = to.toInt()
        progressBar.startAnimation(ProgressBarAnimation(progressBar, from, to).apply { duration = 1000 })
    }
}
