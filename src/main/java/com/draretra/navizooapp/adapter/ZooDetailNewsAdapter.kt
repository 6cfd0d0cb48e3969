/*
 * Shows a zoo's news items, one row per ZooNews, with the title above the description. The adapter
 * reads the list passed in on each bind and never modifies it, and the item count follows its
 * size.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.ZooNews

import java.util.ArrayList

class ZooDetailNewsAdapter(
    private val context: Context,
    private val zooNewsList: ArrayList<ZooNews>
) : RecyclerView.Adapter<ZooDetailNewsAdapter.ZooDetailNewsViewHolder>() {

    inner class ZooDetailNewsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val newsTitleTextView: TextView = itemView.findViewById(R.id.tv_news_title)
        val newsDescriptionTextView: TextView = itemView.findViewById(R.id.tv_news_description)
    }

    override fun getItemCount(): Int {
        return zooNewsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZooDetailNewsViewHolder {
        val zooDetailNewsView =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_zoo_detail_news_item, parent, false)
        return ZooDetailNewsViewHolder(zooDetailNewsView)
    }

    override fun onBindViewHolder(holder: ZooDetailNewsViewHolder, position: Int) {
        // Every row after the first gets 40dp of top padding on its title to separate it from the
        // row above. Position 0 gets none, also when its row showed a later one before.
        if (position >= 1) {
            // applyDimension converts 40dp by screen density, giving for example 60px at density
            // 1.5, and toInt drops any fraction before the value becomes the top padding.
            val paddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40F, context.resources.displayMetrics
            )
            Log.e("DP Value", paddingPx.toString())
            // setPadding also sets left, right and bottom to 0, replacing any padding the layout
            // gave the title.
            holder.newsTitleTextView.setPadding(0, paddingPx.toInt(), 0, 0)
        } else {
            holder.newsTitleTextView.setPadding(0, 0, 0, 0)
        }
        // Title and description are both set on every bind, so no text from a recycled row
        // remains.
        holder.newsTitleTextView.text = zooNewsList[position].title
        holder.newsDescriptionTextView.text = zooNewsList[position].descr
    }

}
