/*
 * Availability states, each mapped to a one-letter status code: A, W or M.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class RemoteAvailableStatus(val status: String) {
    AVAILABLE("A"),
    WARNING_NOTIFY("W"),
    MAINTENANCE("M")
}
