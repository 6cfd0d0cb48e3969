package com.draretra.navizooapp.data

import java.util.Locale

/**
 * One item of the settings list: either a section header with its title, or a row for an animal
 * or place. A row's preference key and resource name are its name without spaces, lower-cased
 * ("Red Panda" becomes "redpanda"), the key ZooMapsActivity reads.
 */
class SectionOrRow private constructor(
    val isRow: Boolean,
    val row: String?,
    val section: String?,
    val isChecked: Boolean
) {
    val sharedPrefKey: String? = row?.replace(" ", "")?.trim()?.lowercase(Locale.getDefault())

    val animalOrPlaceResourceName: String? = sharedPrefKey

    companion object {
        fun createRow(row: String?, isChecked: Boolean): SectionOrRow {
            return SectionOrRow(true, row, null, isChecked)
        }

        fun createSection(section: String): SectionOrRow {
            return SectionOrRow(false, null, section, false)
        }
    }
}
