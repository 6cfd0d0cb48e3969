/*
 * Shows a ranking of top players for either the puzzle or the quiz part, chosen by an intent
 * extra, with a toggle between monthly and overall points. Players come from the Realm cache when
 * it has rows, and are then refreshed in the background. Otherwise GetTopPlayersAsyncTask
 * downloads them and reports back through onGetYarrowTopPlayersDownloaded, which stores them in
 * Realm and builds the list. Every sort works on globalYarrowTopPlayersList and also fills the
 * current user's placement header from the same sorted order. The user and selectedYarrowPart must
 * be set before any load, because sorting and the header read both.
 */
package com.draretra.navizooapp.activity.novinky

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.YarrowPlayersAdapter
import com.draretra.navizooapp.asynctasks.GetTopPlayersAsyncTask
import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.GetYarrowTopPlayersDownloadedListener
import com.draretra.navizooapp.realm.model.YarrowTopPlayerRealmModel
import com.draretra.navizooapp.utils.ConvertUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_yarrow.*
import java.util.Locale

class YarrowActivity : AppCompatActivity(), GetYarrowTopPlayersDownloadedListener, InternetConnectivityListener {

    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker
    /**
     * The list every sort reads. It is replaced whole by the cache or a download. While it is
     * still empty, a regained connection starts a download.
     */
    private var globalYarrowTopPlayersList: ArrayList<YarrowTopPlayer> = ArrayList()
    private lateinit var storageUtils: StorageUtils
    /**
     * Stays null until initRecyclerView runs, so button taps before any data arrives change only
     * the button backgrounds.
     */
    private var adapter: YarrowPlayersAdapter? = null
    private val yarrowTopPlayerRealmModel = YarrowTopPlayerRealmModel()
    /**
     * This is opened when the activity is constructed and closed when it is destroyed. A Realm
     * instance may only be used on the thread that opened it.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private lateinit var user: User
    /**
     * Compared against the option_puzzle and option_quizz strings to pick which point fields are
     * sorted and shown.
     */
    private var selectedYarrowPart = ""

    /**
     * Downloads only when nothing is loaded yet, so a list already on screen is not fetched again
     * on every reconnect.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            if (globalYarrowTopPlayersList.isEmpty()) {
                getYarrowTopPlayers()
            }
        }
    }

    /**
     * onlyUpdate is true for the background refresh started after cached data is shown. In that
     * case the list and Realm are updated but the adapter is not rebuilt, and it keeps its earlier
     * sorted copy until a button is tapped.
     */
    override fun onGetYarrowTopPlayersDownloaded(yarrowTopPlayersList: ArrayList<YarrowTopPlayer>, onlyUpdate: Boolean) {
        // A download that ends after the screen closed finds the database closed too.
        if (realm.isClosed) return
        globalYarrowTopPlayersList = yarrowTopPlayersList
        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).size == 0) {
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(realm, ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList))
        } else {
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(realm, ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList))
        }

        if (!onlyUpdate) {
            initRecyclerView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_yarrow)

        storageUtils = StorageUtils(applicationContext)
        // Loaded before any data path, because the placement header matches rows against
        // user.email.
        user = storageUtils.loadCurrentUser()
        setToolbar()

        // The !! throws if the extra is missing. It is read before checkAndGetYarrowTopPlayers
        // because initRecyclerView and the sorts branch on it.
        selectedYarrowPart = intent.getStringExtra(getString(R.string.key_selected_yarrow_part))!!

        checkAndGetYarrowTopPlayers()

        checkChineseLanguage()

        // Re-sorts the global list by the chosen part's monthly points and hands the fresh copy to
        // the adapter. The backgrounds then mark month as the active button.
        btn_per_month.setOnClickListener {
            if (selectedYarrowPart == getString(R.string.option_puzzle)) {
                adapter?.changeDataListNew(sortGlobalListForSelectedPart(getString(R.string.month)), getString(R.string.month), selectedYarrowPart)
            } else if (selectedYarrowPart == getString(R.string.option_quizz)) {
                adapter?.changeDataListNew(sortGlobalListForSelectedPart(getString(R.string.month)), getString(R.string.month), selectedYarrowPart)
            }

            btn_overall.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_grey_background)

            btn_per_month.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_white_background)
        }

        // Same as the month button but sorts by total points, and marks overall as active.
        btn_overall.setOnClickListener {
            if (selectedYarrowPart == getString(R.string.option_puzzle)) {
                adapter?.changeDataListNew(sortGlobalListForSelectedPart(getString(R.string.overall)), getString(R.string.overall), selectedYarrowPart)
            } else if (selectedYarrowPart == getString(R.string.option_quizz)) {
                adapter?.changeDataListNew(sortGlobalListForSelectedPart(getString(R.string.overall)), getString(R.string.overall), selectedYarrowPart)
            }

            btn_per_month.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_grey_background)

            btn_overall.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_white_background)
        }

        // Registered after the first load attempt. onStop removes the listener and onRestart adds
        // it back, so connectivity changes only trigger downloads while the screen is visible.
        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        internetAvailabilityChecker.addInternetConnectivityListener(this)
    }

    private fun checkChineseLanguage() {
        val current: Locale = Locale.getDefault()
        // Compares the language code only, so every Chinese locale, whatever its region, switches
        // these views to the CJK font.
        if (current.getLanguage() == Locale.CHINESE.getLanguage()) {

            val font = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)

            tv_puzzle.typeface = font
            tv_quiz.typeface = font
            tv_placement_star.typeface = font
            tv_user_name_or_email.typeface = font
            tv_user_points_amount_text.typeface = font

            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)

        }
    }

    private fun checkAndGetYarrowTopPlayers() {
        // Cache first: stored rows are shown at once and refreshed with onlyUpdate true. An empty
        // cache leads to a full download with onlyUpdate false, so the callback builds the list.
        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).size == 0) {
            getYarrowTopPlayers()
        } else {
            globalYarrowTopPlayersList = yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm)
            initRecyclerView()

            if (NetworkUtils.checkInternetConnection(applicationContext)) {
                GetTopPlayersAsyncTask(this, true).execute()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        internetAvailabilityChecker.removeInternetConnectivityChangeListener(this)
    }

    override fun onRestart() {
        super.onRestart()
        internetAvailabilityChecker.addInternetConnectivityListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Without a connection it only shows a toast. The connectivity listener retries later while
     * the list is still empty.
     */
    private fun getYarrowTopPlayers() {
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            GetTopPlayersAsyncTask(this, false).execute()
        } else {
            Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    private fun initRecyclerView() {
        // The list always opens in month mode, matching the white month background set below.
        if (selectedYarrowPart == getString(R.string.option_puzzle)) {
            adapter = YarrowPlayersAdapter(applicationContext, sortGlobalListForSelectedPart(getString(R.string.month)), getString(R.string.month), selectedYarrowPart)
        } else if (selectedYarrowPart == getString(R.string.option_quizz)) {
            adapter = YarrowPlayersAdapter(applicationContext, sortGlobalListForSelectedPart(getString(R.string.month)), getString(R.string.month), selectedYarrowPart)
        }
        rv_yarrow_players.layoutManager = LinearLayoutManager(applicationContext)
        rv_yarrow_players.adapter = adapter

        btn_overall.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_grey_background)
        btn_per_month.background = ContextCompat.getDrawable(applicationContext, R.drawable.yarrow_button_white_background)
    }

    /**
     * Sort global list of top players for puzzle and for quiz part
     */
    private fun sortGlobalListForSelectedPart(displayMonthOrOverall: String): ArrayList<YarrowTopPlayer> {
        // sortedByDescending is stable, so tied players keep the global list's order. For example,
        // A=5, B=9, C=5 sorts to B, A, C.
        lateinit var sortedList: List<YarrowTopPlayer>
        if (selectedYarrowPart == getString(R.string.option_puzzle)) {
            if (displayMonthOrOverall == getString(R.string.month)) {
                sortedList = globalYarrowTopPlayersList.sortedByDescending { it.puzzle_points_for_month }
            } else if (displayMonthOrOverall == getString(R.string.overall)) {
                sortedList = globalYarrowTopPlayersList.sortedByDescending { it.puzzle_points }
            }
        } else if (selectedYarrowPart == getString(R.string.option_quizz)) {
            if (displayMonthOrOverall == getString(R.string.month)) {
                sortedList = globalYarrowTopPlayersList.sortedByDescending { it.quizz_points_for_month }
            } else if (displayMonthOrOverall == getString(R.string.overall)) {
                sortedList = globalYarrowTopPlayersList.sortedByDescending { it.quiz_points }
            }
        }

        // Copied into a new ArrayList, so the adapter and the header work on their own list rather
        // than the sort result.
        var copyList = ArrayList(sortedList)

        // The header rank comes from the same sorted list the adapter receives, so the two agree.
        findMeAndUpdateUINew(copyList, displayMonthOrOverall)

        return copyList
    }

    /**
     * Sort global list of top players for puzzle and for quiz part
     */
    private fun sortGlobalList(wouldShowPuzzlePart: Boolean): ArrayList<YarrowTopPlayer> {
        // Sorts by total points only, with the boolean choosing puzzle or quiz points.
        lateinit var sortedList: List<YarrowTopPlayer>
        if (wouldShowPuzzlePart) {
            sortedList = globalYarrowTopPlayersList.sortedByDescending { it.puzzle_points }
        } else {
            sortedList = globalYarrowTopPlayersList.sortedByDescending { it.quiz_points }
        }
        var copyList = ArrayList(sortedList)

        findMeAndUpdateUI(copyList, wouldShowPuzzlePart)

        return copyList
    }

    /**
     * Find me and update UI
     */
    private fun findMeAndUpdateUINew(dataList: ArrayList<YarrowTopPlayer>, displayMonthOrOverall: String) {
        // The rank is index plus one, so a user at index 2 shows "3.". The loop does not stop at a
        // match, so if one email appears twice the later row wins. If no row matches, yarrow_red
        // and the header text are left untouched.
        for (i in 0 until dataList.size) {
            if (user.email == dataList[i].user_email) {
                yarrow_red.visibility = View.VISIBLE

                tv_placement_star.text = (i + 1).toString() + "."

                // Falls back to the email when either name part is null or empty, so a half-filled
                // name is never shown.
                if (dataList[i].first_name.isNullOrEmpty() || dataList[i].last_name.isNullOrEmpty()) {
                    tv_user_name_or_email.text = dataList[i].user_email
                } else {
                    tv_user_name_or_email.text = dataList[i].first_name + " " + dataList[i].last_name
                }

                if (selectedYarrowPart == getString(R.string.option_puzzle)) {
                    if (displayMonthOrOverall == getString(R.string.month)) {
                        tv_user_points_amount.text = dataList[i].puzzle_points_for_month.toString()
                    } else if (displayMonthOrOverall == getString(R.string.overall)) {
                        tv_user_points_amount.text = dataList[i].puzzle_points.toString()
                    }
                } else if (selectedYarrowPart == getString(R.string.option_quizz)) {
                    if (displayMonthOrOverall == getString(R.string.month)) {
                        tv_user_points_amount.text = dataList[i].quizz_points_for_month.toString()
                    } else if (displayMonthOrOverall == getString(R.string.overall)) {
                        tv_user_points_amount.text = dataList[i].quiz_points.toString()
                    }
                }

            }
        }
    }

    /**
     * Find me and update UI
     */
    private fun findMeAndUpdateUI(dataList: ArrayList<YarrowTopPlayer>, wouldShowPuzzlePart: Boolean) {
        // Same matching and rank as findMeAndUpdateUINew, but the points shown are always the
        // overall puzzle or quiz totals.
        for (i in 0 until dataList.size) {
            if (user.email == dataList[i].user_email) {
                yarrow_red.visibility = View.VISIBLE

                tv_placement_star.text = (i + 1).toString() + "."

                if (dataList[i].first_name.isNullOrEmpty() || dataList[i].last_name.isNullOrEmpty()) {
                    tv_user_name_or_email.text = dataList[i].user_email
                } else {
                    tv_user_name_or_email.text = dataList[i].first_name + " " + dataList[i].last_name
                }

                if (wouldShowPuzzlePart) {
                    tv_user_points_amount.text = dataList[i].puzzle_points.toString()
                } else {
                    tv_user_points_amount.text = dataList[i].quiz_points.toString()
                }

            }
        }
    }

    /**
     * Set up toolbar
     */
    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_left)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This later call overrides the false set above, so the yarrow title is shown.
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.yarrow)
    }

    /**
     * Handle onOptionsItemSelected event
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar arrow closes the activity instead of navigating to a declared parent. super
        // still gets the event.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
