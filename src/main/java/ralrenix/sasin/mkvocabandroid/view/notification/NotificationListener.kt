/*
 * Receives the adapter position of a tapped notification item.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

interface NotificationListener {
    fun onClick(position: Int)
}
