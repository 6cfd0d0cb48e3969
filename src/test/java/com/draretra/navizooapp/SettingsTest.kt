/*
 * Checks the settings screen's marker switches: one row per name, sorted within the Animals and
 * Places sections, with on/off states in the default shared preferences. A non-member's taps and
 * the switch-all button store nothing, while a member's do. For a member the all-off button leaves
 * Entry on. rows reads each attached row as its title plus + or -, and tapRow clicks a row by its
 * title.
 */
package com.draretra.navizooapp

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.SettingsActivity
import com.draretra.navizooapp.data.model.Markers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SettingsTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Each row's title, with "+"/"-" for its switch; section headers as they are. */
    private fun rows(screen: SettingsActivity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.rv_settings)
        // Rows are filled in the background; the wait ends once any row is attached.
        waitFor("rows") { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val switch = row.findViewById<SwitchCompat>(R.id.menu_switch)
            // Section headers have no switch and show their text in a different view.
            val title = row.findViewById<TextView>(if (switch == null) R.id.textView else R.id.tv_item_title).text.toString()
            if (switch == null) title else title + if (switch.isChecked) "+" else "-"
        }
    }

    private fun tapRow(screen: SettingsActivity, title: String) {
        val list = screen.findViewById<RecyclerView>(R.id.rv_settings)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_item_title)?.text == title }.performClick()
    }

    @Test
    fun oneSortedRowPerNameMemberSwitchStoredAllOffKeepsEntry() {
        // A second Lion marker still gives one Lion row.
        storeMapZoo(membershipId = 0, Markers(9, 109, true, "Lion", "", 17.0, 48.02))
        val free = launch(SettingsActivity::class.java)
        // Rows are alphabetical within each section; Giraffe and Toilets start off.
        assertEquals(listOf("Animals", "Elephant+", "Giraffe-", "Lion+", "Penguin+", "Red panda+",
            "Places", "Entry+", "Restaurant+", "Toilets-"), rows(free))
        tapRow(free, "Lion")
        free.findViewById<View>(R.id.btn_switch_items_on_off).performClick()
        // For the non-member neither the Lion tap nor the all-off button stores anything, and Lion
        // stays on.
        assertFalse(prefs.contains("lion"))
        assertEquals(listOf("Lion+", "Penguin+"), rows(free).subList(3, 5))

        storeMapZoo(membershipId = 1)
        val member = launch(SettingsActivity::class.java)
        tapRow(member, "Lion")
        // For the member one tap stores false under the lowercase key "lion".
        assertEquals(false, prefs.getBoolean("lion", true))
        member.findViewById<View>(R.id.btn_switch_items_on_off).performClick()
        assertEquals(listOf("Animals", "Elephant-", "Giraffe-", "Lion-", "Penguin-", "Red panda-",
            "Places", "Entry+", "Restaurant-", "Toilets-"), rows(member))
        // Keys drop spaces as well as case: "Red panda" is stored under "redpanda"; Entry stays
        // true after all-off.
        assertEquals(listOf(false, true, false), listOf("redpanda", "entry", "restaurant").map { prefs.getBoolean(it, true) })
    }
}
