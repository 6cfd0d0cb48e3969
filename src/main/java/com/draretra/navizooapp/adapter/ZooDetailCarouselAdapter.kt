/*
 * A three-page carousel adapter that shows one zoo's details. Position 0 shows address, rating,
 * user count and distance, position 1 shows the week's opening hours, and position 2 shows news.
 * Each position has its own view type, so onCreateViewHolder picks the layout and holder from the
 * position, and onBindViewHolder casts back to that holder. The distance appears only after
 * setKilometersCalculated has stored a value and page 0 is bound again. News is fetched by
 * GetZooNewsAsyncTask on every bind of page 2, which reports back through
 * onAllZooNewsDownloadedListener with the same holder it was given.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.asynctasks.GetZooNewsAsyncTask
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.data.model.ZooNews
import com.draretra.navizooapp.interfacy.GetZooNewsDownloadedListener
import com.draretra.navizooapp.interfacy.UpdateZooDetailCarouselActiveItemListener
import com.draretra.navizooapp.interfacy.ZooDetailMapClickListener
import com.draretra.navizooapp.utils.OpenActivityUtils

import java.util.ArrayList
import java.util.Locale

/**
 * The adapter implements GetZooNewsDownloadedListener so it can pass itself to the news task as
 * the callback target.
 */
class ZooDetailCarouselAdapter (
    private val context: Context,
    private val zoo: Zoo,
    private var zooDetailMapClickListener: ZooDetailMapClickListener,
    private var updateZooDetailCarouselActiveItemListener: UpdateZooDetailCarouselActiveItemListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GetZooNewsDownloadedListener {

    private var openActivityUtils = OpenActivityUtils(context)

    /**
     * This flag starts false and nothing sets it back to false, so once a distance is stored,
     * every later bind of page 0 shows it.
     */
    private var kilometersCalculated = false

    private var calculatedDistanceInMeters: Float = 0f

    /**
     * This method only stores the value and does not notify the adapter. The distance shows only
     * when position 0 is next bound.
     */
    fun setKilometersCalculated(calculatedDistanceInMeters: Float) {
        this.kilometersCalculated = true
        this.calculatedDistanceInMeters = calculatedDistanceInMeters
    }

    /**
     * The active-item listener is called from here, so it fires whenever RecyclerView queries the
     * type of a position. The mapping is 0 to 0, 1 to 1 and anything else to 2. Since getItemCount
     * is 3, only 0 to 2 occur.
     */
    override fun getItemViewType(position: Int): Int {
        Log.e("POSITION", position.toString())
        updateZooDetailCarouselActiveItemListener.onZooDetailCarouselActivePositionChanged(position)

        return when (position) {
            0 -> {
                0
            }
            1 -> {
                1
            }
            else -> 2
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than 0 or 1 gets the news layout.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.zoo_detail_info, parent, false)
            return ZooDetailInfoViewHolder(view)
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.zoo_detail_opening_hours, parent, false)
            return ZooDetailOpeningHoursInfoViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.zoo_detail_news, parent, false)
            return ZooDetailNewsViewHolder(view)
        }
    }

    /**
     * The casts below depend on getItemViewType giving each position its own type. If that mapping
     * changes without this one, the casts throw ClassCastException.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        Log.e("POSITION BIND ", position.toString())

        when (position) {
            0 -> {
                val viewHolder = holder as ZooDetailInfoViewHolder

                viewHolder.addressTextView.text = zoo.street + " " + zoo.city
                viewHolder.addressCountryTextView.text = zoo.country
                viewHolder.ratingAmountTextView.text = "${zoo.rating}.0"

                setUsersTexts(viewHolder)

                // Until a distance is stored, the progress bar and the inflated distance texts
                // stay as they are.
                if(kilometersCalculated) {
                    if(viewHolder.loadingProgressBar.visibility == ConstraintLayout.VISIBLE) {
                        viewHolder.loadingProgressBar.visibility = ConstraintLayout.GONE
                    }
                    setKilometersTexts(viewHolder)
                }
            }
            1 -> {
                setOpeningHours(holder as ZooDetailOpeningHoursInfoViewHolder)
            }
            2 -> {
                val viewHolder = holder as ZooDetailNewsViewHolder
                // The no-news panel is hidden first so a reused holder does not show an old
                // message while the new download runs. The task gets the device language code and
                // this holder, so its callback fills the right page.
                viewHolder.noNewsConstraintLayout.visibility = ConstraintLayout.GONE
                GetZooNewsAsyncTask(context, Locale.getDefault().language, this, viewHolder).execute()
            }
        }
    }

    // Opening hours are indexed from Monday (0) to Sunday (6)
    private fun setOpeningHours(holder: ZooDetailOpeningHoursInfoViewHolder) {
        // zoo.hours must hold at least seven entries, or indexing throws. Each day's views read
        // their own index, so the order of these assignments does not matter.
        holder.mondayTextTextView.text = zoo.hours[0].day
        holder.mondayHoursTextView.text = zoo.hours[0].range
        holder.wednesdayTextTextView.text = zoo.hours[2].day
        holder.wednesdayHoursTextView.text = zoo.hours[2].range
        holder.fridayTextTextView.text = zoo.hours[4].day
        holder.fridayHoursTextView.text = zoo.hours[4].range
        holder.sundayTextTextView.text = zoo.hours[6].day
        holder.sundayHoursTextView.text = zoo.hours[6].range
        holder.tuesdayTextTextView.text = zoo.hours[1].day
        holder.tuesdayHoursTextView.text = zoo.hours[1].range
        holder.thursdayTextTextView.text = zoo.hours[3].day
        holder.thursdayHoursTextView.text = zoo.hours[3].range
        holder.saturdayTextTextView.text = zoo.hours[5].day
        holder.saturdayHoursTextView.text = zoo.hours[5].range
    }

    /**
     * countUsers is a nullable string parsed here. Null throws at the non-null assertion, and
     * non-numeric text throws NumberFormatException. For example, "12345" becomes "9999+" with the
     * plural label, "0" becomes "0" with the singular label, and "42" is shown as "42" with the
     * plural label.
     */
    private fun setUsersTexts(holder: ZooDetailInfoViewHolder) {
        if (zoo.countUsers!!.toInt() == 0) {
            holder.usersAmountTextView.text = "0"
            holder.usersTextTextView.text = context.getString(R.string.user_singular)
        } else if (zoo.countUsers!!.toInt() > 9999) {
            holder.usersAmountTextView.text = "9999+"
            holder.usersTextTextView.text = context.getString(R.string.user_plural)
        } else {
            holder.usersAmountTextView.text = zoo.countUsers!!
            holder.usersTextTextView.text = context.getString(R.string.user_plural)
        }
    }

    /**
     * Above 5000 m, the distance is shown in whole kilometres, truncated, so 7850 gives "7".
     * Exactly 5000 falls through to metres and shows "5000". Values that truncate to 0 or 1, such
     * as 1.5, use the singular label. Others use the plural label, so 250.7 shows "250".
     */
    private fun setKilometersTexts(holder: ZooDetailInfoViewHolder) {
        if (calculatedDistanceInMeters > 5000) {
            holder.metersAmountTextView.text = (calculatedDistanceInMeters / 1000).toInt().toString()
            holder.metersTextTextView.text = context.getString(R.string.kilometers)
        } else if (calculatedDistanceInMeters.toInt() == 0 || calculatedDistanceInMeters.toInt() == 1) {
            holder.metersAmountTextView.text = calculatedDistanceInMeters.toInt().toString()
            holder.metersTextTextView.text = context.getString(R.string.meter_singular)
        } else {
            holder.metersAmountTextView.text = calculatedDistanceInMeters.toInt().toString()
            holder.metersTextTextView.text = context.getString(R.string.meter_plural)
        }
    }

    /**
     * This callback hides the loading circle, then keeps only the news whose zoo field equals
     * zoo.name exactly. An empty download and a download with no match both show the same message,
     * built by joining the name and the has_no_news string with no separator added here.
     */
    override fun onAllZooNewsDownloadedListener(
        zooNewsList: ArrayList<ZooNews>,
        zooDetailNewsViewHolder: ZooDetailNewsViewHolder
    ) {

        zooDetailNewsViewHolder.loadingCircleConstraintLayout.visibility =
            ConstraintLayout.GONE

        if (!zooNewsList.isEmpty()) {
            val zooNewsCurrentZooList = ArrayList<ZooNews>()

            for (zooNews in zooNewsList) {
                if (zoo.name == zooNews.zoo) {
                    zooNewsCurrentZooList.add(zooNews)
                }
            }

            if (zooNewsCurrentZooList.isEmpty()) {
                zooDetailNewsViewHolder.noNewsConstraintLayout.visibility =
                    ConstraintLayout.VISIBLE
                zooDetailNewsViewHolder.noNewsDescriptionTextView.text =
                    (zoo.name + context.getString(R.string.has_no_news))
            } else {
                // Each successful callback installs a new layout manager and a new
                // ZooDetailNewsAdapter, replacing whatever the holder showed before.
                val linearLayoutManager = LinearLayoutManager(
                    context
                )
                zooDetailNewsViewHolder.zooNewsRecyclerView.layoutManager = linearLayoutManager

                val zooDetailNewsAdapter = ZooDetailNewsAdapter(
                    context,
                    zooNewsCurrentZooList
                )
                zooDetailNewsViewHolder.zooNewsRecyclerView.adapter = zooDetailNewsAdapter
            }
        } else {
            zooDetailNewsViewHolder.noNewsConstraintLayout.visibility = ConstraintLayout.VISIBLE
            zooDetailNewsViewHolder.noNewsDescriptionTextView.text =
                (zoo.name + context.getString(R.string.has_no_news))
        }
    }

    /**
     * The count is fixed at three pages, whatever data the zoo holds.
     */
    override fun getItemCount(): Int {
        return 3
    }


    /**
     * This holder registers itself as the click listener for both of its buttons, and onClick
     * tells them apart by view id.
     */
    inner class ZooDetailInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var zooWebButton: Button = itemView.findViewById(R.id.btn_zoo_web)
        var addressTextView: TextView = itemView.findViewById(R.id.tv_address)
        var addressCountryTextView: TextView = itemView.findViewById(R.id.tv_address_country)
        var ratingAmountTextView: TextView = itemView.findViewById(R.id.tv_rating_amount)
        var usersTextTextView: TextView = itemView.findViewById(R.id.tv_users_text)
        var usersAmountTextView: TextView = itemView.findViewById(R.id.tv_users_amount)
        var loadingProgressBar: ProgressBar = itemView.findViewById(R.id.pgb_loading)
        var metersTextTextView: TextView = itemView.findViewById(R.id.tv_meters_text)
        var metersAmountTextView: TextView = itemView.findViewById(R.id.tv_meters_amount)
        var newGreenZooMapButton: Button = itemView.findViewById(R.id.btn_new_green)

        init {
            zooWebButton.setOnClickListener(this)
            newGreenZooMapButton.setOnClickListener(this)
            // The map button's label is set in code, overriding whatever the layout defines.
            newGreenZooMapButton.text = context.getString(R.string.btn_zoo_map)
        }

        override fun onClick(v: View?) {

            // The website button opens zoo.url through OpenActivityUtils, while the map button
            // hands control to zooDetailMapClickListener.
            if(v?.id == R.id.btn_zoo_web) {
                openActivityUtils.openWebpage(zoo.url)
            }

            if(v?.id == R.id.btn_new_green) {
                zooDetailMapClickListener.onZooMapButtonClick()
            }
        }
    }

    /**
     * onClick ignores which view was clicked, because the map button is the only view this holder
     * registers.
     */
    inner class ZooDetailOpeningHoursInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val mondayTextTextView: TextView = itemView.findViewById(R.id.tv_monday_text)
        val mondayHoursTextView: TextView = itemView.findViewById(R.id.tv_monday_hours)
        val wednesdayTextTextView: TextView = itemView.findViewById(R.id.tv_wednesday_text)
        val wednesdayHoursTextView: TextView = itemView.findViewById(R.id.tv_wednesday_hours)
        val fridayTextTextView: TextView = itemView.findViewById(R.id.tv_friday_text)
        val fridayHoursTextView: TextView = itemView.findViewById(R.id.tv_friday_hours)
        val sundayTextTextView: TextView = itemView.findViewById(R.id.tv_sunday_text)
        val sundayHoursTextView: TextView = itemView.findViewById(R.id.tv_sunday_hours)
        val tuesdayTextTextView: TextView = itemView.findViewById(R.id.tv_tuesday_text)
        val tuesdayHoursTextView: TextView = itemView.findViewById(R.id.tv_tuesday_hours)
        val thursdayTextTextView: TextView = itemView.findViewById(R.id.tv_thursday_text)
        val thursdayHoursTextView: TextView = itemView.findViewById(R.id.tv_thursday_hours)
        val saturdayTextTextView: TextView = itemView.findViewById(R.id.tv_saturday_text)
        val saturdayHoursTextView: TextView = itemView.findViewById(R.id.tv_saturday_hours)
        var newGreenZooMapButton: Button = itemView.findViewById(R.id.btn_new_green)

        init {
            newGreenZooMapButton.setOnClickListener(this)
            newGreenZooMapButton.text = context.getString(R.string.btn_zoo_map)
        }

        override fun onClick(v: View?) {
            zooDetailMapClickListener.onZooMapButtonClick()
        }
    }

    /**
     * The news holder has no listeners. Its visibility changes come from onBindViewHolder and from
     * the download callback.
     */
    inner class ZooDetailNewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loadingCircleConstraintLayout: ConstraintLayout =
            itemView.findViewById(R.id.incl_loading_circle)
        val zooNewsRecyclerView: RecyclerView = itemView.findViewById(R.id.rv_zoo_news)
        val noNewsConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.cl_no_news)
        val noNewsTitleTextView: TextView = itemView.findViewById(R.id.tv_no_news_title)
        val noNewsDescriptionTextView: TextView =
            itemView.findViewById(R.id.tv_no_news_description)
    }
}
