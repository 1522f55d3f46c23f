/*
 * Runs one exercise session. prepareExercise picks the source by pattern: a lesson group, or a
 * book's revision set. Either stream feeds exerciseActive, which replaces the word list and posts
 * the first unlearned item. The list holds one inner list of exercises per word, and
 * currentExercise addresses an item by word index and exercise index. getNextExercise moves that
 * index on and posts the next item, or null at the end, while the position and total LiveData show
 * 1-based word numbers. sendResult and congratulations report back, and every subscription joins
 * one CompositeDisposable that onCleared clears.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.executeAllRevision
import ralrenix.sasin.mkvocabandroid.extention.executeCongratulation
import ralrenix.sasin.mkvocabandroid.extention.executeLessonGroup
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateLessonGroup
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs
import ralrenix.sasin.mkvocabandroid.model.response.CongratulationResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonGroupResponse

class ExerciseViewModel : ViewModel() {

    /**
     * Set by prepareExercise and checked by sendResult, so results are only reported in learn
     * mode.
     */
    private var pattern = ExercisePattern.PATTERN_LEARN
    /**
     * The outer list is indexed by word and each inner list by exercise for that word.
     */
    private val vocabList = mutableListOf<List<Vocabs.Vocab>>()
    private val vocabLiveData = MutableLiveData<VocabLearn>()
    /**
     * Marks the item on screen: word selects the outer list and exercise the inner one.
     */
    private var currentExercise = Vocabs.Index(exercise = 0, word = 0)
    private val vocabPositionInLesson = MutableLiveData<Int>()
    private val vocabTotal = MutableLiveData<Int>()
    private var congratulationData = MutableLiveData<CongratulationResponse.Data>()
    private val dispose = CompositeDisposable()

    fun prepareExercise(exercisePattern: ExercisePatternModel) {
        pattern = exercisePattern.pattern
        when (pattern) {
            ExercisePattern.PATTERN_LEARN -> {
                // Learn mode needs both lessonId and bookId; if either is null nothing is loaded.
                exercisePattern.lessonId?.let { lessonId ->
                    exercisePattern.bookId?.let { bookId -> getLearnExercise(bookId, lessonId) }
                }
            }
            ExercisePattern.PATTERN_REVIEW -> {
                exercisePattern.bookId?.let {
                    getRevisionExercise(bookId = it)
                }
            }
            ExercisePattern.PATTERN_TEST -> {
                TODO()
            }
        }
    }

    private fun getRevisionExercise(bookId: String) {
        executeAllRevision(bookId)
                .subscribeBy(onError = { it.printStackTrace() },
                        onNext = {
                            if (it.status) {
                                Log.d("${javaClass.simpleName}", "revision: $it")
                                // Revision responses take the same path as lesson responses, so
                                // both modes share one list and index.
                                exerciseActive(it)
                            }
                        })
                .addTo(dispose)
    }

    private fun getLearnExercise(lessonBookId: String, lessonGroupId: String) {
        executeLessonGroup(lessonBookId, lessonGroupId)
                .subscribeBy(
                        onComplete = { },
                        onError = {
                            android.util.Log.e("EXERCISE", it.message)
                            it.printStackTrace()
                        },
                        onNext = {
                            if (it.status) {
                                Log.d("${javaClass.simpleName}", "vocab: $it")
                                this.exerciseActive(it)
                            }
                        }).addTo(dispose)
    }

    fun congratulations(lessonBookId: String, lessonGroupId: String) {
        executeCongratulation(lessonBookId, lessonGroupId)
                .subscribeBy(
                        onError = { },
                        onNext = {
                            if (it.status) {
                                // Errors and false statuses are dropped, so observers only ever
                                // receive successful data.
                                congratulationData.postValue(it.data)
                            }
                        }
                )
                .addTo(dispose)
    }

    private fun exerciseActive(it: LessonGroupResponse) {
        // With null data or vocabs the previous list stays in place, but the counters are still
        // posted again below.
        it.data?.vocabs?.let {
            vocabList.clear()
            vocabList.addAll(it)
            vocabLiveData.postValue(getNewVocab())
        }
        updateExercise()
    }

    private fun updateExercise() {
        // The total counts words, not exercises, and the position is 1-based, so word index 0
        // shows as 1.
        vocabTotal.postValue(vocabList.size)
        vocabPositionInLesson.postValue(currentExercise.word + 1)
    }

    fun getTotalVocab(): LiveData<Int> = vocabTotal

    fun sendResult(lessonId: String, exerciseType: ExerciseType, isCorrect: Boolean?) {
        // With a null isCorrect, or outside learn mode, no request is made.
        if (pattern == ExercisePattern.PATTERN_LEARN && isCorrect != null) {
            executeUpdateLessonGroup(
                    lessonId, isCorrect, exerciseType.type
            ).subscribeBy(
                    onError = { Log.e("${javaClass.simpleName}", "${it.printStackTrace()}") },
                    onNext = {
                        Log.d("${javaClass.simpleName}", "send result ${it.status}")
                    }
            ).addTo(dispose)
        }
    }

    fun getNextExercise() {
        currentExercise.next(vocabList)?.let {
            // Example: an index of word 1, exercise 2 reads vocabList[1][2] and posts position 2.
            val nextVocab = vocabList[it.word][it.exercise]
            vocabPositionInLesson.postValue(it.word + 1)
            vocabLiveData.postValue(VocabLearn(nextVocab, it))
            currentExercise = Vocabs.Index(exercise = it.exercise, word = it.word)
        } ?: run {
            // When next returns null, currentExercise keeps its old value and observers receive
            // null.
            vocabLiveData.postValue(null)
        }
    }

    // Picks the first vocab not yet learned, falling back to the very first one.
    private fun getNewVocab(): VocabLearn? {
        for (vocIndex in vocabList.indices) {
            val vocabs = vocabList[vocIndex]
            for (exerIndex in vocabs.indices) {
                val exercise = vocabs[exerIndex]
                if (exercise.isLearned == false) {
                    // Stored before updateExercise so the posted position matches the found item.
                    currentExercise = Vocabs.Index(exercise = exerIndex, word = vocIndex)
                    updateExercise()
                    return VocabLearn(exercise, Vocabs.Index(exerIndex, vocIndex))
                }
            }
        }
        // With no word or no exercise there is nothing to show, and null ends the run.
        updateExercise()
        // Reached when no item has isLearned equal to false, which includes items whose flag is
        // null; the returned index is 0,0.
        return vocabList.firstOrNull()?.firstOrNull()?.let { VocabLearn(it, Vocabs.Index(0, 0)) }
    }

    fun getVocabExercise(): LiveData<VocabLearn> {
        return vocabLiveData
    }

    fun congratulationResult(): LiveData<CongratulationResponse.Data> {
        return congratulationData
    }

    fun getVocabCurrentAt(): LiveData<Int> {
        return vocabPositionInLesson
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing every subscription stops pending callbacks from posting into a cleared model.
        dispose.clear()
    }

    /**
     * Pairs the item with the index it was taken from.
     */
    data class VocabLearn(
            var vocab: Vocabs.Vocab,
            var currentIndex: Vocabs.Index
    )
}
