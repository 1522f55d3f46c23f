@file:JvmName("TutorialPageFragmentKt")

package ralrenix.sasin.mkvocabandroid.view.tutorial

/**
 * Bundle key shared by newInstance and onCreate; both must agree.
 */
internal const val ARG_PARAM1 = "param1"
