/*
 * Fills a RecyclerView settings screen from a list of SectionOrRow items, where each entry is
 * either a section header or a row with a title, an image and an on/off switch. getItemViewType
 * reads isRow, onCreateViewHolder picks the matching holder by that type, and onBindViewHolder
 * fills it. Row titles and images are looked up from each row's resource name. Switch states are
 * read from the default SharedPreferences under each row's sharedPrefKey, and only members can
 * change them. Row colours come from a five-colour list indexed by getColorIndex.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.SectionOrRow
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.GlobalUtils
import com.draretra.navizooapp.utils.MembershipUtils

import java.util.Locale

/**
 * amountOfAnimals sets how many leading positions are coloured, and mUser with timerEnabled is
 * passed to MembershipUtils to decide whether switches can be changed.
 */
class SettingsAdapter(val mContext: Context, var amountOfAnimals: Int, data: List<SectionOrRow>, var mUser: User, var timerEnabled: Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The same preferences are read when a row is bound and written when a member toggles a
     * switch, so the two stay in step through sharedPrefKey.
     */
    var sharedPreferences: SharedPreferences
    /**
     * Holds colour resource ids, not resolved colours, so each one is resolved through
     * ContextCompat.getColor at bind time.
     */
    var colorList: ArrayList<Int> = ArrayList()
    /**
     * Set by getColorIndex and kept between calls, so a call whose branches all miss returns the
     * value from the previous call.
     */
    var currentColorListIndex: Int = 0
    /**
     * Nullable in type, but init always assigns the constructor list, so the !! reads below only
     * depend on that list being non-null.
     */
    private var mData: List<SectionOrRow>? = null
    var globalUtils: GlobalUtils = GlobalUtils()
    var membershipUtils: MembershipUtils = MembershipUtils()

    // data is passed into the constructor
    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        this.mData = data
        // Must run before any bind, because onBindViewHolder indexes colorList directly.
        initColorList()
    }

    /**
     * The order defines the index mapping used by getColorIndex: 0 orange, 1 cyan, 2 yellow, 3
     * green, 4 blue.
     */
    fun initColorList() {
        colorList.add(0, R.color.colorSettingsOrange)
        colorList.add(1, R.color.colorSettingsCyan)
        colorList.add(2, R.color.colorSettingsYellow)
        colorList.add(3, R.color.colorSettingsGreen)
        colorList.add(4, R.color.colorSettingsBlue)
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // inflates the row layout - if view is a section header
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_section_header, parent, false)
            SectionViewHolder(view)
        } else {
            // inflates the row layout - if view is a normal row
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_section_item, parent, false)
            RowViewHolder(view)
        }
    }

    /**
     * Type 1 is a row and 0 is a header, matching the viewType check in onCreateViewHolder; the
     * super call's result is ignored.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)

        val row = mData?.get(position)
        return if (row!!.isRow) {
            1
        } else 0

    }

    // total number of rows
    override fun getItemCount(): Int {
        // Headers and rows are both counted, so positions mix both kinds.
        return mData!!.size
    }

    // binds the data to the textview in each row
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = mData?.get(position)
        // The holder is cast by the same isRow flag that getItemViewType used, so the cast matches
        // the holder created for this position.
        if (row!!.isRow) {
            val rowHolder = holder as RowViewHolder

            // The CJK font is applied again on every bind, in addition to the holder's own check
            // when it is created.
            val locale = Locale.getDefault()
            if (locale.getLanguage() == "zh") {
                val chinese = ResourcesCompat.getFont(mContext, R.font.notosanscjkjp_black)
                rowHolder.titleTextView.typeface = chinese
            }

            // The same resource name drives both the title string and the image, so it must exist
            // as a string resource and should be a key in getDrawableResourceId.
            rowHolder.titleTextView.text = getStringResourceByName(row.animalOrPlaceResourceName)
            rowHolder.backgroundImageView.setImageResource(getDrawableResourceId(row.animalOrPlaceResourceName))
            // A key that has never been written reads as true, so every row starts switched on.
            rowHolder.switch.isChecked = sharedPreferences.getBoolean(row.sharedPrefKey, true)

            // the first amountOfAnimals + 2 positions get a rotating color, the rest are grey
            if (position < (amountOfAnimals + 2)) {
                // The colour index is taken from position - 1, so position 1 gets orange (0),
                // position 5 gets blue (4), position 6 wraps back to orange (5 % 5 = 0), and
                // position 7 gets cyan.
                rowHolder.titleTextView.setTextColor(ContextCompat.getColor(mContext, colorList[getColorIndex(position - 1)]))
                rowHolder.backgroundImageView.setBackgroundColor(ContextCompat.getColor(mContext, colorList[getColorIndex(position - 1)]))
            } else {
                // Positions from amountOfAnimals + 2 onward fall here, so the title and image
                // background share one grey.
                rowHolder.titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSettingsGrey))
                rowHolder.backgroundImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSettingsGrey))
            }
        } else {
            // Headers only show the section text; they have no switch or image.
            val sectionHolder = holder as SectionViewHolder
            sectionHolder.textView.text = row.section

            val locale = Locale.getDefault()
            if (locale.getLanguage() == "zh") {
                val chinese = ResourcesCompat.getFont(mContext, R.font.notosanscjkjp_black)
                sectionHolder.textView.typeface = chinese
            }
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var titleTextView: TextView
        var backgroundImageView: ImageView
        var switch: SwitchCompat

        init {
            backgroundImageView = itemView.findViewById(R.id.imv_background)
            titleTextView = itemView.findViewById(R.id.tv_item_title)
            switch = itemView.findViewById(R.id.menu_switch)

            // Membership is checked once, when the holder is created, so a recycled holder keeps
            // the behaviour decided at that time.
            if (membershipUtils.getMembershipStatus(mUser.membershipId, timerEnabled)) {
                // adapterPosition is read when the switch changes, not when the listener is set,
                // so the key follows whichever row the recycled holder currently shows.
                switch.setOnCheckedChangeListener { _, isChecked -> globalUtils.setGridSetting(sharedPreferences, mData!![adapterPosition].sharedPrefKey, isChecked) }
                // Tapping anywhere on the row toggles the switch through onClick.
                itemView.setOnClickListener(this)
            } else {
                // Non-members get no listener and a switch they cannot tap; its state still
                // reflects the stored preference.
                switch.isClickable = false
            }
            checkChineseLanguage()
        }

        override fun onClick(view: View?) {
            // don't react to click if user has no membership
            if (membershipUtils.getMembershipStatus(mUser.membershipId, timerEnabled)) {
                // The state is read before it is changed, so the stored value and the new switch
                // state are both the negation of this value.
                val isChecked = switch.isChecked
                globalUtils.setGridSetting(sharedPreferences, mData!![adapterPosition].sharedPrefKey, !isChecked)
                // Changing isChecked here also fires the checked-change listener set in init,
                // which writes the same value to the same key a second time.
                switch.isChecked = !isChecked
            }
        }

        /**
         * Applied once per holder at creation; onBindViewHolder applies the same font again.
         */
        private fun checkChineseLanguage() {
            val locale = Locale.getDefault()
            if (locale.getLanguage() == "zh") {
                val chinese = ResourcesCompat.getFont(mContext, R.font.notosanscjkjp_black);
                titleTextView.typeface = chinese;
            }
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView: TextView = itemView.findViewById(R.id.textView)
        /**
         * Looked up but not used in the code shown.
         */
        val background: RelativeLayout = itemView.findViewById(R.id.rl_header_parent)

        init {
            checkChineseLanguage()
        }

        private fun checkChineseLanguage() {
            val locale = Locale.getDefault()
            if (locale.getLanguage() == "zh") {
                val chinese = ResourcesCompat.getFont(mContext, R.font.notosanscjkjp_black);
                textView.typeface = chinese;
            }
        }
    }

    // Get string name of animal in XML
    private fun getStringResourceByName(resourceName: String?): String {
        val packageName = mContext.packageName
        // Resolves the resource by name at runtime; if no string with that name exists,
        // getIdentifier gives 0 and getString then throws Resources.NotFoundException.
        val resId = mContext.resources.getIdentifier(resourceName, "string", packageName)
        return mContext.getString(resId)
    }

    // 5 colors available, need to get the right index from the position for the list
    fun getColorIndex(position: Int): Int {
        // Any remainder from 0 to 4 is returned unchanged, so the chain works out to position % 5
        // for non-negative input.
        if (position == 0) {
            currentColorListIndex = 0
        } else {
            // For a negative position such as -1, Kotlin's % gives -1, which matches no branch, so
            // the index from the previous call is kept.
            val remainder = position % 5
            if (remainder == 0) {
                currentColorListIndex = 0
            } else if (remainder == 1) {
                currentColorListIndex = 1
            } else if (remainder == 2) {
                currentColorListIndex = 2
            } else if (remainder == 3) {
                currentColorListIndex = 3
            } else if (remainder == 4) {
                currentColorListIndex = 4
            }
        }
        return currentColorListIndex
    }

    // Get Resource File for animal and place
    fun getDrawableResourceId(resource: String?): Int {

        // Also the result for a null name or any name not listed below.
        var image = R.drawable.kidszoo

        if (resource != null) {
            // Keys are matched exactly and case-sensitively; the key "squirell" maps to
            // R.drawable.squirrel, so the data must use that spelling to get that image.
            when (resource) {
                "information" -> image = R.drawable.information
                "entry" -> image = R.drawable.entry
                "busstop" -> image = R.drawable.busstop
                "parking" -> image = R.drawable.parking
                "carousel" -> image = R.drawable.carousel
                "shop" -> image = R.drawable.shop
                "exit" -> image = R.drawable.exit
                "picnicarea" -> image = R.drawable.picnicarea
                "dinopark" -> image = R.drawable.dinopark
                "gorilla" -> image = R.drawable.gorilla
                "theater" -> image = R.drawable.theater
                "chimp" -> image = R.drawable.chimp
                "rhinoceros" -> image = R.drawable.rhinoceros
                "otter" -> image = R.drawable.otter
                "camel" -> image = R.drawable.camel
                "eagle" -> image = R.drawable.eagle
                "dog" -> image = R.drawable.dog
                "grizzly" -> image = R.drawable.grizzly
                "puma" -> image = R.drawable.puma
                "koala" -> image = R.drawable.koala
                "skunk" -> image = R.drawable.skunk
                "vulture" -> image = R.drawable.vulture
                "sheep" -> image = R.drawable.sheep
                "sloth" -> image = R.drawable.sloth
                "lama" -> image = R.drawable.lama
                "seabirds" -> image = R.drawable.seabirds
                "tiger" -> image = R.drawable.tiger
                "crocodile" -> image = R.drawable.crocodile
                "fox" -> image = R.drawable.fox
                "kangaroo" -> image = R.drawable.kangaroo
                "snake" -> image = R.drawable.snake
                "emu" -> image = R.drawable.emu
                "seal" -> image = R.drawable.seal
                "hyena" -> image = R.drawable.hyena
                "jaguar" -> image = R.drawable.jaguar
                "birds" -> image = R.drawable.birds
                "meerkat" -> image = R.drawable.meerkat
                "zootrain" -> image = R.drawable.zootrain
                "deer" -> image = R.drawable.deer
                "porcupine" -> image = R.drawable.porcupine
                "leopard" -> image = R.drawable.leopard
                "lynx" -> image = R.drawable.lynx
                "moose" -> image = R.drawable.moose
                "heron" -> image = R.drawable.heron
                "panda" -> image = R.drawable.panda
                "redpanda" -> image = R.drawable.redpanda
                "giraffe" -> image = R.drawable.giraffe
                "orangutan" -> image = R.drawable.orangutan
                "raccoon" -> image = R.drawable.raccoon
                "frog" -> image = R.drawable.frog
                "wolf" -> image = R.drawable.wolf
                "hippo" -> image = R.drawable.hippo
                "pelican" -> image = R.drawable.pelican
                "flightexhibit" -> image = R.drawable.flightexhibit
                "bear" -> image = R.drawable.bear
                "parrot" -> image = R.drawable.parrot
                "nocturnalbuilding" -> image = R.drawable.nocturnalbuilding
                "penguin" -> image = R.drawable.penguin
                "cat" -> image = R.drawable.cat
                "zebra" -> image = R.drawable.zebra
                "lion" -> image = R.drawable.lion
                "crane" -> image = R.drawable.crane
                "horse" -> image = R.drawable.horse
                "komododragon" -> image = R.drawable.komododragon
                "ostrich" -> image = R.drawable.ostrich
                "cheetah" -> image = R.drawable.cheetah
                "butterflies" -> image = R.drawable.butterflies
                "insect" -> image = R.drawable.insect
                "goat" -> image = R.drawable.goat
                "antelope" -> image = R.drawable.antelope
                "bat" -> image = R.drawable.bat
                "terrarium" -> image = R.drawable.terrarium
                "kidszoo" -> image = R.drawable.kidszoo
                "reptiles" -> image = R.drawable.reptiles
                "restaurant" -> image = R.drawable.restaurant
                "bison" -> image = R.drawable.bison
                "lakebirds" -> image = R.drawable.lakebirds
                "beaver" -> image = R.drawable.beaver
                "playground" -> image = R.drawable.playground
                "elephant" -> image = R.drawable.elephant
                "prairiedog" -> image = R.drawable.prairiedog
                "marmot" -> image = R.drawable.marmot
                "badger" -> image = R.drawable.badger
                "owl" -> image = R.drawable.owl
                "antbear" -> image = R.drawable.antbear
                "coyote" -> image = R.drawable.coyote
                "donkey" -> image = R.drawable.donkey
                "aquarium" -> image = R.drawable.aquarium
                "gazelle" -> image = R.drawable.gazelle
                "squirell" -> image = R.drawable.squirrel
                "rodents" -> image = R.drawable.rodents
                "zoobus" -> image = R.drawable.zoobus
                "toilets" -> image = R.drawable.toilets
                "flamingo" -> image = R.drawable.flamingo
                "pig" -> image = R.drawable.pig
                "monkey" -> image = R.drawable.monkey
                "turtle" -> image = R.drawable.turtle
                "waterfountain" -> image = R.drawable.waterfountain
                "souvenirs" -> image = R.drawable.souvenirs
                "shoebill" -> image = R.drawable.shoebill
                "duck" -> image = R.drawable.duck
                "animalhospital" -> image = R.drawable.animalhospital
                "specialexhibition" -> image = R.drawable.specialexhibition
                "lemur" -> image = R.drawable.lemur
                "tropicalpavilion" -> image = R.drawable.tropicalpavilion
            }
        }
        // Always a valid drawable id, unlike getStringResourceByName, which can throw for an
        // unknown name.
        return image
    }
}
