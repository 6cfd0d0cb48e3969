/*
 * Runs a timed quiz screen: questions for the device language come from the Realm cache or a
 * background download, are shuffled, and are shown one at a time with their answers in a
 * RecyclerView. A correct answer advances quizQuestionNumber, shows a result dialog and, for
 * members, uploads the seconds left on the countdown as points. onWrongAnswer restarts from the
 * first question, and a finished countdown shows a time-out dialog. The reached index is persisted
 * through StorageUtils and reread in onStart, and some user types are capped at four stored
 * answers before being sent to a membership screen. Top players are cached in Realm and sorted to
 * find the user's own rank and points for the dialogs, and the shared Realm instance is closed in
 * onDestroy, so download callbacks check it before touching it.
 */
package com.draretra.navizooapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.draretra.navizooapp.R
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.adapter.QuizAnswerAdapter
import com.draretra.navizooapp.asynctasks.GetAllQuizQuestionAsyncTask
import com.draretra.navizooapp.asynctasks.GetTopPlayersAsyncTask
import com.draretra.navizooapp.asynctasks.UploadQuizPointsAsyncTask
import com.draretra.navizooapp.data.QuizQuestionAnswer
import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.data.model.QuizQuestion
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.GetAllQuizQuestionDownloadedListener
import com.draretra.navizooapp.interfacy.GetYarrowTopPlayersDownloadedListener
import com.draretra.navizooapp.interfacy.OneButtonDialogInterfaceClickListener
import com.draretra.navizooapp.interfacy.QuizAnswerClickListener
import com.draretra.navizooapp.interfacy.QuizPuzzleDialogListener
import com.draretra.navizooapp.interfacy.UploadQuizPointsInterface
import com.draretra.navizooapp.realm.model.QuizQuestionRealmModel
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

import kotlinx.android.synthetic.main.activity_quiz.*

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

class QuizActivity : AppCompatActivity(), GetAllQuizQuestionDownloadedListener,
        QuizAnswerClickListener, UploadQuizPointsInterface, InternetConnectivityListener,
        OneButtonDialogInterfaceClickListener, QuizPuzzleDialogListener, GetYarrowTopPlayersDownloadedListener {

    /**
     * Loaded from storage in onCreate and reloaded before each upload; setUserName and
     * setQuizPoints read it, so it must be set before they run.
     */
    private lateinit var user: User

    /**
     * Question order the player sees; shuffled in place, cleared in onStop and replaced from Realm
     * or a download.
     */
    private var globalQuizQuestionsList: ArrayList<QuizQuestion> = ArrayList()

    /**
     * Zero-based index of the current question, which is also how many questions were answered
     * correctly in this run.
     */
    private var quizQuestionNumber: Int = 0

    private lateinit var openActivityUtils: OpenActivityUtils

    /**
     * Set only by loadNextQuizQuestion; reading it before the first question is loaded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentlySelectedQuizQuestion: QuizQuestion

    private var adapter: QuizAnswerAdapter? = null

    private var countDownTimer: CountDownTimer? = null

    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker

    /**
     * Set from the membership screen's result; when true, onResume skips loading a question and
     * starting the timer.
     */
    private var quizFreeTimeoutOver: Boolean = false

    private lateinit var storageUtils: StorageUtils

    /**
     * Last answer dialog shown, kept so the free-tier check can dismiss it before leaving the
     * quiz.
     */
    private var currentGlobalDialogInstance: Dialog? = null

    private val quizQuestionRealmModel = QuizQuestionRealmModel()

    private var yarrowTopPlayerRealmModel = YarrowTopPlayerRealmModel()

    /**
     * Opened when the activity is constructed and closed in onDestroy; every Realm access,
     * including those in download callbacks, must happen before that.
     */
    private val realm = Realm.getDefaultInstance()

    /**
     * One-based rank of the user in the sorted top players; stays 0 until the user's email is
     * found.
     */
    private var globalMinePosition: Int = 0

    private var globalMinePointsAmount: Int = 0

    /**
     * Top players as downloaded or cached, in unsorted order; ranking works on a sorted copy.
     */
    private var globalYarrowTopPlayersList: ArrayList<YarrowTopPlayer> = ArrayList()

    /**
     * Whole seconds left on the countdown, overwritten on every tick and sent as points on a
     * correct answer; 0 after the timer finishes.
     */
    var overallAmountOfPoints: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_quiz)

        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        // Removed in onStop and added again in onRestart, so connectivity callbacks arrive only
        // while the screen is started.
        internetAvailabilityChecker.addInternetConnectivityListener(this)

        storageUtils = StorageUtils(applicationContext)
        openActivityUtils = OpenActivityUtils(applicationContext)
        user = storageUtils.loadCurrentUser()

        //Resize title image view(quiz)
        val imageFromResourcesDrawable = ContextCompat.getDrawable(this, R.drawable.quiz_title)
        val imageWidth = imageFromResourcesDrawable?.intrinsicWidth
        val imageHeight = imageFromResourcesDrawable?.intrinsicHeight

        if (imageWidth != null && imageHeight != null) {
            // Shows the title at about half size, e.g. a 380x120 drawable gets 200x63 (120 / 1.9 =
            // 63.15, truncated).
            val decreasedWidth = (imageWidth / 1.9).toInt()
            val decreasedHeight = (imageHeight / 1.9).toInt()

            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(decreasedWidth, decreasedHeight)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            imv_quiz_title.layoutParams = params
        }

        checkChineseLanguage()

        // The stored index decides where the run resumes; onStart reads it again.
        quizQuestionNumber = storageUtils.getLastGoodQuizQuestion()

        setUserName()

        setQuizPoints()

        //Handling onClick back button
        rl_back.setOnClickListener {
            onBackPressed()
        }

        imv_yarrow.setOnClickListener {
            val yarrowHeader = getString(R.string.option_quizz)
            openActivityUtils.openYarrowActivity(yarrowHeader)

        }

        applyDensityCheckOnRedSecondsAmount()
    }

    private fun timeRunOutChangeUI() {
        tv_quiz_question.visibility = View.GONE
        tv_quiz_current_question_number.visibility = View.GONE
        rv_quiz_answers.visibility = View.GONE
        rl_bottom_info.visibility = View.GONE
        tv_free_version_timed_out.visibility = View.VISIBLE
    }

    /**
     * Builds a new list sorted by quiz_points, highest first, and leaves
     * globalYarrowTopPlayersList in its original order; the rank fields are set as a side effect
     * of findMe.
     */
    private fun sortGlobalList(): ArrayList<YarrowTopPlayer> {
        val sortedList = ArrayList(globalYarrowTopPlayersList.sortedByDescending { it.quiz_points })
        //Trying to find myself in List and setting rank
        findMe(sortedList)
        return sortedList
    }

    /**
     * Scans every entry and lets a later match overwrite an earlier one; if the email is absent,
     * the previous rank and points stay. Example: sorted [A 50, user 30, B 10] gives position 2
     * and 30 points. A null quiz_points on the matching entry throws.
     */
    private fun findMe(dataList: ArrayList<YarrowTopPlayer>) {
        for (i in 0 until dataList.size) {
            if (user.email.equals(dataList[i].user_email)) {
                globalMinePosition = i + 1
                globalMinePointsAmount = dataList[i].quiz_points!!
            }
        }
    }

    /**
     * An empty cache means a full download (flag false); otherwise the cached list gives a rank at
     * once and a refresh download runs with flag true when online.
     */
    private fun checkAndGetYarrowTopPlayers() {
        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).isEmpty()) {
            getYarrowTopPlayers()
        } else {
            globalYarrowTopPlayersList = yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm)
            sortGlobalList()
            //Also let's do again Internet request to download all of them and refresh
            if (NetworkUtils.checkInternetConnection(applicationContext)) {
                GetTopPlayersAsyncTask(this, true).execute()

            }
        }
    }

    /**
     * Offline, only a toast is shown, and the rank keeps its previous values.
     */
    private fun getYarrowTopPlayers() {
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            GetTopPlayersAsyncTask(this, false).execute()

        } else {
            Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With cached questions, a question and the timer start immediately and the download only
     * refreshes; with an empty cache, nothing is shown until the download callback loads the first
     * question.
     */
    override fun onResume() {
        super.onResume()

        //In case there is no data in Realm Database, download them
        if (quizQuestionRealmModel.getAllQuizQuestions(realm, Locale.getDefault().language).isEmpty()) {
            startDownloadingQuizQuestions(false)
        } else {
            //Set global list to list loaded from Realm Database
            globalQuizQuestionsList = quizQuestionRealmModel.getAllQuizQuestions(realm, Locale.getDefault().language)
            //Also let's do again Internet request to download all of them and refresh
            startDownloadingQuizQuestions(true)
            if (!quizFreeTimeoutOver) {
                //Load next quiz question (depends on their quantity and type of user (membership) and parameter if there is still time for that question)
                loadNextQuizQuestion(quizQuestionNumber)

                //Init RecyclerView
                initRecyclerView()

                //Start Countdown Timer
                startCountdownTimer()
            }
        }
        checkAndGetYarrowTopPlayers()
    }

    override fun onGoodPuzzle() {
    }

    /**
     * Persists the current index so a later resume starts here, restarts the countdown at its full
     * length, then shows the question at that index and swaps the adapter's answers to it.
     */
    override fun onGoodQuizQuestion() {
        //Restore timer
        startCountdownTimer()
        //Store
        storageUtils.storeLastGoodQuizQuestion(quizQuestionNumber)
        //Next relevant question
        loadNextQuizQuestion(quizQuestionNumber)
        //Notify adapter
        adapter?.changeDataList(currentlySelectedQuizQuestion.answers!!)
    }

    /**
     * Resets both the stored and the in-memory index to 0, so the run starts over from the first
     * question with a fresh countdown.
     */
    override fun onWrongAnswer() {
        storageUtils.storeLastGoodQuizQuestion(0)
        quizQuestionNumber = 0

        //Reset timer
        cancelCountdownTimer()
        //Next relevant question
        loadNextQuizQuestion(quizQuestionNumber)
        //Notify adapter
        adapter?.changeDataList(currentlySelectedQuizQuestion.answers!!)
        startCountdownTimer()
    }

    /**
     * Shows the total returned by the upload, then downloads top players again so the rank
     * reflects the new points.
     */
    override fun onUploadQuizPointsCompleted(actualQuizPoints: Int) {
        tv_user_points_amount.text = actualQuizPoints.toString()

        getYarrowTopPlayers()
    }

    /**
     * Compares the clicked answer's id with correctAnswer; a null answer gives a null id. Example:
     * with 10 questions, answering index 9 correctly makes the index 10, which is >= 10, so the
     * quiz ends and the stored index goes back to 0. Both correct branches upload whatever seconds
     * the last tick recorded.
     */
    override fun onQuizAnswerClick(quizQuestionAnswer: QuizQuestionAnswer?) {
        val quizQuestionAnswerId = quizQuestionAnswer?.id
        if (quizQuestionAnswerId == currentlySelectedQuizQuestion.correctAnswer) {
            //Move on to the next question
            quizQuestionNumber++

            if (quizQuestionNumber >= globalQuizQuestionsList.size) {
                //Cancel Countdown timer
                cancelCountdownTimer()

                //Store cause next question will start from zero
                storageUtils.storeLastGoodQuizQuestion(0)

                //Show congratulations dialog
                DialogUtils.createQuizCongratulationsDialog(this)

                uploadQuizPoints(overallAmountOfPoints)
            } else {
                //Cancel Countdown timer
                cancelCountdownTimer()

                val textShown = getString(R.string.good_answer)

                currentGlobalDialogInstance = DialogUtils.createRightAndBadAnswerQuizPuzzleDialog(this, textShown, goodAnswer = true, isQuiz = true,
                        membershipId = user.membershipId, placement = globalMinePosition,
                        pointsAmount = globalMinePointsAmount, dialogListener = this)
                currentGlobalDialogInstance?.show()

                uploadQuizPoints(overallAmountOfPoints)

            }
        } else {
            //Cancel Countdown timer
            cancelCountdownTimer()

            val textShown = getString(R.string.wrong_answer)

            currentGlobalDialogInstance = DialogUtils.createRightAndBadAnswerQuizPuzzleDialog(this, textShown, goodAnswer = false, isQuiz = true,
                    membershipId = user.membershipId, placement = globalMinePosition,
                    pointsAmount = globalMinePointsAmount, dialogListener = this)
            currentGlobalDialogInstance?.show()
        }

        // Runs after every answer; it reads the persisted index, not quizQuestionNumber, so it
        // sees the value last stored by onGoodQuizQuestion, onWrongAnswer or onBackPressed.
        checkUserAndCurrentQuizQuestionNumber()
    }

    /**
     * Request code 1 and the extra are matched in onActivityResult, which reads the same extra
     * back from the result.
     */
    private fun openMembershipInfoActivitySpecial() {
        val intent = Intent(this, MembershipInfoActivity::class.java)
        intent.putExtra("quizFreeTimeoutOver", true)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result without an Intent throws here because of !!.
            quizFreeTimeoutOver = data?.getBooleanExtra("quizFreeTimeoutOver", false)!!
            if (quizFreeTimeoutOver) {
                cancelCountdownTimer()
                timeRunOutChangeUI()
            }
        }

    }

    /**
     * The limit is four stored correct answers. Users of the special_without_login_user type go to
     * the membership screen for a result; other users whose membershipId is not 1, 3 or 5 are sent
     * there without a result, and ids 1, 3 and 5 have no limit.
     */
    private fun checkUserAndCurrentQuizQuestionNumber() {
        //Check lastGoodQuizQuestion for users without free access to the whole quiz
        when (storageUtils.userTypeNew) {
            getString(R.string.special_without_login_user) -> {
                if (storageUtils.getLastGoodQuizQuestion() >= 4) {
                    //Set to zero
                    storageUtils.storeLastGoodQuizQuestion(0)
                    //Cancel Countdown timer
                    cancelCountdownTimer()
                    timeRunOutChangeUI()
                    //Close the dialog and start MembershipInfoActivity
                    if (currentGlobalDialogInstance != null) {
                        currentGlobalDialogInstance!!.dismiss()
                    }

                    openMembershipInfoActivitySpecial()
                }
            }
            else -> {
                when (user.membershipId) {
                    1, 3, 5 -> {
                    }
                    else -> {
                        if (storageUtils.getLastGoodQuizQuestion() >= 4) {
                            //Set to zero
                            storageUtils.storeLastGoodQuizQuestion(0)
                            //Cancel Countdown timer
                            cancelCountdownTimer()
                            timeRunOutChangeUI()
                            //Close the dialog and start MembershipInfoActivity
                            if (currentGlobalDialogInstance != null) {
                                currentGlobalDialogInstance!!.dismiss()
                            }

                            openActivityUtils.openMembershipInfoActivity()
                        }
                    }
                }
            }
        }
    }

    /**
     * The one-button dialog ends the quiz screen.
     */
    override fun onDialogButtonClick(dialog: DialogInterface?) {
        dialog?.dismiss()
        //Closing Quiz...
        finish()
    }

    /**
     * Points are uploaded only for the special_logged_user type, when MembershipUtils reports a
     * membership and the device is online; otherwise nothing is sent and no message is shown.
     */
    private fun uploadQuizPoints(pointsAmount: Int) {

        //Refresh, maybe server returned some new info about user
        user = storageUtils.loadCurrentUser()

        val membershipUtils = MembershipUtils()

        if (storageUtils.userTypeNew == getString(R.string.special_logged_user)) {
            if (membershipUtils.getIfIHaveMembership(user.membershipId)) {
                //Check internet connection
                if (NetworkUtils.checkInternetConnection(applicationContext)) {
                    UploadQuizPointsAsyncTask(applicationContext, this).execute(pointsAmount)
                }
            }
        }
    }

    /**
     * With onlyUpdate true, this is a background refresh: the list is replaced by the download,
     * and the database is rewritten when the counts differ or any timestamp differs; otherwise
     * only a reshuffle happens. With false or null, it is the first load: shuffle, cache if empty,
     * then show a question, the answers and the timer.
     */
    override fun onGetAllQuizQuestionDownloadCompleted(quizQuestionsList: ArrayList<QuizQuestion>, onlyUpdate: Boolean?) {
        // A download that ends after the screen closed finds the database closed too.
        if (realm.isClosed) return
        globalQuizQuestionsList = quizQuestionsList

        if (onlyUpdate == true) {
            //There is something to check and compare in order to determine if we need to update at all
            val quizQuestionRealmInDBNumber = quizQuestionRealmModel.getAllQuizQuestions(realm, Locale.getDefault().language).size
            val downloadedQuizQuestionsSize = globalQuizQuestionsList.size
            //If the number of questions differs, we clear all data from database and write them again
            if (downloadedQuizQuestionsSize > quizQuestionRealmInDBNumber) {
                quizQuestionRealmModel.deleteAllQuizQuestions(realm)
                quizQuestionRealmModel.addQuizQuestions(realm, ConvertUtils.convertQuizQuestions(quizQuestionsList))
                updateGlobalQuizQuestionList()

            } else if (downloadedQuizQuestionsSize < quizQuestionRealmInDBNumber) {
                quizQuestionRealmModel.deleteAllQuizQuestions(realm)
                quizQuestionRealmModel.addQuizQuestions(realm, ConvertUtils.convertQuizQuestions(quizQuestionsList))
                updateGlobalQuizQuestionList()
            } else {
                //Population is the same - there may be some differences in their items
                var updateBecauseSomethingDiffers = false
                // Same count: each downloaded question is matched by id with its stored copy, and
                // a single differing timestamp marks the whole set for rewriting.
                for (i in 0 until globalQuizQuestionsList.size) {
                    val quizQuestionFromInternetTimeStamp = globalQuizQuestionsList[i].datetime
                    // A question missing from Realm, or a null datetime on either side, is skipped
                    // and does not count as a difference.
                    val storedQuizQuestionTimeStamp = quizQuestionRealmModel.getQuizQuestionById(realm, globalQuizQuestionsList[i].id)?.datetime
                    if (quizQuestionFromInternetTimeStamp != null && storedQuizQuestionTimeStamp != null) {
                        //Compare update timestamps (in seconds) of downloaded and stored question
                        val dateServer = Date(quizQuestionFromInternetTimeStamp.toLong() * 1000L)
                        val dateDatabase = Date(storedQuizQuestionTimeStamp.toLong() * 1000L)
                        if (dateServer.compareTo(dateDatabase) == 0) {
                            Log.e("ČASY ", "rovnaké")

                        } else {
                            Log.e("ČASY ", "odlišné a index $i")
                            updateBecauseSomethingDiffers = true
                        }
                    }
                }
                //In this case, some questions were changed
                if (updateBecauseSomethingDiffers) {
                    // Unlike the count-mismatch branches, the downloaded questions are added
                    // without deleting the stored ones first.
                    quizQuestionRealmModel.addQuizQuestions(realm, ConvertUtils.convertQuizQuestions(quizQuestionsList))
                    updateGlobalQuizQuestionList()
                } else {
                    //Shuffle again
                    shuffleQuestionsList()
                }
            }
            Log.e("ČASY ", "onMembershipItemClicked")
        } else {
            //This is simple situation, there are not questions downloaded yet at all (either online or from database)
            //Shuffle those downloaded List anyway
            shuffleQuestionsList()
            //Save them before populating Views
            if (quizQuestionRealmModel.getAllQuizQuestions(realm, Locale.getDefault().language).isEmpty())
                quizQuestionRealmModel.addQuizQuestions(realm, ConvertUtils.convertQuizQuestions(quizQuestionsList))

            //Load next quiz question (depends on their quantity and type of user (membership))
            loadNextQuizQuestion(quizQuestionNumber)

            //Init RecyclerView
            initRecyclerView()

            startCountdownTimer()

        }
    }

    /**
     * The first N questions, where N is the stored index, keep their order and only the rest is
     * shuffled. Example: stored 3 and 10 questions shuffles indices 3 to 9. subList is a view, so
     * shuffling it reorders the backing list; a stored index larger than the list size throws
     * IndexOutOfBoundsException.
     */
    private fun shuffleQuestionsList() {
        //Create Shuffle list - difference is if last good answer in Quiz is 0 we can shuffle whole globalQuiz list, but when last good quiz > 0 we prepare only remaining questions to be answered
        if (storageUtils.getLastGoodQuizQuestion() > 0) {
            Collections.shuffle(globalQuizQuestionsList.subList(storageUtils.getLastGoodQuizQuestion(), globalQuizQuestionsList.size))
        } else {
            Collections.shuffle(globalQuizQuestionsList)
        }
    }

    private fun applyDensityCheckOnRedSecondsAmount() {
        // DENSITY_XXHIGH is 480 dpi, so screens up to xxhdpi get a 26 sp seconds counter and
        // denser ones keep the layout size.
        if (resources.displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            tv_seconds_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
        }
    }

    override fun onStart() {
        super.onStart()

        // Every return to the screen takes the index from storage, replacing the in-memory value.
        quizQuestionNumber = storageUtils.getLastGoodQuizQuestion()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        //Remember Last good question
        storageUtils.storeLastGoodQuizQuestion(quizQuestionNumber)
    }

    private fun setUserName() {
        when (storageUtils.userTypeNew) {
            getString(R.string.special_without_login_user) -> {
                tv_user_name.text = getString(R.string.unsigned_user)
            }
            else -> {
                tv_user_name.text = user.firstName
            }
        }
    }

    private fun setQuizPoints() {
        //If actualQuizPoints == -1 then it means it is not required to show user points in Quiz activity
        if (user.quizPoints == -1) {
            tv_user_points_amount.text = "----"
            tv_user_points_text.visibility = View.GONE
        } else {
            tv_user_points_amount.text = user.quizPoints.toString()
        }
    }

    /**
     * Offline, it shows a toast and reshuffles whatever the list holds, which may be empty.
     */
    private fun startDownloadingQuizQuestions(onlyUpdate: Boolean?) {
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            GetAllQuizQuestionAsyncTask(applicationContext, this, onlyUpdate).execute(Locale.getDefault().language)
        } else {
            Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()

            shuffleQuestionsList()
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the countdown whenever the screen loses focus; onResume starts a new one from the
        // full length.
        cancelCountdownTimer()
    }

    override fun onStop() {
        super.onStop()

        if (globalQuizQuestionsList.isNotEmpty()) {
            // Emptying the list makes onResume reload it from Realm and lets a connectivity
            // callback detect that no questions are loaded.
            globalQuizQuestionsList.clear()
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

    /**
     * The remaining questions are reshuffled before one is picked, so the question at a given
     * index changes between calls. The index must be below the list size. Example: index 2 of 10
     * shows "(Question 3/10)" and level 3.
     */
    private fun loadNextQuizQuestion(currentQuestionNumber: Int) {
        //Shuffle remaining questions
        shuffleQuestionsList()

        currentlySelectedQuizQuestion = globalQuizQuestionsList[currentQuestionNumber]

        tv_quiz_question.text = currentlySelectedQuizQuestion.name

        val textToShow = (currentQuestionNumber + 1).toString() + "/" + globalQuizQuestionsList.size.toString()

        //Texts under Avatar
        tv_quiz_current_question_number.text = "(Question $textToShow)"
        tv_level_number.text = (currentQuestionNumber + 1).toString()
    }

    /**
     * Reloads from Realm, reshuffles and rereads the stored index, but refreshes only the counter
     * text; the shown question and answers stay until the next loadNextQuizQuestion.
     */
    private fun updateGlobalQuizQuestionList() {
        globalQuizQuestionsList = quizQuestionRealmModel.getAllQuizQuestions(realm, Locale.getDefault().language)

        shuffleQuestionsList()

        quizQuestionNumber = storageUtils.getLastGoodQuizQuestion()
        val textToShow = (quizQuestionNumber + 1).toString() + "/" + globalQuizQuestionsList.size.toString()

        //Texts under Avatar
        tv_quiz_current_question_number.text = "(Question $textToShow)"
    }

    private fun initRecyclerView() {
        // The adapter gets a copy of the answers; a question with null answers throws here.
        adapter = QuizAnswerAdapter(ArrayList(globalQuizQuestionsList[quizQuestionNumber].answers!!), this, applicationContext)
        val layoutmanager = LinearLayoutManager(applicationContext)
        rv_quiz_answers.layoutManager = layoutmanager
        rv_quiz_answers.adapter = adapter
    }

    private fun startCountdownTimer() {
        // Cancelling first keeps a single timer running, since this is called from several paths.
        cancelCountdownTimer()
        var currentProgress = 0
        // 11 seconds with 1-second ticks; each tick's whole seconds become the points, e.g. 7999
        // ms left gives 7. currentProgress is local to each timer, so every new timer starts the
        // progress bar count from 0.
        countDownTimer = object : CountDownTimer(11000, 1000) {
            override fun onFinish() {
                Log.e("COUNTDOWN TIMER ", "finished")
                currentProgress++
                progress_bar.progress = currentProgress
                //Also set points to 0
                overallAmountOfPoints = 0
                currentProgress = 0
                updateSecondsAndLevelPoints(currentProgress.toLong())

                //Create End of game dialog
                if (!isFinishing) DialogUtils.createTimeOutDialog(this@QuizActivity, this@QuizActivity,
                        globalMinePosition, globalMinePointsAmount)

            }

            override fun onTick(millisUntilFinished: Long) {
                Log.e("COUNTDOWN TIMER ", "ms to finished: $millisUntilFinished")
                currentProgress++

                progress_bar.progress = currentProgress
                //Remaining whole seconds are used as points for the current question

                overallAmountOfPoints = (millisUntilFinished / 1000).toInt()
                updateSecondsAndLevelPoints(millisUntilFinished / 1000)

            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountdownTimer() {
        countDownTimer?.cancel()
    }

    /**
     * The same whole-second value feeds both the seconds counter and the level points.
     */
    private fun updateSecondsAndLevelPoints(progressValue: Long) {
        tv_seconds_amount.text = progressValue.toInt().toString()
        tv_level_points_amount.text = progressValue.toInt().toString()
    }

    private fun checkChineseLanguage() {
        // Only the language code "zh" switches these views to the CJK font; other languages keep
        // the layout fonts.
        if (Locale.getDefault().language == "zh") {
            val typeface = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)

            tv_quiz_question.typeface = typeface
            tv_quiz_current_question_number.typeface = typeface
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

    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        //If there is Internet connectivity, try download data
        if (isConnected) {
            // Acts only when no questions are loaded, e.g. after starting offline; it then starts
            // a full first-load download and a top-players download.
            if (globalQuizQuestionsList.isEmpty()) {
                startDownloadingQuizQuestions(false)
                getYarrowTopPlayers()
            }
        }
    }

    /**
     * The flag is not used: both branches write the downloaded players into Realm, then the rank
     * is recomputed from the new list.
     */
    override fun onGetYarrowTopPlayersDownloaded(yarrowTopPlayersList: ArrayList<YarrowTopPlayer>, onlyUpdate: Boolean) {
        if (realm.isClosed) return
        globalYarrowTopPlayersList = yarrowTopPlayersList

        if (yarrowTopPlayerRealmModel.getAllYarrowTopPlayers(realm).isEmpty()) {
            //Write new data into Database
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(realm, ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList))
        } else {
            //Should be updated, but lets put there for now the same code
            //Write new data into Database
            yarrowTopPlayerRealmModel.addYarrowTopPlayers(realm, ConvertUtils.convertYarrowTopPlayerToYarrowTopPlayerRealm(yarrowTopPlayersList))
        }

        //Sorting global list and finding my rank
        sortGlobalList()
    }
}
