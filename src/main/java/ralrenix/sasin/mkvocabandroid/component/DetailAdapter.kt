/*
 * Shows score detail entries in a RecyclerView, one item_statistic_detail row each. The adapter
 * keeps the mutable list it was given. updateDetail refills that list and redraws every row, and
 * StatisticDetailHolder fills a row's date and description text from one entry.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.changeNotificationTimeDateMoreFriendly
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel

class DetailAdapter(private val details: MutableList<ScoreDetailResponseModel.Data.Last>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_statistic_detail, parent, false)
        return StatisticDetailHolder(view)
    }

    override fun getItemCount(): Int {
        return details.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StatisticDetailHolder) {
            holder.setupView(details[position])
        }
    }

    /**
     * Clearing first makes the passed list replace the rows rather than extend them, and an empty
     * list leaves no rows. The constructor's list object is changed in place.
     */
    fun updateDetail(mDetails: List<ScoreDetailResponseModel.Data.Last>) {
        this.details.clear()
        this.details.addAll(mDetails)
        notifyDataSetChanged()
    }

    class StatisticDetailHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setupView(detail: ScoreDetailResponseModel.Data.Last) {
            // A null title shows an empty date. Otherwise the title goes through
            // changeNotificationTimeDateMoreFriendly, and a null result also shows empty.
            itemView.findViewById<TextView>(R.id.textDate).text = if (detail.title != null) {
                detail.title?.changeNotificationTimeDateMoreFriendly() ?: ""
            } else {
                ""
            }

            itemView.findViewById<TextView>(R.id.textDescription).text = detail.description
        }
    }
}
