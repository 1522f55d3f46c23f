/*
 * Binds a notification row that shows only text. setupView writes the title, the description and a
 * friendlier date, then displayNewNotification applies bold text and a visible marker for unviewed
 * items, or normal text and a hidden marker otherwise. Both branches set every style, so a
 * recycled row does not keep the previous item's look. A top-level getNameInitial outside the
 * class repeats the initials logic of the type-one holder.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.changeNotificationTimeDateMoreFriendly
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationTypeZeroHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    fun setupView(notification: NotificationAllResponse.Data) {
        itemView.findViewById<TextView>(R.id.notificationTitle).text = notification.notification_title
        itemView.findViewById<TextView>(R.id.notificationDescription).text = notification.notification_description
        itemView.findViewById<TextView>(R.id.notificationDate).text =
                notification.notification_created?.changeNotificationTimeDateMoreFriendly()
        displayNewNotification(notification)
    }
    private fun displayNewNotification(notification: NotificationAllResponse.Data) {
        // Only the exact string "0" counts as unviewed, and null or any other value is treated as
        // viewed.
        if (notification.is_viewed == "0") {
            itemView.findViewById<TextView>(R.id.notificationTitle).setTypeface(itemView.findViewById<TextView>(R.id.notificationTitle).typeface, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.notificationDescription).setTypeface(itemView.findViewById<TextView>(R.id.notificationDescription).typeface, Typeface.BOLD)
            itemView.findViewById<ImageView>(R.id.iconNewNotification).visibility = View.VISIBLE
        } else {
            // Typeface.create yields a non-bold form of the current typeface, which reverses an
            // earlier bold.
            itemView.findViewById<TextView>(R.id.notificationTitle).setTypeface(Typeface.create(itemView.findViewById<TextView>(R.id.notificationTitle).typeface, Typeface.NORMAL))
            itemView.findViewById<TextView>(R.id.notificationDescription).setTypeface(Typeface.create(itemView.findViewById<TextView>(R.id.notificationDescription).typeface, Typeface.NORMAL))
            itemView.findViewById<ImageView>(R.id.iconNewNotification).visibility = View.INVISIBLE
        }
    }
    
}

/** Builds up to two upper-case initials from the space-separated words of [name]. */
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
fun getNameInitial(name: String, typeNotification: Int = 0): String {
    var initial = ""
    // Words come from splitting on single spaces, and each non-empty word adds its upper-cased
    // first letter, so "li wei" gives "LW".
    name.split(" ").forEach {
        it.toCharArray().firstOrNull()?.let { c -> initial += c.toUpperCase() }
    }
    // take(2) keeps the first two initials, and it returns fewer, or an empty string, when there
    // are fewer words.
    return initial.take(2)
}
