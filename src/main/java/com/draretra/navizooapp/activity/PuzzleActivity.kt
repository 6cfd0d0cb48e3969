/*
 * Runs a timed tile-swap puzzle screen with a level counter, a move counter and a ranking of top
 * players. Puzzles come from Realm or from a background download; loadNextPuzzleImages,
 * initRecyclerView and startCountdownTimer then show one puzzle as a grid and start a 91-second
 * countdown. Taps go through onPuzzleItemClicked, which swaps pairs of tiles in the adapter's list
 * and checks the order against goodAnswer. A solved puzzle stops the timer, stores the next level
 * and shows a result dialog. onGoodPuzzle then gates or loads the next level and uploads the
 * remaining seconds as points, which in turn refreshes the top players. The Realm instance,
 * puzzleNumber and globalPuzzlesList are shared by every callback, and the Realm instance is
 * closed in onDestroy.
 */
package com.draretra.navizooapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.draretra.navizooapp.R
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.adapter.PuzzleAdapter
import com.draretra.navizooapp.asynctasks.GetAllPuzzlesAsyncTask
import com.draretra.navizooapp.asynctasks.GetTopPlayersAsyncTask
import com.draretra.navizooapp.asynctasks.UploadPuzzlePointsAsyncTask
import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.data.model.Puzzle
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.GetAllPuzzlesDownloadedListener
import com.draretra.navizooapp.interfacy.GetYarrowTopPlayersDownloadedListener
import com.draretra.navizooapp.interfacy.OneButtonDialogInterfaceClickListener
import com.draretra.navizooapp.interfacy.PuzzleClickListener
import com.draretra.navizooapp.interfacy.QuizPuzzleDialogListener
import com.draretra.navizooapp.interfacy.UploadPuzzlePointsInterface
import com.draretra.navizooapp.realm.model.PuzzleRealmModel
import com.draretra.navizooapp.realm.model.YarrowTopPlayerRealmModel
import com.draretra.navizooapp.utils.ConvertUtils
import com.draretra.navizooapp.utils.DialogUtils
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_puzzle.*

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.math.ceil

/**
 * Implements the download, connectivity, upload, tile-click and dialog callbacks itself, so each
 * async task and dialog reports back to this one instance.
 */
class PuzzleActivity : AppCompatActivity(), GetAllPuzzlesDownloadedListener,
    InternetConnectivityListener, UploadPuzzlePointsInterface, PuzzleClickListener,
    OneButtonDialogInterfaceClickListener, GetYarrowTopPlayersDownloadedListener,
    QuizPuzzleDialogListener {

    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker
    private lateinit var storageUtils: StorageUtils
    private lateinit var openActivityUtils: OpenActivityUtils
    private var globalPuzzlesList = ArrayList<Puzzle>() // helper variable to operate with images
    /**
     * Same list the adapter receives through changeDataList. Unset until loadNextPuzzleImages
     * finds a puzzle at puzzleNumber.
     */
    private lateinit var currentlySelectedPuzzleImages: ArrayList<PuzzleImage>
    private var countDownTimer: CountDownTimer? = null
    /**
     * Target order: the tile at position i is in place when its id equals i. This covers positions
     * 0 to 8.
     */
    private val goodAnswer = intArrayOf(0,1,2,3,4,5,6,7,8)
    /**
     * Tap state: both flags false means no tile is picked, firstClick alone means one tile is
     * marked, and both are reset together once the pair is handled.
     */
    var firstClick = false
    var secondClick = false
    var firstPositionClicked = 0
    var secondPositionClicked = 0
    /**
     * Seconds left on the countdown, rewritten on every tick and zeroed when time runs out. This
     * is the value uploaded as points.
     */
    var overallAmountOfPoints = 0
    private var amountOfMovesForCurrentPuzzle = 0
    /**
     * Zero-based index into globalPuzzlesList. It is loaded from and saved to storage as the last
     * good puzzle, and shown as puzzleNumber + 1.
     */
    private var puzzleNumber = 0
    /**
     * Set only from the membership screen's result. While true, onResume no longer rebuilds the
     * board.
     */
    private var puzzleFreeTimeoutOver = false
    private var adapter: PuzzleAdapter? = null
    private lateinit var user: User
    /**
     * One-based rank of the current user among the downloaded top players, with
     * globalMinePointsAmount holding that user's points. Both stay 0 until findMe matches the
     * user's email.
     */
    private var globalMinePosition = 0
    private var globalMinePointsAmount = 0

    private var currentGlobalDialogInstance: Dialog? = null

    private val puzzleRealmModel = PuzzleRealmModel()
    private var yarrowTopPlayerRealmModel = YarrowTopPlayerRealmModel()
    /**
     * Opened when the activity is constructed and closed in onDestroy. The download callbacks
     * check isClosed before using it.
     */
    private val realm = Realm.getDefaultInstance()

    private var globalYarrowTopPlayersList = ArrayList<YarrowTopPlayer>()

    /**
     * Callback from QuizPuzzleDialogListener after a solved puzzle. It gates or schedules the next
     * level first, then uploads the seconds that were left when the timer stopped.
     */
    override fun onGoodPuzzle() {
        checkUserAndCurrentPuzzleNumber()
        uploadPuzzlePoints(overallAmountOfPoints)
    }

    override fun onGoodQuizQuestion() {
    }

    override fun onWrongAnswer() {
    }

    /**
     * Caches the downloaded ranking in Realm, then recomputes this user's rank from the fresh
     * list. Both Realm branches write the converted list the same way.
     */
    override fun onGetYarrowTopPlayersDownloaded(
        yarrowTopPlayersList: ArrayList<YarrowTopPlayer>,
        onlyUpdate: Boolean
    ) {
        // A download that ends after the screen closed finds the database closed too.
        if (realm.isClosed) return
        globalYarrowTopPlayersList = yarrowTopPlayersList
        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).size == 0) {
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(
                realm,
                ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList)
            )
        } else {
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(
                realm,
                ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList)
            )
        }
        // sort and seek for me
        sortGlobalList()
    }

    /**
     * Sorts a copy by puzzle points, highest first, so the cached list keeps its order. Example:
     * points 50, 40 and 30 with the user on 40 give rank 2.
     */
    private fun sortGlobalList(): ArrayList<YarrowTopPlayer> {
        val sortedList = ArrayList(globalYarrowTopPlayersList.sortedByDescending { it.puzzle_points })
        findMe(sortedList)
        return sortedList
    }

    /**
     * Scans the whole list without stopping early, so if the email appears twice the later entry
     * wins. With no match, the previous rank and points stay as they were.
     */
    private fun findMe(dataList: ArrayList<YarrowTopPlayer>) {
        for (i in dataList.indices) {
            if (user.email == dataList[i].user_email) {
                globalMinePosition = i + 1 // to start position count from 1, because array starts from 0
                globalMinePointsAmount = dataList[i].puzzle_points!!
            }
        }
    }

    /**
     * Listener handed to the time-out dialog. Pressing its button closes the dialog and leaves the
     * screen.
     */
    override fun onDialogButtonClick(dialog: DialogInterface?) {
        dialog?.dismiss()
        finish()
    }

    /**
     * Two-tap swap. The first tap marks a tile, and the second tap either unmarks the same tile or
     * swaps the two and counts a move. Tiles already in their target position are never marked on
     * tap.
     */
    override fun onPuzzleItemClicked(adapterPosition: Int) {

        Log.e("ADAPTER POSITION ", adapterPosition.toString())

        // first click
        if (!firstClick) {
            firstClick = true

            Log.e("Click FIRST ", firstClick.toString())

            firstPositionClicked = adapterPosition
            // Marks the tile only if it is out of place. A tile in place already carries the alpha
            // flag from checkPuzzleAlphas.
            if (!checkIfPuzzleItemIsSolved(adapter?.dataList, firstPositionClicked)) {
                setAlphaOnClickedItem(adapter?.dataList, firstPositionClicked)
            }

        }
        // second click
        else if (!secondClick) {
            secondClick = true

            Log.e("Click SECOND ", secondClick.toString())

            secondPositionClicked = adapterPosition

            if (!checkIfPuzzleItemIsSolved(adapter?.dataList, secondPositionClicked)) {
                setAlphaOnClickedItem(adapter?.dataList, secondPositionClicked)
            }

            // swipe two clicked's
            if (firstClick && secondClick) {
                firstClick = false
                secondClick = false

                // Tapping the same tile twice cancels the selection without counting a move.
                if (firstPositionClicked == secondPositionClicked) {
                    if (!checkIfPuzzleItemIsSolved(adapter?.dataList, firstPositionClicked)) {
                        unSetAlphaOnClickedItem(adapter?.dataList, firstPositionClicked)
                    }
                }
                // swipe them
                else {
                    // Both tiles are read before either write, so the second set does not pick up
                    // the image just written.
                    val firstImage = adapter?.dataList?.get(firstPositionClicked)
                    val secondImage = adapter?.dataList?.get(secondPositionClicked)

                    if (firstImage != null) {
                        adapter?.dataList?.set(secondPositionClicked, firstImage)
                    }

                    if (secondImage != null) {
                        adapter?.dataList?.set(firstPositionClicked, secondImage)
                    }

                    adapter?.notifyItemChanged(firstPositionClicked)
                    adapter?.notifyItemChanged(secondPositionClicked)


                    // Clears the selection mark on both tiles unconditionally. Tiles that landed
                    // in place get the mark back from checkPuzzleAlphas in the unsolved branch.
                    unSetAlphaOnClickedItem(adapter?.dataList, firstPositionClicked)
                    unSetAlphaOnClickedItem(adapter?.dataList, secondPositionClicked)

                    // set moves
                    Log.e("Click obaja ", "$firstClick $secondClick")
                    increaseMovesAmount()

                    // The timer is cancelled before the dialog is shown, so overallAmountOfPoints
                    // keeps the seconds from the last tick as the score.
                    if (checkIfPuzzleIsSolved(adapter?.dataList)) {
                        cancelCountdownTimer()
                        val dialog = DialogUtils.createRightAndBadAnswerQuizPuzzleDialog(
                            this@PuzzleActivity,
                            getString(R.string.puzzle_good_answer),
                            goodAnswer = true,
                            isQuiz = false,
                            membershipId = user.membershipId,
                            placement = globalMinePosition,
                            pointsAmount = globalMinePointsAmount,
                            dialogListener = this
                        )
                        currentGlobalDialogInstance = dialog
                        dialog?.show()

                        // The next level is saved right away. After the last level, the level
                        // goes back to 0, here and in storage, so play starts over from the first.
                        puzzleNumber++
                        // ak je viac levlov ako je ich vo vseobecnom hociaky pouzivatel zacne od zaciatku
                        if (puzzleNumber >= globalPuzzlesList.size) {
                            // delete last good puzzle
                            puzzleNumber = 0
                            storageUtils.storeLastGoodPuzzle(0)

                            DialogUtils.createPuzzleCongratulationsDialog(this@PuzzleActivity)
                        } else {
                            // uloz cislo dalsej levlu
                            storageUtils.storeLastGoodPuzzle(puzzleNumber)
                        }

                        // A solved board has every tile flagged, which also covers the two just
                        // swapped.
                        updateAlphaChannel(adapter?.dataList)
                    } else {
                        // Re-flags every tile that now sits in place after the swap cleared the
                        // marks.
                        checkPuzzleAlphas(adapter?.dataList)
                    }
                }
            }
        }
    }

    /**
     * Request code 1 is what onActivityResult matches. The extra tells the membership screen that
     * it was opened because the free levels ran out.
     */
    private fun openMembershipInfoActivitySpecial() {
        val membershipInfoIntent = Intent(this, MembershipInfoActivity::class.java)
        membershipInfoIntent.putExtra("puzzleFreeTimeoutOver", true)
        startActivityForResult(membershipInfoIntent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hides the board only when the membership screen answers RESULT_OK with the flag still
        // true.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            puzzleFreeTimeoutOver = data?.getBooleanExtra("puzzleFreeTimeoutOver", false)!!
            if (puzzleFreeTimeoutOver) {
                cancelCountdownTimer()
                timeRunOutChangeUI()
            }
        }
    }

    /**
     * True when the tile at itemIndex has the id goodAnswer expects there. A missing adapter or
     * image counts as not in place.
     */
    private fun checkIfPuzzleItemIsSolved(dataList: ArrayList<PuzzleImage>?, itemIndex: Int): Boolean {
        val actualId = dataList?.get(itemIndex)?.id
        val expectedId = goodAnswer[itemIndex]
        return actualId != null && actualId == expectedId
    }

    /**
     * Both alpha helpers change the flag on the image object and redraw only that row, so the rest
     * of the grid is not rebound.
     */
    private fun setAlphaOnClickedItem(dataList: ArrayList<PuzzleImage>?, index: Int) {
        dataList!![index].setChangeAlpha(true)
        adapter?.notifyItemChanged(index)
    }

    private fun unSetAlphaOnClickedItem(dataList: ArrayList<PuzzleImage>?, index: Int) {
        dataList!![index].setChangeAlpha(false)
        adapter?.notifyItemChanged(index)
    }

    /**
     * Only sets flags and never clears them. Clearing happens in unSetAlphaOnClickedItem.
     */
    private fun checkPuzzleAlphas(dataList: ArrayList<PuzzleImage>?) {
        dataList!!.size
        for (i in 0 until dataList.size) {
            val actualId = dataList[i].id
            val expectedId = goodAnswer[i]
         if (actualId != null && actualId == expectedId) {
                dataList[i].setChangeAlpha(true)
                adapter?.notifyItemChanged(i)
            }
        }
    }

    /**
     * Flags every tile, used once the whole puzzle is in order.
     */
    private fun updateAlphaChannel(dataList: ArrayList<PuzzleImage>?) {
        for (i in 0 until dataList!!.size) {
            dataList[i].setChangeAlpha(true)
            adapter?.notifyItemChanged(i)
        }
    }

    /**
     * Compares every position with goodAnswer and returns false at the first mismatch.
     */
    private fun checkIfPuzzleIsSolved(dataList: ArrayList<PuzzleImage>?): Boolean {

        for (i in 0 until dataList!!.size) {
            val actualId = dataList[i].id
            val expectedId = goodAnswer[i]
            if (actualId == null || actualId != expectedId) {
                return false
            }
        }
        // an empty puzzle is never solved
        return dataList.isNotEmpty()
    }

    /**
     * Runs after a solved puzzle, when the stored level has already moved forward. Users without
     * login, and logged-in users whose membershipId is not 1, 3 or 5, are stopped once the stored
     * level reaches 2. Example: solving index 1 stores 2, so the board is hidden and the
     * membership screen opens instead of a third level.
     */
    private fun checkUserAndCurrentPuzzleNumber() {
        // if user without login
        if (storageUtils.userTypeNew == getString(R.string.special_without_login_user)) {

            if (storageUtils.lastGoodPuzzle >= 2) {
                // nastav spat na level 1
                storageUtils.storeLastGoodPuzzle(0)
                cancelCountdownTimer()
                timeRunOutChangeUI()
                currentGlobalDialogInstance?.dismiss()
                openMembershipInfoActivitySpecial()
            } else {
                cancelCountdownTimer()
                // The 4-second delay leaves the result dialog on screen before the board is
                // reshuffled and the countdown restarts.
                Handler().postDelayed({
                    loadNextPuzzleImages(puzzleNumber)
                    startCountdownTimer()
                }, 4000)
            }
        }
        // if user logged in
        else {
            // if user not premium
            if (user.membershipId != 1 && user.membershipId != 3 && user.membershipId != 5) {
                if (storageUtils.lastGoodPuzzle >= 2) {
                    // nastav spat na level 1
                    storageUtils.storeLastGoodPuzzle(0)
                    cancelCountdownTimer()
                    timeRunOutChangeUI()
                    currentGlobalDialogInstance?.dismiss()
                    openMembershipInfoActivitySpecial()
                } else {
                    cancelCountdownTimer()
                    currentGlobalDialogInstance?.dismiss()
                    Handler().postDelayed({
                        loadNextPuzzleImages(puzzleNumber)
                        startCountdownTimer()
                    }, 4000)
                }
            } else {
                cancelCountdownTimer()
                currentGlobalDialogInstance?.dismiss()
                Handler().postDelayed({
                    loadNextPuzzleImages(puzzleNumber)
                    startCountdownTimer()
                }, 4000)
            }
        }
    }

    /**
     * Leaves only the timed-out message visible. Moves, grid and bottom info are hidden together.
     */
    private fun timeRunOutChangeUI() {
        rl_moves.visibility = View.GONE
        rv_puzzles.visibility = View.GONE
        rl_bottom_info.visibility = View.GONE
        tv_free_version_timed_out.visibility = View.VISIBLE
    }

    /**
     * Shows the points total returned by the upload, then reloads the ranking so rank and points
     * match it.
     */
    override fun onUploadPuzzlePointsCompleted(actualPuzzlePoints: Int) {
        tv_user_points_amount.text = actualPuzzlePoints.toString()
        getYarrowTopPlayers()
    }

    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            // An empty list means nothing is loaded, for example after onStop cleared it or an
            // offline start. Regaining connection then triggers a full download and a ranking
            // refresh.
            if (globalPuzzlesList.isEmpty()) {
                // start downloading puzzles
                startDownloadingPuzzles(onlyUpdate = false)
                getYarrowTopPlayers()
            }
        }
    }

    /**
     * onlyUpdate true is the background check started from onResume and touches only the cache.
     * False means the board is still empty and must be built from this list.
     */
    override fun onGetAllPuzzlesDownloadCompleted(
        puzzlesList: ArrayList<Puzzle>,
        onlyUpdate: Boolean?
    ) {
        if (realm.isClosed) return

        // The in-memory list takes the server's copy before any comparison, whichever branch
        // follows.
        globalPuzzlesList = puzzlesList

        if (onlyUpdate == true) {

            // compare last changed date and update realm if something on server has changed
            val remotePuzzlesCount = globalPuzzlesList.size
            val localPuzzlesCount = puzzleRealmModel.getAllPuzzles(realm).size

            // Any difference in count replaces the whole cache and reloads the in-memory list from
            // Realm.
            if (remotePuzzlesCount > localPuzzlesCount) {
                puzzleRealmModel.deleteAllPuzzles(realm)
                puzzleRealmModel.addPuzzles(realm, ConvertUtils.convertPuzzles(puzzlesList))
                updateGlobalPuzzlesList()
            } else if (remotePuzzlesCount < localPuzzlesCount) {
                puzzleRealmModel.deleteAllPuzzles(realm)
                puzzleRealmModel.addPuzzles(realm, ConvertUtils.convertPuzzles(puzzlesList))
                updateGlobalPuzzlesList()
            } else {
                // ak nastanu zmeny v nejakom puzzly
                var generateNew = false
                // With equal counts, each puzzle's datetime is compared with the cached copy of
                // the same id. A puzzle missing locally, or a null datetime, is skipped.
                for (i in 0 until globalPuzzlesList.size) {
                    val remoteDatetime = globalPuzzlesList[i].datetime
                    val localDatetime = puzzleRealmModel.getPuzzleById(realm, globalPuzzlesList[i].id)?.datetime

                    if (remoteDatetime != null && localDatetime != null) {
                        // Datetimes are treated as Unix seconds, so they are multiplied by 1000
                        // for Date. Example: 1600000000 becomes 1600000000000 ms.
                        val remoteDate = Date(remoteDatetime.toLong() * 1000)
                        val localDate = Date(localDatetime.toLong() * 1000)

                        if (remoteDate.compareTo(localDate) == 0) {
                            Log.e("ČASY puzzle ", "rovnaké")
                        } else {
                            Log.e("ČASY puzzle ", "odlišné a index $i")
                            generateNew = true
                        }
                    }

                }
                if (generateNew) {
                    puzzleRealmModel.addPuzzles(realm, ConvertUtils.convertPuzzles(puzzlesList))
                    updateGlobalPuzzlesList()
                }

            }
        } else {
            // save puzzles
            if (puzzleRealmModel.getAllPuzzles(realm).size == 0) {
                puzzleRealmModel.addPuzzles(realm, ConvertUtils.convertPuzzles(puzzlesList))
            }
            // load images of the current puzzle
            loadNextPuzzleImages(puzzleNumber = puzzleNumber)
            initRecyclerView()
            startCountdownTimer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, which is why hideStatusBar comes
        // first.
        hideStatusBar()
        setContentView(R.layout.activity_puzzle)
        setPuzzleTitleImageView()

        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        // Registered here and removed in onStop, then registered again in onRestart, so the
        // listener is only active while the screen is visible.
        internetAvailabilityChecker.addInternetConnectivityListener(this)

        storageUtils = StorageUtils(applicationContext)
        openActivityUtils = OpenActivityUtils(applicationContext)

        user = storageUtils.loadCurrentUser()

        checkChineseLanguage()

        // Resumes at the level saved by the last solve or back press.
        puzzleNumber = storageUtils.lastGoodPuzzle

        setUserName()
        setPuzzlePoints()

        rl_back.setOnClickListener { onBackPressed() }

        imv_yarrow.setOnClickListener {
            openActivityUtils.openYarrowActivity(
                getString(R.string.option_puzzle))
        }

        applyDensityCheckOnRedSecondsAmount()
    }

    /**
     * DENSITY_XXHIGH is 480 dpi. At or below it the seconds text is set to 26sp, and denser
     * screens keep the layout's size.
     */
    private fun applyDensityCheckOnRedSecondsAmount() {
        val displayDensityDpi = resources.displayMetrics.densityDpi
        if (displayDensityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            tv_seconds_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
        }
    }

    override fun onResume() {
        super.onResume()

        // check if we have internet and puzzles in realm, else download puzzles
        if (puzzleRealmModel.getAllPuzzles(realm).size == 0) {
            startDownloadingPuzzles(false)
        }
        else {
            globalPuzzlesList = puzzleRealmModel.getAllPuzzles(realm)
            startDownloadingPuzzles(true)
            // Once the free levels are used up, coming back to the screen keeps the board hidden.
            if (!puzzleFreeTimeoutOver) {
                loadNextPuzzleImages(puzzleNumber)
                initRecyclerView()
                startCountdownTimer()
            }
        }

        checkAndGetYarrowTopPlayers()
    }

    /**
     * A cached ranking is sorted and shown at once. With a connection, a refresh with onlyUpdate
     * true then runs and replaces it on completion.
     */
    private fun checkAndGetYarrowTopPlayers() {
        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).size == 0) {
            // start downloading
            getYarrowTopPlayers()
        } else {
            // if we have some remote data, lets take top yarrow and set it
            globalYarrowTopPlayersList = yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm)
            sortGlobalList()

            // if there is some internet, extract new records and place somewhere in list (ak je zaznam niekde)
            // trick => first show old items in list, after download changes show list refactored with new changes
            if (NetworkUtils.checkInternetConnection(applicationContext)) {
                GetTopPlayersAsyncTask(this, true).execute()
            }
        }
    }

    private fun getYarrowTopPlayers() {
        // check internet connection and start downloading latest top players
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            GetTopPlayersAsyncTask(this, false).execute()
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.error_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onPause() {
        super.onPause()
        // The countdown stops while the screen is paused. onResume builds the board again, which
        // starts a fresh 91-second timer.
        cancelCountdownTimer()
    }

    override fun onStop() {
        super.onStop()

        if (globalPuzzlesList.isNotEmpty()) {
            // Emptying the list lets onInternetConnectivityChanged trigger a fresh download if
            // connection returns before onResume.
            globalPuzzlesList.clear()
        }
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

    override fun onBackPressed() {
        super.onBackPressed()
        // store correct number
        storageUtils.storeLastGoodPuzzle(puzzleNumber)
    }

    private fun uploadPuzzlePoints(pointsAmount: Int) {
        // The user is reloaded from storage so the membership check uses the latest saved data.
        // Points are uploaded only for logged-in users with a membership and a connection, and
        // otherwise are silently dropped.
        user = storageUtils.loadCurrentUser()
        MembershipUtils().run {
            if (storageUtils.userTypeNew == getString(R.string.special_logged_user)) {
                if (getIfIHaveMembership(user.membershipId)) {
                    if (NetworkUtils.checkInternetConnection(applicationContext)) {
                        UploadPuzzlePointsAsyncTask(applicationContext, this@PuzzleActivity)
                            .execute(
                                pointsAmount
                            )
                    }
                }
            }
        }
    }

    private fun nullifyAmountOfMoves() {
        amountOfMovesForCurrentPuzzle = 0
        tv_moves_amount.text = amountOfMovesForCurrentPuzzle.toString()
    }

    /**
     * Shuffles the whole puzzle list first, so the level index picks whichever puzzle lands there.
     * The tile order of that puzzle is shuffled too. An index past the end leaves the board
     * unchanged.
     */
    private fun loadNextPuzzleImages(puzzleNumber: Int) {
        shufflePuzzlesList()
        if (puzzleNumber < globalPuzzlesList.size) {
            // read currently selected puzzle images
            currentlySelectedPuzzleImages =
                globalPuzzlesList[puzzleNumber].images
            nullifyAmountOfMoves()
            Collections.shuffle(currentlySelectedPuzzleImages) // shuffle list after getter
            tv_level_number.text = (puzzleNumber + 1).toString()
            adapter?.changeDataList(currentlySelectedPuzzleImages)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun updateGlobalPuzzlesList() {
        globalPuzzlesList = puzzleRealmModel.getAllPuzzles(realm)
    }

    /**
     * The flag goes straight to the task as its execute argument and comes back as onlyUpdate in
     * onGetAllPuzzlesDownloadCompleted.
     */
    private fun startDownloadingPuzzles(onlyUpdate: Boolean?) {
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            GetAllPuzzlesAsyncTask(
                applicationContext,
                this
            ).execute(onlyUpdate)
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.error_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Scales the title image to its intrinsic size divided by 1.9, centred. Example: 380 by 190 px
     * becomes 200 by 100 px.
     */
    private fun setPuzzleTitleImageView() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.puzzle_title)
        val width = drawable?.intrinsicWidth
        val height = drawable?.intrinsicHeight

        if (width != null && height != null) {
            val layoutParams = RelativeLayout.LayoutParams(
                (width / 1.9).toInt(),
                (height / 1.9).toInt()
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            imv_puzzle_title.layoutParams = layoutParams
        }
    }

    private fun hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    private fun increaseMovesAmount() {
        amountOfMovesForCurrentPuzzle++
        tv_moves_amount.text = amountOfMovesForCurrentPuzzle.toString()
    }

    private fun setUserName() {
        if (storageUtils.userTypeNew == getString(R.string.special_without_login_user)) {
            tv_user_name.text = getString(R.string.unsigned_user)
        } else {
            tv_user_name.text = user.firstName
        }
    }

    private fun setPuzzlePoints() {
        // A value of -1 shows a placeholder and hides the points label.
        if (user.puzzlePoints == -1) // user does not have assigned any puzzle points
        {
            tv_user_points_amount.text = "----"
            tv_user_points_text.visibility = View.GONE
        } else {
            tv_user_points_amount.text = user.puzzlePoints.toString()
        }
    }

    /**
     * Any running timer is cancelled first, so two timers never tick together. The 91000 ms at
     * 1000 ms intervals gives roughly 90 ticks. progress counts ticks and drives the progress bar.
     */
    private fun startCountdownTimer() {
        cancelCountdownTimer()
        countDownTimer = object : CountDownTimer(91000, 1000) {

            var progress = 0

            // Pushes the bar one step further, then zeroes the points and both number displays.
            // The time-out dialog appears only if the activity is not already finishing.
            override fun onFinish() {
                Log.e("COUNTDOWN TIMER ", "finished")
                progress++
                progress_bar.progress = progress
                overallAmountOfPoints = 0

                progress = 0
                updateSecondsAndLevelPoints(progress.toLong())

                // ak pouzivatel nepozerá cez aktivitu
                if (!isFinishing) {
                    DialogUtils.createTimeOutDialog(
                        this@PuzzleActivity,
                        listener = this@PuzzleActivity,
                        placement = globalMinePosition,
                        amountOfPoints = globalMinePointsAmount
                    )
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.e("COUNTDOWN TIMER ", "ms to finished: $millisUntilFinished")
                // change progress bar
                progress++
                progress_bar.progress = progress

                // Whole seconds left become the score. Example: 37,400 ms left gives 37 points.
                overallAmountOfPoints = (millisUntilFinished / 1000).toInt()
                updateSecondsAndLevelPoints(millisUntilFinished / 1000)
            }
        }

        countDownTimer?.start()
    }

    /**
     * Cancel only stops the timer and keeps the reference. startCountdownTimer replaces it.
     */
    private fun cancelCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    /**
     * Seconds left and level points always show the same number.
     */
    private fun updateSecondsAndLevelPoints(progressValue: Long) {
        tv_seconds_amount.text = progressValue.toInt().toString()
        tv_level_points_amount.text = progressValue.toInt().toString()
    }

    private fun shufflePuzzlesList() {
        Collections.shuffle(globalPuzzlesList)
    }

    /**
     * Column count is the image count divided by 3, rounded up. Example: 9 images give 3 columns,
     * and 10 give 4.
     */
    private fun initRecyclerView() {
        val puzzleImages = globalPuzzlesList[puzzleNumber].images
        adapter = PuzzleAdapter(applicationContext, ArrayList(puzzleImages), this@PuzzleActivity) // a copy, so a later changeDataList never clears its own list
        val calculatedColumnsAmount = ceil(globalPuzzlesList[puzzleNumber].images.size.toDouble() / 3).toInt()
        val gridLayoutManager = GridLayoutManager(applicationContext, calculatedColumnsAmount)

        rv_puzzles.layoutManager = gridLayoutManager
        rv_puzzles.adapter = adapter
    }

    private fun checkChineseLanguage() {
        val currentLanguage = Locale.getDefault()

        // Only the language code is checked, so every Chinese region gets the CJK font on the
        // listed text views.
        if (currentLanguage.language == "zh") {

            val typeface = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)

            tv_moves_text.typeface = typeface
            tv_moves_amount.typeface = typeface
            tv_user_name.typeface = typeface
            tv_user_points_amount.typeface = typeface
            tv_user_points_text.typeface = typeface
            tv_level_text.typeface = typeface
            tv_level_points_amount.typeface = typeface
            tv_level_points_text.typeface = typeface
            tv_seconds_text.typeface = typeface
            tv_free_version_timed_out.typeface = typeface

            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }
    }
}
