/*
 * Shows notifications in a RecyclerView with two layouts, chosen by each item's type field; a null
 * type counts as 0. The adapter owns its list, and fetchNotification replaces all of it and
 * redraws. A tap is passed to the listener given to setListener as the item's position.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationAdapter(
    private val notificationList: MutableList<NotificationAllResponse.Data>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var callback: NotificationListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewTypeZero = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_type_0, parent, false)
        val viewTypeOne = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_type_1, parent, false)
        // Only type 0 gets the type-zero holder. Any other value, for example 2, gets the type-one
        // holder, and onBindViewHolder sets that holder up only when the type is exactly 1.
        return if (viewType == Notification.TYPE_0.type) NotificationTypeZeroHolder(viewTypeZero)
                else NotificationTypeOneHolder(viewTypeOne)
    }

    override fun getItemViewType(position: Int): Int {
        return notificationList[position].type ?: 0
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = notificationList[position]
        // A holder is bound only when data.type matches it. An item with a null type gets the
        // type-zero holder and, as in getItemViewType, counts as type 0.
        if (holder is NotificationTypeZeroHolder) {
            if ((data.type ?: 0) == Notification.TYPE_0.type) {
                holder.setupView(data)
            }
        } else if (holder is NotificationTypeOneHolder) {
            if (data.type == Notification.TYPE_1.type) {
                holder.setupView(data)
            }
        }
        // The position is captured at bind time. Taps are ignored until setListener has been
        // called.
        holder.itemView.setOnClickListener { callback?.onClick(position) }

    }

    fun setListener(listener: NotificationListener) {
        this.callback = listener
    }

    fun fetchNotification(notifications: List<NotificationAllResponse.Data>) {
        notificationList.clear()
        notificationList.addAll(notifications)
        notifyDataSetChanged()
    }

    /**
     * These values are compared with the ones getItemViewType returns.
     */
    enum class Notification(val type: Int) {
        TYPE_0(0),
        TYPE_1(1)
    }
}
