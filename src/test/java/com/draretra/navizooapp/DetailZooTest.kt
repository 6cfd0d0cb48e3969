/*
 * Runs Robolectric tests of DetailZooActivity, each starting from a zoo stored through
 * StorageUtils with two markers and seven days of hours. The first test checks the info fields and
 * the distance shown after a simulated location fix. It also checks that the map button starts
 * ZooMapsActivity and posts the open-zoo call, and that the news page shows only the zoo's own
 * news. The second test checks that the location thread of the detail screen and of
 * ZooMapsActivity ends once the screen pauses, even after repeated pause and resume.
 */
package com.draretra.navizooapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.DetailZooActivity
import com.draretra.navizooapp.activity.ZooMapsActivity
import com.draretra.navizooapp.data.model.Markers
import com.draretra.navizooapp.data.model.OpeningHours
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailZooTest {
    private val app = RuntimeEnvironment.getApplication()
    private val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

    private fun openDetail(name: String): DetailZooActivity {
        val markers = arrayListOf(Markers(1, 1, true, "Lion", "", 14.2, 50.3), Markers(2, 2, false, "Entry", "", 14.0, 50.0))
        // Every day runs 9-17 except Sunday, which is "closed"; the hours page checks both cases.
        val hours = ArrayList(days.map { OpeningHours(it, if (it == "Sunday") "closed" else "9-17") })
        // The zoo id "7" reappears in the open-zoo request path auth/openZoo/7.
        StorageUtils(app).storeSelectedZoo(Zoo("7", name, "Praha", "U Trojského zámku 3", "Czechia", "http://zoo", 4, false, "250", markers, hours))
        return launch(DetailZooActivity::class.java)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Pages the carousel to a page of the zoo detail (0 info, 1 hours, 2 news). */
    private fun DetailZooActivity.page(page: Int) {
        // After scrolling, the adapter's realCurrentPosition is polled, since the carousel settles
        // on the page after the call returns.
        findViewById<RecyclerView>(R.id.ds_info_zoo_carousel).scrollToPosition(page)
        waitFor("page $page") { adapter.realCurrentPosition == page }
    }

    @Test
    fun detailShowsInfoHoursOwnNewsDistanceAndMapPostsOpenZoo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        StorageUtils(app).storeCurrentUser(User("1", "Ann", "Lee", "", "a@b.c", "hash-9", 0, 0, 0, 0))
        // Two news items, only the first for Zoo Praha; the empty body answers the open-zoo POST.
        TestServer.serve("auth/giveZoosNews" to """{"data":[{"zoo":"Zoo Praha","title":"Two cubs","descr":"Born today"},
            {"zoo":"Zoo Brno","title":"Other zoo","descr":"x"}]}""", "auth/openZoo/" to "")
        val detail = openDetail("Zoo Praha")

        // The address is shown as street, a space, then city.
        assertEquals("U Trojského zámku 3 Praha", detail.text(R.id.tv_address))
        // The integer rating 4 is shown as "4.0".
        assertEquals("4.0", detail.text(R.id.tv_rating_amount))
        // countUsers "250" is followed by the plural users string in a separate view.
        assertEquals("250 " + app.getString(R.string.user_plural), detail.text(R.id.tv_users_amount) + " " + detail.text(R.id.tv_users_text))

        // A fix 0.1° north of the Entry (not the Lion) is about 11.1 km away.
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 50.1; longitude = 14.0; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The 11.1 km distance is shown as "11", with the kilometers unit in its own view.
        waitFor("distance") { detail.text(R.id.tv_meters_amount) == "11" }
        assertEquals(app.getString(R.string.kilometers), detail.text(R.id.tv_meters_text))

        detail.findViewById<TextView>(R.id.btn_new_green).performClick()
        assertEquals(ZooMapsActivity::class.java.name, generateSequence { nextStarted() }.first { it.component != null }.component!!.className)
        waitFor("open-zoo call") { TestServer.requested("auth/openZoo/7").isNotEmpty() }
        assertEquals("POST", TestServer.requested("auth/openZoo/7")[0].method)
        // The hash is sent in the form body as authorization=hash-9, not in a header.
        assertEquals("authorization=hash-9", TestServer.requested("auth/openZoo/7")[0].body.readUtf8())

        detail.page(1)
        assertEquals("Monday 9-17", detail.text(R.id.tv_monday_text) + " " + detail.text(R.id.tv_monday_hours))
        assertEquals("Sunday closed", detail.text(R.id.tv_sunday_text) + " " + detail.text(R.id.tv_sunday_hours))
        detail.page(2)
        val news = detail.findViewById<RecyclerView>(R.id.rv_zoo_news)
        waitFor("news") { news.childCount > 0 }
        assertEquals(listOf("Two cubs"), (0 until news.childCount).map { news.getChildAt(it).findViewById<TextView>(R.id.tv_news_title).text.toString() })
        // The news request carries the language as a "lang" header, "en" under the test locale.
        assertEquals("en", TestServer.requested("auth/giveZoosNews")[0].getHeader("lang"))

        // A zoo with no news of its own shows the no-news text.
        val other = openDetail("Zoo Wien")
        other.page(2)
        // The text is the zoo name joined directly to the has_no_news string.
        waitFor("no-news text") { other.text(R.id.tv_no_news_description) == "Zoo Wien" + app.getString(R.string.has_no_news) }
    }

    @Test
    fun theLocationThreadOfTheDetailAndOfTheMemberMapEndsWhenTheScreenPauses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        StorageUtils(app).storeCurrentUser(User("1", "Ann", "Lee", "", "a@b.c", "hash-9", 0, 0, 0, 0))
        openDetail("Zoo Praha")
        // Stores the zoo that ZooMapsActivity loads, with membership id 1, before that screen
        // starts.
        storeMapZoo(membershipId = 1)
        // Each screen names its location thread differently, and the name is how the test finds
        // it.
        for ((screen, thread) in listOf(DetailZooActivity::class.java to "MyHandlerThread", ZooMapsActivity::class.java to "MyHandlerThreadMap")) {
            fun running() = Thread.getAllStackTraces().keys.count { it.name == thread && it.isAlive }
            // Threads already alive before the screen starts are counted, so only threads this
            // screen started must end.
            val before = running()
            val controller = Robolectric.buildActivity(screen).setup()
            // Three pause-resume rounds, then a final pause; the count returns to its earlier
            // value only if every thread the screen started has ended.
            repeat(3) { controller.pause().resume() }
            controller.pause()
            waitFor("$thread ended") { running() == before }
        }
    }
}
