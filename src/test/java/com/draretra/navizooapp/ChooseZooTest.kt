/*
 * Runs Robolectric tests of the zoo list. The first serves four zoos from TestServer and opens
 * ChooseZooActivity with a stored user. It checks the auth header, the order of the rows, the
 * no-zoo view the search box switches to, and that tapping a row stores the zoo and starts
 * DetailZooActivity. The second test drives ZooAdapter's filter directly to check
 * accent-insensitive matching and that an empty query restores the full list.
 */
package com.draretra.navizooapp

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.ChooseZooActivity
import com.draretra.navizooapp.activity.DetailZooActivity
import com.draretra.navizooapp.adapter.ZooAdapter
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.interfacy.LoadingZooInterface
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseZooTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds one zoo as server JSON whose id is the name's length, so "Zoo Wien" gets "8"; only
     * name, rating and vip differ between zoos.
     */
    private fun zoo(name: String, rating: Int, vip: Boolean = false) =
        """{"id":"${name.length}","name":"$name","city":"C","street":"S","country":"CZ","url":"u","rating":$rating,"vip":$vip,"countUsers":"1","markers":[],"hours":[]}"""

    /**
     * Idles the main looper so pending layout passes run, then reads the names of the attached
     * rows in display order.
     */
    private fun shown(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_zoo_name).text.toString() }
    }

    @Test
    fun listFromServerSortedSearchFiltersAndTapOpensDetail() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The stored hash "hash-1" is what the request's Authorization header must carry.
        StorageUtils(app).storeCurrentUser(User("1", "Ann", "Lee", "", "a@b.c", "hash-1", 0, 0, 0, 0))
        TestServer.serve("themes/sitetheme/assets/app_data/app_exchange.json" to """{"zoos":[${zoo("Zoo Praha", 4)},
            ${zoo("Tierpark Berlin", 5, true)},${zoo("Zoo Zurich", 3)},${zoo("Zoo Wien", 5)}]}""")
        val activity = launch(ChooseZooActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_zoos)
        // The adapter is set only once the served list has arrived, so its presence marks the end
        // of loading.
        waitFor("zoo list") { list.adapter != null }

        assertEquals("hash-1", TestServer.requested("themes/sitetheme/assets/app_data/app_exchange.json")[0].getHeader("Authorization"))
        // Wien (5), Praha (4) and Zurich (3) fall in rating order, while Tierpark Berlin, the vip
        // zoo, comes last despite its rating of 5.
        assertEquals(listOf("Zoo Wien", "Zoo Praha", "Zoo Zurich", "Tierpark Berlin"), shown(list))

        val search = activity.findViewById<EditText>(R.id.edt_search_zoo)
        val noZoo = activity.findViewById<View>(R.id.cl_no_zoo_found)
        // "Zoo Bern" matches no zoo, so the no-zoo view shows and the list is hidden.
        search.setText("Zoo Bern")
        assertEquals(View.VISIBLE, noZoo.visibility)
        assertEquals(View.GONE, list.visibility)
        // Upper-case "ZÜR" still finds "Zoo Zurich", so the search ignores case and accents.
        search.setText("ZÜR")
        assertEquals(View.GONE, noZoo.visibility)
        assertEquals(listOf("Zoo Zurich"), shown(list))

        list.getChildAt(0).findViewById<View>(R.id.rl_parent).performClick()
        assertEquals("Zoo Zurich", StorageUtils(app).loadSelectedZoo().name)
        // Skips recorded starts without a component until it reaches one that names an activity.
        assertEquals(DetailZooActivity::class.java.name,
            generateSequence { nextStarted() }.first { it.component != null }.component!!.className)
    }

    @Test
    fun filterIgnoresAccentsInNamesToo_andAnEmptyQueryRestoresTheList() {
        // Both zoos share id "1"; only their names tell them apart.
        val zoos = arrayListOf("Zoo Košice", "Zoo Bojnice").map { Zoo("1", it, "", "", "", "", 3, false, "1", arrayListOf(), arrayListOf()) }
        val adapter = ZooAdapter(app, ArrayList(zoos), object : LoadingZooInterface {
            override fun showLoadingZooWindow() {}
            override fun openZooDetail(zoo: Zoo, position: Int) {}
        })
        // The name as shown and the name typed without accents both find the zoo.
        for (query in listOf("Košice", "kosice")) {
            adapter.filter.filter(query)
            // The query is the assertion message, so a failure names the query that failed.
            assertEquals(query, listOf("Zoo Košice"), adapter.zooData.map { it.name })
        }
        adapter.filter.filter("")
        // The empty query brings back a list equal to the original one.
        assertEquals(zoos, adapter.zooData)
    }
}
