/*
 * Lists the selectable speech languages, each paired with its language-and-country Locale.
 */
package ralrenix.sasin.mkvocabandroid.component.tts

import java.util.Locale

enum class TTSLanguage(val locale: Locale) {
    EN_US(locale = Locale("en", "US")),
    EN_UK(locale = Locale("en", "GB")),
    EN_AU(locale = Locale("en", "AU")),
    TH_TH(locale = Locale("th", "TH"))
}
