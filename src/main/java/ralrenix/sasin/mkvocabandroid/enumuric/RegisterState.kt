/*
 * Two registration steps, each carrying a step-of-total label, "1/2" or "2/2".
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class RegisterState(val page: String) {
    FIRST_NAME_LAST_NAME_STATE("1/2"),
    USERNAME_PASSWORD_STATE("2/2")
}
