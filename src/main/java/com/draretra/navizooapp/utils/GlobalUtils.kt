/*
 * Writes one boolean grid setting into the given preferences; apply() commits it in the background
 * without blocking the caller.
 */
package com.draretra.navizooapp.utils

import android.content.SharedPreferences

class GlobalUtils {

    // Grid Settings
    fun setGridSetting(preferences: SharedPreferences, key: String?, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
}
