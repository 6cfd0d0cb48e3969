/*
 * Checks rules that need no screen flow. These are the membership ids that count as active,
 * StorageUtils defaults, and minutes adding up. They also cover the four outcomes of
 * PermissionUtils.checkPermission, a Markers parcel round trip, and equality by name for Animal
 * and Place in hash sets. The last test serves an HTML page to every JSON route, then checks that
 * screens and background tasks complete and that stored points stay unchanged. Each test builds
 * its own StorageUtils over the application.
 */
package com.draretra.navizooapp

import android.Manifest
import android.app.Activity
import android.os.Parcel
import com.draretra.navizooapp.activity.PuzzleActivity
import com.draretra.navizooapp.activity.QuizActivity
import com.draretra.navizooapp.activity.WelcomeOptionsActivity
import com.draretra.navizooapp.asynctasks.GetMarkerInfoAsyncTask
import com.draretra.navizooapp.asynctasks.PostPaymentForMembershipToServerAsyncTask
import com.draretra.navizooapp.asynctasks.UploadPuzzlePointsAsyncTask
import com.draretra.navizooapp.asynctasks.UploadQuizPointsAsyncTask
import com.draretra.navizooapp.data.MarkerInfoResponse
import com.draretra.navizooapp.data.TempMarkerInfo
import com.draretra.navizooapp.data.model.Animal
import com.draretra.navizooapp.data.model.Markers
import com.draretra.navizooapp.data.model.Place
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.GetMarkerInfoListener
import com.draretra.navizooapp.interfacy.PermissionAskListener
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.PermissionUtils
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun membershipIdsOneThreeFiveAreActiveAndFreeTimeOnlyCountsForZero() {
        val utils = MembershipUtils()
        // Over ids -1 to 6, only 1, 3 and 5 count as membership; the status check adds 0 when its
        // second argument is true.
        assertEquals(listOf(1, 3, 5), (-1..6).filter { utils.getIfIHaveMembership(it) })
        assertEquals(listOf(1, 3, 5), (-1..6).filter { utils.getMembershipStatus(it, false) })
        assertEquals(listOf(0, 1, 3, 5), (-1..6).filter { utils.getMembershipStatus(it, true) })
    }

    @Test
    fun storageDefaultsAndSpentTimeAccumulates() {
        val storage = StorageUtils(app)
        // Nobody stored yet (no login): a non-member, whom free time applies to.
        assertEquals(0, storage.loadCurrentUser().membershipId)
        // With nothing stored, the user type reads as the logged-user string.
        assertEquals(app.getString(R.string.special_logged_user), storage.userTypeNew)
        assertFalse(storage.sixtyMinutesTimerEnabled)
        assertTrue(storage.getShowIntroVideo())
        assertTrue(storage.getShowAllMarkersStatus())
        assertEquals(2, storage.getCurrentMapType())
        assertEquals(-1, storage.cameraFlashStatus)
        assertEquals(0, storage.lastGoodPuzzle + storage.getLastGoodQuizQuestion())
        assertTrue(storage.loadDownloadedZoos().isEmpty() && storage.loadDownloadedPhotoFrames().isEmpty())

        // Calls add to the stored total rather than replace it: 1000 then 500 reads 1500.
        storage.storeCurrentMinutes(1000)
        storage.storeCurrentMinutes(500)
        assertEquals(1500L, storage.currentMinutes)
        storage.removeCurrentMinutes()
        // Removing brings the total back to 0.
        assertEquals(0L, storage.currentMinutes)
    }

    @Test
    fun permissionCheckTakesItsFourBranches() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val utils = PermissionUtils(StorageUtils(app), activity)
        val calls = ArrayList<String>()
        val listener = object : PermissionAskListener {
            override fun onNeedPermission() { calls.add("need") }
            override fun onPermissionPreviouslyDenied() { calls.add("previously denied") }
            override fun onPermissionGranted() { calls.add("granted") }
            override fun onPermissionDisabled() { calls.add("disabled") }
        }
        val camera = Manifest.permission.CAMERA
        // The first two calls see the same state, nothing granted and no rationale, yet give need
        // and then disabled, so the first call leaves a mark that later calls read.
        utils.checkPermission(activity, camera, listener)
        utils.checkPermission(activity, camera, listener)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        // With a rationale to show the outcome is previously denied; once granted it is granted.
        utils.checkPermission(activity, camera, listener)
        shadowOf(app).grantPermissions(camera)
        utils.checkPermission(activity, camera, listener)
        assertEquals(listOf("need", "disabled", "previously denied", "granted"), calls)
    }

    @Test
    fun markerSurvivesAParcelRoundTrip() {
        val marker = Markers(7, 70, true, "Red Panda", "Bamboo", 14.41, 50.11)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(marker, 0)
        // The write advanced the position, so it is set back to 0 before reading; assertEquals
        // then compares the copy with equals.
        parcel.setDataPosition(0)
        assertEquals(marker, parcel.readParcelable<Markers>(Markers::class.java.classLoader))
        parcel.recycle()
    }

    @Test
    fun animalsAndPlacesOfOneNameCollapseInTheSetsThatDeduplicateMarkers() {
        val animals = hashSetOf(Animal(1, 10, "Lion", "a", 14.0, 50.0), Animal(2, 11, "Lion", "b", 14.1, 50.1),
            Animal(3, 12, "Zebra", "c", 14.2, 50.2))
        // The two Lions differ in id, text and coordinates yet count as one, so Animal equality
        // ignores those fields and keeps them apart only by name.
        assertEquals(2, animals.size)
        val places = hashSetOf(Place(4, 13, "Entry", "d", 14.3, 50.3), Place(5, 14, "Entry", "e", 14.4, 50.4),
            Place(6, 15, "Toilets", "f", 14.5, 50.5))
        // The same holds for Place: the two Entry places make one entry.
        assertEquals(2, places.size)
    }

    @Test
    fun repliesThatAreNotTheExpectedJsonLeaveTheScreensRunning() {
        val storage = StorageUtils(app)
        storage.storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 3, 5))
        val tasks = holdTasks()
        // Served as the reply to every JSON route but videos, to check that non-JSON replies are
        // handled.
        val page = "<html>Service unavailable</html>"
        TestServer.serve("auth/getVideos" to """{"videos":[]}""", "themes/sitetheme/assets/app_data/puzzles.json" to page,
            "auth/getQuizzes" to page, "auth/puzzlePoints/" to page, "auth/quizzPoints/" to page,
            "auth/giveMeMarker" to page, "api/photos/paymentAccepted" to page, "auth/getTopPlayers" to page)
        launch(WelcomeOptionsActivity::class.java)
        launch(PuzzleActivity::class.java)
        val quiz = launch(QuizActivity::class.java)
        UploadPuzzlePointsAsyncTask(app, launch(PuzzleActivity::class.java)).execute(5)
        UploadQuizPointsAsyncTask(app, quiz).execute(5)
        PostPaymentForMembershipToServerAsyncTask(storage.loadCurrentUser(), storage).execute()
        val markerAnswers = ArrayList<MarkerInfoResponse?>()
        GetMarkerInfoAsyncTask(app, object : GetMarkerInfoListener {
            override fun onGetMarkerInfoSuccessful(markerInfoResponse: MarkerInfoResponse) { markerAnswers.add(markerInfoResponse) }
            override fun onGetMarkerInfoNoDataAvailable(markerInfoResponse: MarkerInfoResponse?) { markerAnswers.add(markerInfoResponse) }
        }).execute(TempMarkerInfo("en", 7, 101))
        // runTasks rethrows anything that escapes a task, so reaching the asserts means no task
        // failed.
        tasks.runTasks()
        // The marker task reports no data once, with a null response.
        assertEquals(listOf(null), markerAnswers)
        // The failed upload leaves the stored puzzle points at the 3 stored above.
        assertEquals(3, storage.loadCurrentUser().puzzlePoints)

        // A puzzle list whose items are not puzzles.
        TestServer.serve("themes/sitetheme/assets/app_data/puzzles.json" to """{"data":[1]}""")
        launch(PuzzleActivity::class.java)
        tasks.runTasks()
        // serve cleared the request log, so one request means the list was fetched once.
        assertEquals(1, TestServer.requested("themes/sitetheme/assets/app_data/puzzles.json").size)
    }
}
