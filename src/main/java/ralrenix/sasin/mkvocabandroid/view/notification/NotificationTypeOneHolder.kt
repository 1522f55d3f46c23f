/*
 * Binds one notification row in a RecyclerView. setupView fills in the title, the description and
 * a friendlier date, then calls displayNewNotification and applyTypeOneStyle.
 * displayNewNotification makes unviewed rows bold with a visible marker. applyTypeOneStyle loads
 * or clears the circular image and, for type 1, shows the name's initials. Both branches of each
 * style step set their properties, so a recycled row drops the bold and marker state of its
 * previous notification.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.changeNotificationTimeDateMoreFriendly
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationTypeOneHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    fun setupView(notification: NotificationAllResponse.Data) {
        itemView.findViewById<TextView>(R.id.notificationTitle).text = notification.notification_title
        itemView.findViewById<TextView>(R.id.notificationDescription).text = notification.notification_description
        itemView.findViewById<TextView>(R.id.notificationDate).text =
                notification.notification_created?.changeNotificationTimeDateMoreFriendly()
        displayNewNotification(notification)
        applyTypeOneStyle(notification)
    }
    
    private fun applyTypeOneStyle(notification: NotificationAllResponse.Data) {
        // The safe call skips image handling when the inflated layout has no such view.
        itemView.findViewById<ImageView>(R.id.imageNotification)?.let {
            if (!notification.imageUrl.isNullOrBlank()) {
                GlideApp.with(itemView).load(Uri.parse(notification.imageUrl)).circleCrop().into(it)
            } else {
                // A recycled row drops the image of the notification it showed before.
                GlideApp.with(itemView).clear(it)
            }
        }
        if (notification.type == 1) {
            // Only type 1 rows get initials, and a null name or a missing text view leaves the
            // text as it was.
            val name = notification.name?.let { getNameInitial(it) }
            val textView = itemView.findViewById<TextView>(R.id.textInImageNameDefault)
            if (textView != null && name != null) {
                textView.text = name
            }
        }
    }
    
    private fun displayNewNotification(notification: NotificationAllResponse.Data) {
        // is_viewed is compared as text, so only the exact string "0" counts as unviewed, and null
        // or any other value takes the viewed branch.
        if (notification.is_viewed == "0") {
            itemView.findViewById<TextView>(R.id.notificationTitle).setTypeface(itemView.findViewById<TextView>(R.id.notificationTitle).typeface, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.notificationDescription).setTypeface(itemView.findViewById<TextView>(R.id.notificationDescription).typeface, Typeface.BOLD)
            itemView.findViewById<ImageView>(R.id.iconNewNotification).visibility = View.VISIBLE
        } else {
            // Typeface.create derives a non-bold variant of the current typeface, which undoes the
            // bold set earlier for an unviewed item.
            itemView.findViewById<TextView>(R.id.notificationTitle).setTypeface(Typeface.create(itemView.findViewById<TextView>(R.id.notificationTitle).typeface, Typeface.NORMAL))
            itemView.findViewById<TextView>(R.id.notificationDescription).setTypeface(Typeface.create(itemView.findViewById<TextView>(R.id.notificationDescription).typeface, Typeface.NORMAL))
            // INVISIBLE keeps the marker's space in the layout, so the text does not shift between
            // viewed and unviewed rows.
            itemView.findViewById<ImageView>(R.id.iconNewNotification).visibility = View.INVISIBLE
        }
    }

    /** Builds up to two upper-case initials from the space-separated words of [name]. */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getNameInitial(name: String, typeNotification: Int = 0): String {
        var initial = ""
        // Each word adds its first character, and empty pieces from repeated spaces add nothing,
        // so "ana  de la cruz" gives "ADLC", which is cut to "AD".
        name.split(" ").forEach {
            it.toCharArray().firstOrNull()?.let { c -> initial += c.toUpperCase() }
        }
        return initial.take(2)
    }

}
