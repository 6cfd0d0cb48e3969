/*
 * Shows a fixed three-page membership carousel in a RecyclerView, with a different layout and view
 * holder for each page. Page position decides both the view type and the binding branch, so
 * position 0, 1 and 2 always get slides one, two and three. The outer adapter holds the membership
 * list, the context and two listeners, and the inner holders read all of them. Every holder sends
 * its back arrow to the carousel back listener and switches its texts to a CJK font when the
 * device language is Chinese. Only slide two binds data: it shows the first membership's price and
 * hands that membership to the click listener when the buy area is tapped.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.Membership
import com.draretra.navizooapp.interfacy.CarouselBackButtonListener
import com.draretra.navizooapp.interfacy.MembershipItemClickListener
import java.util.Locale

/**
 * The list must hold at least one Membership, because slide two reads element 0 when it is bound
 * and when the buy area is tapped. Later elements are never read.
 */
class MembershipCarouselAdapter(
    list: ArrayList<Membership>,
    context: Context,
    clickListener: MembershipItemClickListener,
    carouselBackButtonListener: CarouselBackButtonListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Declared as var but never reassigned here, so each holder calls the listener that was passed
     * to the constructor.
     */
    private var listener: MembershipItemClickListener = clickListener
    private var carouselBackButtonListener: CarouselBackButtonListener = carouselBackButtonListener
    /**
     * Used only to load the CJK font and the price strings. It is the context passed in, despite
     * its name.
     */
    private var applicationContext: Context
    private var dataList: ArrayList<Membership> = list

    init {
        applicationContext = context
    }

    /**
     * Each position is its own view type, so RecyclerView never recycles one slide's holder for
     * another slide. For example, position 2, or any larger position, gives type 2.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)

        return when (position) {
            0 ->
                0
            1 ->
                1
            else ->
                2
        }
    }

    /**
     * The view type picks the layout and holder. Types 0 and 1 get slides one and two, and every
     * other value gets slide three. It must stay in step with getItemViewType and with the
     * position cast in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.membership_carousel_new_slide_1, parent, false)
                MembershipCarouselSlideOneViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.membership_carousel_new_slide2, parent, false)
                MembershipCarouselSlideTwoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.membership_carousel_new_slide3, parent, false)
                MembershipCarouselSlideThreeViewHolder(view)
            }
        }
    }

    /**
     * First slide: a static page with only a back arrow and a possible font swap. onBindViewHolder
     * does nothing for it.
     */
    inner class MembershipCarouselSlideOneViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val backImageView: ImageView = itemView.findViewById(R.id.imv_back)
        val heartMessageTextView: TextView = itemView.findViewById(R.id.tv_heart_message)
        val interactiveMapsTextView: TextView = itemView.findViewById(R.id.tv_interactive_maps)
        val photoFramesTextView: TextView = itemView.findViewById(R.id.tv_photo_frames)
        val quizzesTextView: TextView = itemView.findViewById(R.id.tv_quizzes)
        val puzzlesTextView: TextView = itemView.findViewById(R.id.tv_puzzles)


        /**
         * The click listener and the font are set once, when the holder is created. A locale
         * change made after that is not picked up by an existing holder.
         */
        init {
            backImageView.setOnClickListener(this)
            checkChineseLanguageSlideOne()
        }

        override fun onClick(v: View?) {
            carouselBackButtonListener.onBackButtonClick()
        }


        /**
         * It compares only the language code, so any Chinese locale, whatever its region, gets the
         * CJK font. All other languages keep the fonts from the layout.
         */
        private fun checkChineseLanguageSlideOne() {
            val currentLanguage = Locale.getDefault().language
            if (currentLanguage == "zh") {
                val notosanscjkjpBlack =
                    ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
                heartMessageTextView.typeface = notosanscjkjpBlack
                interactiveMapsTextView.typeface = notosanscjkjpBlack
                photoFramesTextView.typeface = notosanscjkjpBlack
                quizzesTextView.typeface = notosanscjkjpBlack
                puzzlesTextView.typeface = notosanscjkjpBlack
                Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
            }
        }
    }

    /**
     * Second slide: the feature list plus the buy-premium area. It is the only slide that reads
     * the membership list.
     */
    inner class MembershipCarouselSlideTwoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val backImageView: ImageView = itemView.findViewById(R.id.imv_back)
        val toolbarTitleTextView: TextView = itemView.findViewById(R.id.tv_toolbar_title)
        val toolbarSubtitleTextView: TextView = itemView.findViewById(R.id.tv_toolbar_subtitle)
        val mapsTextView: TextView = itemView.findViewById(R.id.tv_maps)
        val photoFramesTextView: TextView = itemView.findViewById(R.id.tv_photo_frames)
        val animalQuizzesTextView: TextView = itemView.findViewById(R.id.tv_animal_quizzes)
        val animalPuzzlesTextView: TextView = itemView.findViewById(R.id.tv_animal_puzzles)
        val actualZooNewsTextView: TextView = itemView.findViewById(R.id.tv_actual_zoo_news)
        val zooReviewsTextView: TextView = itemView.findViewById(R.id.tv_zoo_reviews)
        val notificationsTextView: TextView = itemView.findViewById(R.id.tv_nofitications)
        val ticketGamesTextView: TextView = itemView.findViewById(R.id.tv_ticket_games)
        val rankingsAndRatingsTextView: TextView = itemView.findViewById(R.id.tv_rankings_and_ratings)
        /**
         * Its text is filled in by onBindViewHolder, not here, because the price comes from the
         * data list.
         */
        val buyPremiumConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.cl_buy_premium)
        val buyForTextView: TextView = itemView.findViewById(R.id.tv_buy_for)
        val ordinaryPriceTextTextView: TextView = itemView.findViewById(R.id.tv_ordinary_price_text)
        val ordinaryPriceTextView: TextView = itemView.findViewById(R.id.tv_ordinary_price)


        init {
            backImageView.setOnClickListener(this)
            buyPremiumConstraintLayout.setOnClickListener(this)
            // The strike-through flag is ORed in, so the paint flags the view already has are
            // kept.
            ordinaryPriceTextView.paintFlags = ordinaryPriceTextView.paintFlags or STRIKE_THRU_TEXT_FLAG
            checkChineseLanguageSlideTwo()
        }

        /**
         * Only the back arrow and the buy layout register this holder, so any click whose id is
         * not imv_back comes from the buy area. A null view also falls into the else branch.
         */
        override fun onClick(v: View?) {
            if (v?.id == R.id.imv_back) {
                carouselBackButtonListener.onBackButtonClick()
            } else {
                // It always passes the first membership, whichever one the list holds.
                listener.onMembershipItemClicked(dataList[0])
            }
        }


        private fun checkChineseLanguageSlideTwo() {
            val currentLanguage = Locale.getDefault().language
            if (currentLanguage == "zh") {
                val notosanscjkjpBlack =
                    ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
                toolbarTitleTextView.typeface = notosanscjkjpBlack
                toolbarSubtitleTextView.typeface = notosanscjkjpBlack
                mapsTextView.typeface = notosanscjkjpBlack
                photoFramesTextView.typeface = notosanscjkjpBlack
                animalQuizzesTextView.typeface = notosanscjkjpBlack
                animalPuzzlesTextView.typeface = notosanscjkjpBlack
                actualZooNewsTextView.typeface = notosanscjkjpBlack
                zooReviewsTextView.typeface = notosanscjkjpBlack
                notificationsTextView.typeface = notosanscjkjpBlack
                ticketGamesTextView.typeface = notosanscjkjpBlack
                rankingsAndRatingsTextView.typeface = notosanscjkjpBlack
                buyForTextView.typeface = notosanscjkjpBlack
                ordinaryPriceTextTextView.typeface = notosanscjkjpBlack
                ordinaryPriceTextView.typeface = notosanscjkjpBlack

                Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
            }
        }
    }

    /**
     * Third slide: a static page like the first, with a back arrow and a possible font swap.
     */
    inner class MembershipCarouselSlideThreeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val backImageView: ImageView = itemView.findViewById(R.id.imv_back)
        val handsMessageTextView: TextView = itemView.findViewById(R.id.tv_hands_message)
        val notificationsTextView: TextView = itemView.findViewById(R.id.tv_notifications)
        val gamesForTicketsTextView: TextView = itemView.findViewById(R.id.tv_games_for_tickets)
        val yarrowTopPlayersTextView: TextView = itemView.findViewById(R.id.tv_yarrow_top_players)
        val visitEvaluationTextView: TextView = itemView.findViewById(R.id.tv_visit_evaluation)

        init {
            backImageView.setOnClickListener(this)
            checkChineseLanguageSlideThree()
        }

        override fun onClick(v: View?) {
            carouselBackButtonListener.onBackButtonClick()
        }


        private fun checkChineseLanguageSlideThree() {
            val currentLanguage = Locale.getDefault().language
            if (currentLanguage == "zh") {
                val notosanscjkjpBlack =
                    ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
                handsMessageTextView.typeface = notosanscjkjpBlack
                notificationsTextView.typeface = notosanscjkjpBlack
                gamesForTicketsTextView.typeface = notosanscjkjpBlack
                yarrowTopPlayersTextView.typeface = notosanscjkjpBlack
                visitEvaluationTextView.typeface = notosanscjkjpBlack
                Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
            }
        }
    }

    /**
     * The branches go by position, not by view type. This works because position 1 always maps to
     * type 1, which makes the cast to the slide-two holder hold. Positions 0 and 2 need no
     * binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {

            }
            1 -> {
                val slideTwoHolder = holder as MembershipCarouselSlideTwoViewHolder
                // The price is joined into the string with its default text form. For example, a
                // price of 9.99 gives the buy-only-for string, a space, "9.99", a space, and the
                // euro string. It throws if the list is empty.
                val price = dataList[0].price
                val premiumText =
                    applicationContext.getString(R.string.membership_new_buy_only_for) + " " + price + " " + applicationContext.getString(
                        R.string.euro
                    )
                slideTwoHolder.buyForTextView.text = premiumText
            }
            else -> {

            }
        }
    }

    /**
     * The count is fixed at three, whatever the size of the list. Adding a page therefore means
     * changing this value, getItemViewType and onCreateViewHolder together.
     */
    override fun getItemCount(): Int {
        return 3
    }
}
