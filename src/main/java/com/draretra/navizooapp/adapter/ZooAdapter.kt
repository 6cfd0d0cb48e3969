/*
 * Lists zoos as tappable rows, each with a name and a background that cycles through six
 * drawables, and narrows the rows by a search query. The Filter builds an accent-insensitive,
 * case-insensitive match list off the main thread. publishResults then swaps it in as
 * zoosListFiltered, which drives item count, binding, clicks and zooData. A tap hands the matched
 * Zoo and its row index in the filtered list to loadingZooInterface.openZooDetail.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.interfacy.LoadingZooInterface

import java.util.Locale

import org.apache.commons.lang3.StringUtils

class ZooAdapter (context: Context, list: ArrayList<Zoo>, private val loadingZooInterface: LoadingZooInterface) : RecyclerView.Adapter<ZooAdapter.ZooViewHolder>(),
    Filterable {
    var index: Int = 0
    private var zoosList: ArrayList<Zoo> = list
    /**
     * This starts as the same list object as zoosList and becomes it again after an empty query.
     * While unfiltered, clearing it through deleteZooData therefore also empties zoosList.
     */
    private var zoosListFiltered: ArrayList<Zoo> = list
    /**
     * getColorIndex indexes this list by position modulo 6, so the order the drawables are added
     * in init is the order of row colors.
     */
    var colorBackgroundList: ArrayList<Int> = ArrayList()
    private var mContext: Context = context

    init {
        colorBackgroundList.add(R.drawable.zoo_orange_background)
        colorBackgroundList.add(R.drawable.zoo_yellow_background)
        colorBackgroundList.add(R.drawable.zoo_red_background)
        colorBackgroundList.add(R.drawable.zoo_blue_background)
        colorBackgroundList.add(R.drawable.zoo_purple_background)
        colorBackgroundList.add(R.drawable.zoo_bluegrey_background)
    }

    inner class ZooViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var zooTextView: TextView
        lateinit var parentLayout: RelativeLayout

        init {
            zooTextView = itemView.findViewById(R.id.tv_zoo_name)
            parentLayout = itemView.findViewById(R.id.rl_parent)
            parentLayout.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val position = adapterPosition
            // A row tapped while the list is refreshed or filtered has no position yet.
            if (position != RecyclerView.NO_POSITION) loadingZooInterface.openZooDetail(zoosListFiltered.get(position), position)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Accents are removed from the query and the names, so "Zür", "Zur" and "zür" all
                // match "Zürich".
                val searchText = StringUtils.stripAccents(constraint.toString())
                // This runs off the main thread, so the shown list is only replaced in
                // publishResults.
                val filteredList: ArrayList<Zoo>
                // An empty query shows the full source list itself, not a copy.
                if (searchText.isEmpty()) {
                    filteredList = zoosList
                } else {
                    val resultList: ArrayList<Zoo> = ArrayList<Zoo>()
                    for (data in zoosList) {
                        // The name and the query are both lowercased with the default locale, so
                        // "BERLIN" matches "Berlin Zoo".
                        if (StringUtils.stripAccents(data.name).lowercase(Locale.getDefault()).contains(searchText.lowercase(Locale.getDefault()))) resultList.add(data)
                    }
                    filteredList = resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
                zoosListFiltered = filterResults?.values as ArrayList<Zoo>
                notifyDataSetChanged()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZooAdapter.ZooViewHolder {
        val zooView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_zoo_item, parent, false)
        return ZooViewHolder(zooView)
    }

    override fun onBindViewHolder(holder: ZooViewHolder, position: Int) {
        // The font resource notosanscjkjp_black is applied only when the device language is "zh";
        // other languages keep the layout's typeface.
        if (Locale.getDefault().language == "zh") {
            val japaneseFont = ResourcesCompat.getFont(mContext, com.draretra.navizooapp.R.font.notosanscjkjp_black)
            holder.zooTextView.typeface = japaneseFont
            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }

        holder.zooTextView.text = zoosListFiltered.get(position).name
        holder.parentLayout.setBackgroundResource(colorBackgroundList[getColorIndex(position)])
    }

    /**
     * Returns the visible list object itself, not a copy, so it reflects later filtering and
     * deleteZooData.
     */
    val zooData: ArrayList<Zoo> get() {
        return zoosListFiltered
    }

    override fun getItemCount(): Int {
        return zoosListFiltered.size
    }

    fun deleteZooData() {
        zoosListFiltered.clear()
        notifyDataSetChanged()
    }

    private fun getColorIndex(position: Int): Int {
        // The remainder selects a background: position 8 gives 8 % 6 = 2, the third drawable added
        // in init. index is a shared field and keeps the last value computed.
        when (position % 6) {
            0 ->
                index = 0
            1 ->
                index = 1
            2 ->
                index = 2
            3 ->
                index = 3
            4 ->
                index = 4
            5 ->
                index = 5
        }
        return index
    }
}
