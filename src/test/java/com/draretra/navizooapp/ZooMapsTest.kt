package com.draretra.navizooapp

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.draretra.navizooapp.activity.ShareZooActivity
import com.draretra.navizooapp.activity.ZooMapsActivity
import com.draretra.navizooapp.data.model.Markers
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test zoo "7": Entry at 48.0/17.0, Red Panda 111 m north, three animals together 1.1 km north, Giraffe and Toilets switched off. */
internal fun storeMapZoo(membershipId: Int, vararg extra: Markers) {
    val app = RuntimeEnvironment.getApplication()
    fun m(id: Int, animal: Boolean, name: String, lat: Double, lng: Double = 17.0) = Markers(id, 100 + id, animal, name, "", lng, lat)
    val markers = arrayListOf(
        m(1, true, "Lion", 48.01), m(2, true, "Red Panda", 48.001), m(3, true, "Elephant", 48.01, 17.00005),
        m(4, true, "Penguin", 48.01005), m(5, true, "Giraffe", 48.01), m(6, false, "Entry", 48.0),
        m(7, false, "Restaurant", 48.0002), m(8, false, "Toilets", 48.0003), *extra
    )
    val storage = StorageUtils(app)
    storage.storeSelectedZoo(Zoo("7", "Test Zoo", "Bratislava", "Main 1", "SK", "", 5, false, "3", markers, ArrayList()))
    storage.storeCurrentUser(User("u1", "Ann", "Lee", "", "ann@example.com", "hash-1", membershipId, 0, 0, 0))
    storage.storeCurrentMinutes(5000) // past the free time, so the member's map runs no timer
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("giraffe", false).putBoolean("toilets", false).commit()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
}

private var fixes = 0L

/** Delivers a network location fix to the app's listeners, 11 s after the previous one (the app asks for one per 10 s). */
internal fun fixAt(lat: Double, lng: Double = 17.0) {
    val app = RuntimeEnvironment.getApplication()
    val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = lat; longitude = lng; elapsedRealtimeNanos = ++fixes * 11_000_000_000 }
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
}

@RunWith(RobolectricTestRunner::class)
class ZooMapsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun mapView(map: ZooMapsActivity) = map.supportFragmentManager.findFragmentById(R.id.map)!!.requireView() as FrameLayout
    private fun markers(map: ZooMapsActivity): List<TextView> {
        val list = mapView(map).getChildAt(0) as LinearLayout
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }
    private fun marker(map: ZooMapsActivity, title: String) = markers(map).first { it.text == title }
    private fun latestText(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun markersDistanceMarkerInfoMapTypeAreaRatingAndFreeUser() {
        storeMapZoo(membershipId = 1)
        TestServer.serve("auth/giveMeMarker" to """{"name":"Red Panda","description":"Eats bamboo","image_url":"","video":"https://youtu.be/panda"}""")
        val map = launch(ZooMapsActivity::class.java)
        waitFor("markers") { markers(map).isNotEmpty() }
        assertEquals(listOf("Lion", "Red panda", "Elephant", "Penguin", "Entry", "Restaurant"), markers(map).map { it.text.toString() })

        // At the Entry: no out-of-area dialog, no rating screen; the tapped marker shows its distance.
        fixAt(48.0)
        waitFor("the fix") { map.myGlobalLocation != null }
        marker(map, "Red panda").performClick()
        assertEquals("111 meters", mapView(map).findViewById<TextView>(R.id.snippet).text.toString())

        // The info window's tap asks the server for this marker and shows its answer.
        (mapView(map).findViewById<View>(R.id.snippet).parent as View).performClick()
        waitFor("marker info dialog") { latestText(R.id.tv_animal_description) == "Eats bamboo" }
        assertEquals("Red panda", latestText(R.id.tv_animal_name))
        val asked = TestServer.requested("auth/giveMeMarker").single()
        assertEquals(listOf("7", "102"), listOf(asked.getHeader("zooId"), asked.getHeader("markerId")))

        // Its video opens in an app that views the link; with no such app, the tap opens nothing.
        shadowOf(app).checkActivities(true)
        val watch = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_watch_video)
        watch.performClick()
        assertNull(nextStarted())
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        watch.performClick()
        val video = nextStarted()!!
        assertEquals(listOf(Intent.ACTION_VIEW, "https://youtu.be/panda"), listOf(video.action, video.dataString))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, video.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        shadowOf(app).checkActivities(false)

        map.findViewById<View>(R.id.btn_change_map_type).performClick()
        assertEquals(1, StorageUtils(app).getCurrentMapType())

        // Three switched-on animals within 20 m open the rating screen; far from the Entry the dialog tells how far.
        fixAt(48.01)
        fixAt(48.3)
        waitFor("out-of-area dialog") { latestText(R.id.tv_km_amount) == "33" }
        assertEquals(ShareZooActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(nextStarted())

        // A user without membership past the free time: a marker tap shows nothing.
        storeMapZoo(membershipId = 0)
        val free = launch(ZooMapsActivity::class.java)
        waitFor("markers") { markers(free).isNotEmpty() }
        marker(free, "Lion").performClick()
        assertEquals(1, mapView(free).childCount)
    }
}
