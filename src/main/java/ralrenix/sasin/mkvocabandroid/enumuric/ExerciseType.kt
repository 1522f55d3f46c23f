/*
 * Exercise kinds, each carrying a numeric code stored as a string; the codes run from "1" to "12"
 * in declaration order, one per constant.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class ExerciseType(val type: String) {
    LEARNING("1"),
    VOICE_TO_CHOICE_EN("2"),
    VOICE_TO_CHOICE_TH("3"),
    TEXT_TO_CHOICE("4"),
    TEXT_TO_SPELL("5"),
    IMAGE_TO_TEXT("6"),
    IMAGE_TO_CHOICE("7"),
    VIDEO_TO_SPEAK("8"),
    VIDEO_TO_CHOICE("9"),
    IMAGE_TO_SPELL("10"),
    TEXT_TO_SPEAK("11"),
    VOICE_TO_SPEAK("12")
}
