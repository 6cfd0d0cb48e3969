/*
 * Shows a ranked list of YarrowTopPlayer rows, each with its 1-based place, a display name and a
 * points figure. onBindViewHolder picks one of four points fields from two strings held by the
 * adapter: the game part, and month or overall. Both strings are compared against localized
 * resources. Callers swap in new rows through changeDataList or changeDataListNew, which copy into
 * the adapter's own list and redraw every row. Only changeDataListNew also updates the two strings
 * that pick the points field.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.YarrowTopPlayer

/**
 * Both string parameters must equal the text of R.string.option_puzzle or option_quizz and
 * R.string.month or overall as read from this context, because binding compares them by value.
 */
class YarrowPlayersAdapter(
    private val context: Context,
    private var dataList: ArrayList<YarrowTopPlayer>,
    private var displayMonthOrOverall: String,
    private var selectedYarrowPart: String) :
    RecyclerView.Adapter<YarrowPlayersAdapter.YarrowPlayerViewHolder>() {
    private var wouldShowPuzzlePart = true

    inner class YarrowPlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userNameOrEmailTextView: TextView = itemView.findViewById(R.id.tv_user_name_or_email)
        val userPointsAmountTextView: TextView = itemView.findViewById(R.id.tv_user_points_amount)
        val placementStartTextView: TextView = itemView.findViewById(R.id.tv_placement_star)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YarrowPlayerViewHolder {
        val yarrowPlayerView = LayoutInflater.from(parent.context).inflate(R.layout.rv_yarrow_item, parent, false)
        return YarrowPlayerViewHolder(yarrowPlayerView)
    }


    override fun onBindViewHolder(holder: YarrowPlayerViewHolder, position: Int) {
        // Places are 1-based and follow list order, so position 0 shows "1." and position 9 shows
        // "10.".
        holder.placementStartTextView.text = "${position + 1}."
        // A full name is used only when first and last name are both non-null and non-empty; for
        // example, first name "Ana" with an empty last name falls back to user_email.
        if(dataList[position].first_name!=null&& dataList[position].first_name!!.isNotEmpty()
            && dataList[position].last_name !=null&& dataList[position].last_name!!.isNotEmpty()){
            holder.userNameOrEmailTextView.text = "${dataList[position].first_name} ${dataList[position].last_name}"
        }else{
            holder.userNameOrEmailTextView.text = dataList[position].user_email
        }

        // When a string matches none of the options, the points text is not set, and a recycled
        // row keeps the figure it showed before.
        if(selectedYarrowPart == context.getString(R.string.option_puzzle)){
            if(displayMonthOrOverall ==context.getString(R.string.month)){
                holder.userPointsAmountTextView.text = "${dataList[position].puzzle_points_for_month}"
            }else if(displayMonthOrOverall ==context.getString(R.string.overall)){
                holder.userPointsAmountTextView.text = "${dataList[position].puzzle_points}"
            }

        }else if(selectedYarrowPart==context.getString(R.string.option_quizz)){
            if(displayMonthOrOverall ==context.getString(R.string.month)){
                holder.userPointsAmountTextView.text = "${dataList[position].quizz_points_for_month}"
            }else if(displayMonthOrOverall ==context.getString(R.string.overall)){
                holder.userPointsAmountTextView.text = "${dataList[position].quiz_points}"
            }
        }
    }

    fun changeDataList(newDataList: ArrayList<YarrowTopPlayer>, wouldShowPuzzlePart: Boolean) {
        this.wouldShowPuzzlePart = wouldShowPuzzlePart
        // The list given to the constructor is cleared in place here, so newDataList has to be a
        // different list object, or no rows would remain after the copy.
        dataList.clear()
        dataList.addAll(newDataList)
        notifyDataSetChanged()
    }
    fun changeDataListNew(newDataList: ArrayList<YarrowTopPlayer>, displayMonthOrOverall: String, selectedYarrowPart: String ) {
        this.displayMonthOrOverall = displayMonthOrOverall
        this.selectedYarrowPart = selectedYarrowPart
        dataList.clear()
        dataList.addAll(newDataList)
        notifyDataSetChanged()
    }
}
