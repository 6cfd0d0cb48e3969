/*
 * Shows a settings screen where each animal and place marker of the selected zoo is a toggle row,
 * grouped under two section headers in a RecyclerView backed by SettingsAdapter. onCreate loads
 * the zoo and user from StorageUtils, then getAnimalsAndPlaces splits the zoo's markers into
 * animals and places, removes duplicates and sorts them by their localized titles. Rows are then
 * built into sectionItems, with each checked state read from default SharedPreferences. For
 * members, a button flips a stored show-all-markers flag, rewrites every row's preference through
 * GlobalUtils and rebinds the list. The options menu opens the photo booth or membership screens.
 */
package com.draretra.navizooapp.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.SettingsAdapter
import com.draretra.navizooapp.data.SectionOrRow
import com.draretra.navizooapp.data.model.Animal
import com.draretra.navizooapp.data.model.Place
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.utils.GlobalUtils
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils
import java.text.Collator
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet
import java.util.Locale

class SettingsActivity : AppCompatActivity() {
    /**
     * Number of animal rows, excluding the animals header; SettingsAdapter receives it alongside
     * sectionItems.
     */
    private var animalsAmount = 0
    private lateinit var zoo: Zoo
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Flat list of section headers and rows in display order, shared with the adapter and walked
     * again by applyShowAllMarkersToRows.
     */
    private var sectionItems = ArrayList<SectionOrRow>()
    private var sixtyMinutesTimerEnabled: Boolean = false
    private lateinit var storageUtils: StorageUtils
    private lateinit var openActivityUtils: OpenActivityUtils
    private lateinit var user: User
    private lateinit var membershipUtils: MembershipUtils
    private lateinit var globalUtils: GlobalUtils

    /**
     * Filled, deduplicated and sorted by getAnimalsAndPlaces before onCreate builds rows from
     * them.
     */
    var animals: ArrayList<Animal> = ArrayList()
    var places: ArrayList<Place> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        storageUtils = StorageUtils(applicationContext)
        // zoo and user must be loaded before getAnimalsAndPlaces reads zoo.markers and before any
        // membership check reads user.membershipId.
        zoo = storageUtils.loadSelectedZoo()
        user = storageUtils.loadCurrentUser()
        openActivityUtils = OpenActivityUtils(applicationContext)
        membershipUtils = MembershipUtils()
        globalUtils = GlobalUtils()
        sixtyMinutesTimerEnabled = storageUtils.sixtyMinutesTimerEnabled
        getAnimalsAndPlaces()
        // Runs after setContentView because it looks up the toolbar view.
        checkChineseLanguage()

        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_left_grey)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.animals_and_places)

        val context = this
        var linearLayoutManager = LinearLayoutManager(context)

        sectionItems.add(SectionOrRow.createSection(getString(R.string.choose_animals)))
        for (animal in animals) {
            // The preference key is the name with spaces removed, trimmed and lowercased, e.g.
            // "Red Panda" becomes "redpanda"; the sort uses the same form as a string resource
            // name.
            val formattedName =
                animal.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
            // Markers with no stored preference default to checked.
            val isChecked = sharedPreferences.getBoolean(formattedName, true)
            // Skips a name already present anywhere in sectionItems, compared case-sensitively, so
            // "Lion" and "lion" both get rows.
            if (!sectionItems.any { it.row.equals(animal.name, ignoreCase = false) }) {
                sectionItems.add(SectionOrRow.createRow(animal.name, isChecked))
            }
        }
        // Subtracts the header added above, e.g. a header plus 5 animal rows gives size 6 and
        // animalsAmount 5.
        animalsAmount = sectionItems.size - 1

        sectionItems.add(SectionOrRow.createSection(getString(R.string.choose_places)))
        for (place in places) {
            val formattedName =
                place.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
            val isChecked = sharedPreferences.getBoolean(formattedName, true)
            // The scan covers the animal rows as well, so a place whose name exactly matches an
            // animal row is not added.
            if (!sectionItems.any { it.row.equals(place.name, ignoreCase = false) }) {
                sectionItems.add(SectionOrRow.createRow(place.name, isChecked))
            }
        }

        // The adapter holds this same sectionItems list, so the later notifyDataSetChanged calls
        // rebind from it.
        var adapter = SettingsAdapter(
            context,
            animalsAmount,
            sectionItems,
            user,
            sixtyMinutesTimerEnabled
        )
        findViewById<RecyclerView>(R.id.rv_settings).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_settings).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_settings).adapter = adapter

        // The initial button image reflects the persisted show-all flag.
        if (storageUtils.getShowAllMarkersStatus()) {
            findViewById<ImageButton>(R.id.btn_switch_items_on_off).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.btn_settings_markers_on)
        } else {
            findViewById<ImageButton>(R.id.btn_switch_items_on_off).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.btn_settings_markers_off)
        }

        // The click listener is attached only when getMembershipStatus returns true; otherwise the
        // button shows the state but no listener is set here.
        if (membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
            findViewById<ImageButton>(R.id.btn_switch_items_on_off).setOnClickListener {
                // Reads the persisted flag on every click, so each tap toggles from the last
                // stored value rather than from a local copy.
                if (storageUtils.getShowAllMarkersStatus()) {
                    Log.e("markerStatus ", false.toString())
                    storageUtils.storeShowAllMarkersStatus(false)
                    findViewById<ImageButton>(R.id.btn_switch_items_on_off).background =
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.btn_settings_markers_off
                        )
                    // Rewrites the preference of every row before telling the adapter to rebind
                    // all items, since any row may have changed.
                    applyShowAllMarkersToRows(false)
                    adapter.notifyDataSetChanged()
                } else {
                    Log.e("markerStatus ", true.toString())
                    storageUtils.storeShowAllMarkersStatus(true)
                    findViewById<ImageButton>(R.id.btn_switch_items_on_off).background =
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.btn_settings_markers_on
                        )
                    applyShowAllMarkersToRows(true)
                    adapter.notifyDataSetChanged()

                }
            }
        }
    }

    // Applies the setting to every row; the "Entry" row is always kept on.
    private fun applyShowAllMarkersToRows(showAll: Boolean) {
        // Section headers are skipped through isRow; each row's own sharedPrefKey is what gets
        // written.
        for (row in sectionItems) {
            if (row.isRow) {
                // Exact, case-sensitive match, so a row named "entry" follows showAll like any
                // other.
                if (row.row.equals("Entry", ignoreCase = false)) {
                    globalUtils.setGridSetting(sharedPreferences, row.sharedPrefKey, true)
                } else {
                    globalUtils.setGridSetting(sharedPreferences, row.sharedPrefKey, showAll)
                }
            }
        }
    }

    private fun getAnimalsAndPlaces() {
        // Each marker becomes an Animal or a Place depending on its animal flag, copying id,
        // originalID, name, description and coordinates.
        for (marker in zoo.markers) {
            if (marker.animal) {
                animals.add(
                    Animal(
                        marker.id,
                        marker.originalID,
                        marker.name,
                        marker.description,
                        marker.longitude,
                        marker.latitude
                    )
                )
            } else {
                places.add(
                    Place(
                        marker.id,
                        marker.originalID,
                        marker.name,
                        marker.description,
                        marker.longitude,
                        marker.latitude
                    )
                )
            }
        }
        //Filter repeated markers
        var animalsSet: HashSet<Animal> = HashSet()
        // Duplicate removal depends on how Animal defines equality, and the HashSet loses the
        // original order, which the sort below restores.
        animalsSet.addAll(animals)
        animals.clear()
        animals.addAll(animalsSet)
        // The Collator uses the configuration locale, so translated titles are ordered by that
        // language's rules rather than by raw character codes.
        val collator = Collator.getInstance(resources.configuration.locale)
        if (animals.size > 0) {
            Collections.sort(animals, object : Comparator<Animal> {

                override fun compare(first: Animal, second: Animal): Int {
                    // Names are turned into the same key form used for preferences and then
                    // resolved to string resources, so animals sort by displayed title, not by
                    // stored name.
                    val animalNameOne = first.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
                    val animalNameTwo =
                        second.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
                    // Every compared name must have a matching string resource, since
                    // getStringResourceByName cannot return a fallback.
                    val titleOne: String = getStringResourceByName(animalNameOne)
                    val titleTwo: String = getStringResourceByName(animalNameTwo)
                    return collator.compare(titleOne, titleTwo)

                }
            })
        }
        //Filter repeated markers
        val placesSet: HashSet<Place> = HashSet()
        placesSet.addAll(places)
        places.clear()
        places.addAll(placesSet)

        if (places.size > 0) {
            Collections.sort(places, object : Comparator<Place> {

                override fun compare(first: Place, second: Place): Int {
                    val titleOne: String =
                        getStringResourceByName(
                            first.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
                        )
                    val titleTwo: String =
                        getStringResourceByName(
                            second.name?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())
                        )
                    return collator.compare(titleOne, titleTwo)
                }
            })
        }
    }

    /**
     * Looks up a string resource whose name is given at runtime; when none exists, getIdentifier
     * returns 0 and getString(0) throws Resources.NotFoundException.
     */
    private fun getStringResourceByName(name: String?): String {
        val resId = resources.getIdentifier(name, "string", packageName)
        return getString(resId)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflating first lets the toolbar gain its action views before children are addressed by
        // index below.
        menuInflater.inflate(R.menu.menu_settings, menu)
        // Child 0 always gets the member background, whatever the membership status.
        findViewById<Toolbar>(R.id.my_toolbar).getChildAt(0)
            .setBackgroundResource(R.drawable.settings_yes_membership)
        // Only the child at index 2 varies with membership, chosen by the same check that controls
        // the marker toggle.
        if (membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
            changeActionMenuItemsBackground(R.drawable.settings_yes_membership)
        } else {
            changeActionMenuItemsBackground(R.drawable.settings_no_membership)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The membership item is shown only when getIfIHaveMembership is false. That check ignores
        // the sixty-minute timer flag, which the background choice takes into account.
        val item = menu?.findItem(R.id.action_membership)
        if (!membershipUtils.getIfIHaveMembership(user.membershipId)) {
            item?.isVisible = true
        } else {
            item?.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun changeActionMenuItemsBackground(backgroundResId: Int) {
        // Relies on the toolbar having a child at index 2 once the menu is inflated.
        findViewById<Toolbar>(R.id.my_toolbar).getChildAt(2).setBackgroundResource(backgroundResId)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home closes this screen; the other two items start activities through OpenActivityUtils,
        // and every case still returns the superclass result.
        if (item?.itemId == android.R.id.home) {
            finish()
        } else if (item?.itemId == R.id.action_photo_booth) {
            openActivityUtils.openPhotoBoothActivity()
        } else if (item?.itemId == R.id.action_membership) {
            openActivityUtils.openMembershipActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun checkChineseLanguage() {
        val currentLanguage: Locale = Locale.getDefault()
        // Only the language code is compared, so every Chinese locale variant gets the Chinese
        // title style.
        if (currentLanguage.language == "zh") {
            findViewById<Toolbar>(R.id.my_toolbar).setTitleTextAppearance(
                applicationContext,
                R.style.ChineseToolbarTitleAndSubtitle
            )
            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }
    }
}
