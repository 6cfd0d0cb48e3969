/*
 * Wraps the app's default SharedPreferences as a typed key-value store for user, zoo, location,
 * timer, camera, map and game-progress state. Every pair of writer and reader resolves the same
 * key from a string resource through the held context, so the two must name the same resource.
 * Objects and lists are turned into JSON with Gson, and primitives are stored natively. Readers
 * return a fixed default when a key is absent. Writers use apply(), which updates the in-memory
 * map at once and writes to disk in the background; the delete helpers use commit(), which writes
 * synchronously.
 */
package com.draretra.navizooapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo

/**
 * Each instance fetches the package's default preferences file, so separate instances built from
 * contexts of the same app read and write the same data.
 */
class StorageUtils(context: Context) {
    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Kept only to turn resource ids into preference keys on every call; changing a key resource's
     * text leaves data saved under the old text unreachable.
     */
    private val mContext: Context

    init {
        mContext = context
    }

    /**
     * Replaces any earlier user with the full JSON form of this one; because apply() updates
     * memory first, loadCurrentUser sees it straight away.
     */
    fun storeCurrentUser(user: User) {
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(user)
        editor.putString(mContext.getString(R.string.key_user), json)
        editor.apply()
    }

    /**
     * commit() blocks until the removal is written; afterwards loadCurrentUser falls back to its
     * placeholder user.
     */
    fun deleteCurrentUser() {
        sharedPreferences.edit().remove(mContext.getString(R.string.key_user)).commit()
    }

    fun loadCurrentUser(): User {
        val gson = Gson()
        val json = sharedPreferences.getString(mContext.getString(R.string.key_user), "")
        // The anonymous TypeToken subclass captures the full type so Gson can rebuild a User from
        // the JSON text.
        val type = object : TypeToken<User>() {}.type
        // No stored user yet: return an empty placeholder user
        return if (json == "") User("", "", "", "", "", "", 0, 0, -1, -1) else gson.fromJson(
            json,
            type
        )
    }

    /**
     * Kept under its own boolean key, independent of the string written by storeUserTypeNew and of
     * the conversion flag.
     */
    fun storeUserType(withoutLogin: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(mContext.getString(R.string.key_user_type), withoutLogin)
        editor.apply()
    }

    fun storeUserTypeNew(userType: String) {
        val editor = sharedPreferences.edit()
        editor.putString(mContext.getString(R.string.key_user_type_new), userType)
        editor.apply()
    }

    fun storeConversionUserTypeDone(conversionUserTypeDone: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(
            mContext.getString(R.string.key_conversion_user_type_done),
            conversionUserTypeDone
        )
        editor.apply()
    }

    /**
     * Reads false until storeConversionUserTypeDone(true) has been called.
     */
    val conversionUserTypeDone: Boolean get() {
        return sharedPreferences.getBoolean(
            mContext.getString(R.string.key_conversion_user_type_done),
            false
        )
    }

    val userType: Boolean get() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.key_user_type), false)
    }

    /**
     * Falls back to the text of special_logged_user when nothing is stored; the type is nullable
     * because SharedPreferences.getString is declared that way.
     */
    val userTypeNew: String? get() {
        return sharedPreferences.getString(
            mContext.getString(R.string.key_user_type_new),
            mContext.getString(R.string.special_logged_user)
        )
    }

    fun storeCameFromMembershipScreen(cameFromMembershipScreen: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(
            mContext.getString(R.string.key_came_from_membership_screen),
            cameFromMembershipScreen
        )
        editor.apply()
    }

    val cameFromMembershipScreen: Boolean get() {
        return sharedPreferences.getBoolean(
            mContext.getString(R.string.key_came_from_membership_screen),
            false
        )
    }

    /**
     * Stores the whole Zoo as one JSON string; loadSelectedZoo decodes that string back into a
     * Zoo.
     */
    fun storeSelectedZoo(zoo: Zoo) {
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(zoo)
        editor.putString(mContext.getString(R.string.key_selected_zoo), json)
        editor.apply()
    }

    fun loadSelectedZoo(): Zoo {
        val gson = Gson()
        val json = sharedPreferences.getString(
            mContext.getString(R.string.key_selected_zoo),
            null
        )
        val type = object : TypeToken<Zoo>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * The Double is narrowed to Float, so reads return the float-rounded value: near 52, the
     * result can differ from the input by up to about two millionths.
     */
    fun storeLastLatitude(latitude: Double) {
        val editor = sharedPreferences.edit()
        editor.putFloat(mContext.getString(R.string.key_current_lattitude), latitude.toFloat())
        editor.apply()
    }

    fun storeLastLongitude(longitude: Double) {
        val editor = sharedPreferences.edit()
        editor.putFloat(mContext.getString(R.string.key_current_longitude), longitude.toFloat())
        editor.apply()
    }

    /**
     * Returns 0.0 when nothing is stored, including after removeLastLongitude, so an unset value
     * looks the same as a stored 0.0.
     */
    val lastLongitude: Double get() {
        return sharedPreferences.getFloat(
            mContext.getString(R.string.key_current_longitude), 0F
        ).toDouble()
    }

    val lastLatitude: Double get() {
        return sharedPreferences.getFloat(
            mContext.getString(R.string.key_current_lattitude), 0F
        ).toDouble()
    }

    fun removeLastLongitude() {
        val editor = sharedPreferences.edit()
        editor.remove(mContext.getString(R.string.key_current_longitude))
        editor.apply()
    }

    fun removeLastLatitude() {
        val editor = sharedPreferences.edit()
        editor.remove(mContext.getString(R.string.key_current_lattitude))
        editor.apply()
    }

    /**
     * Entry coordinates use keys separate from the last-position ones, with the same Float
     * narrowing and 0.0 default.
     */
    fun storeCurrentEntryLongitude(longitude: Double) {
        val editor = sharedPreferences.edit()
        editor.putFloat(mContext.getString(R.string.key_entry_longitude), longitude.toFloat())
        editor.apply()
    }

    val currentEntryLongitude: Double get() {
        return sharedPreferences.getFloat(
            mContext.getString(R.string.key_entry_longitude), 0F
        ).toDouble()
    }

    fun storeCurrentEntryLatitude(latitude: Double) {
        val editor = sharedPreferences.edit()
        editor.putFloat(mContext.getString(R.string.key_entry_lattitude), latitude.toFloat())
        editor.apply()
    }

    val currentEntryLatitude: Double get() {
        return sharedPreferences.getFloat(
            mContext.getString(R.string.key_entry_lattitude), 0F
        ).toDouble()
    }

    fun storeCameraFlashStatus(status: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_flash_status), status)
        editor.apply()
    }

    /**
     * Reads -1 when no flash status has ever been stored.
     */
    val cameraFlashStatus: Int get() {
        return sharedPreferences.getInt(mContext.getString(R.string.key_flash_status), -1)
    }

    fun storeCurrentPhotoFileIndex(index: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_current_photo_file_index), index)
        editor.apply()
    }

    /**
     * Reads 0 until an index is stored.
     */
    val currentPhotoFileIndex: Int get() {
        return sharedPreferences.getInt(mContext.getString(R.string.key_current_photo_file_index), 0)
    }

    /**
     * Adds the argument to the running total read through currentMinutes rather than overwriting
     * it. For example, a stored 5000 plus a call with 2000 leaves 7000; removeCurrentMinutes
     * resets the total to 0.
     */
    fun storeCurrentMinutes(timeinMiliseconds: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(mContext.getString(R.string.key_spent_time), timeinMiliseconds + currentMinutes)
        editor.apply()
    }

    val currentMinutes: Long get() {
        return sharedPreferences.getLong(mContext.getString(R.string.key_spent_time), 0)
    }

    fun removeCurrentMinutes() {
        val editor = sharedPreferences.edit()
        editor.remove(mContext.getString(R.string.key_spent_time))
        editor.apply()
    }

    /**
     * Reads false until this is first called.
     */
    fun storeSixtyMinuesTimerEnabled(timerEnabled: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(
            mContext.getString(R.string.key_sixty_minutes_timer_enabled),
            timerEnabled
        )
        editor.apply()
    }

    val sixtyMinutesTimerEnabled: Boolean get() {
        return sharedPreferences.getBoolean(
            mContext.getString(R.string.key_sixty_minutes_timer_enabled),
            false
        )
    }

    fun storeCurrentMembershipId(membershipId: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_current_membershipId), membershipId)
        editor.apply()
    }

    /**
     * Reads 0 when no membership id has been stored.
     */
    fun getCurrentMembershipId(): Int {
        return sharedPreferences.getInt(mContext.getString(R.string.key_current_membershipId), 0)
    }

    fun storeCurrentScrollPosition(scrollPosition: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_current_scroll_position), scrollPosition)
        editor.apply()
    }

    fun storeDownloadZoosStatus(downloadStatus: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(mContext.getString(R.string.key_download_zoos_status), downloadStatus)
        editor.apply()
    }

    val downloadZoosStatus: Boolean get() {
        return sharedPreferences.getBoolean(
            mContext.getString(R.string.key_download_zoos_status),
            false
        )
    }

    /**
     * Synchronous, so the flag reads false as soon as this returns.
     */
    fun deleteDownloadZoosStatus() {
        sharedPreferences.edit().remove(mContext.getString(R.string.key_download_zoos_status))
            .commit()
    }

    /**
     * Rewrites the entire list as a single JSON string each time; nothing is merged with a
     * previously stored list.
     */
    fun storeDownloadedZoos(zoosList: ArrayList<Zoo>) {
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(zoosList)
        editor.putString(mContext.getString(R.string.key_downloaded_zoos), json)
        editor.apply()
    }

    /**
     * Returns a new empty list when nothing is stored. The ArrayList<Zoo> TypeToken makes Gson
     * build Zoo elements instead of generic maps.
     */
    fun loadDownloadedZoos(): ArrayList<Zoo> {
        val gson = Gson()
        val json = sharedPreferences.getString(mContext.getString(R.string.key_downloaded_zoos), "")
        val type = object : TypeToken<ArrayList<Zoo>>() {}.type
        return if (json == "") ArrayList<Zoo>() else gson.fromJson(json, type)
    }

    fun deleteDownloadedZoos() {
        sharedPreferences.edit().remove(mContext.getString(R.string.key_downloaded_zoos)).commit()
    }

    fun storeDownloadedPhotoFrames(photoFramesList: ArrayList<PhotoFrame>) {
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(photoFramesList)
        editor.putString(mContext.getString(R.string.key_downloaded_photo_frames), json)
        editor.apply()
    }

    /**
     * Same pattern as loadDownloadedZoos: empty list when absent, typed elements otherwise.
     */
    fun loadDownloadedPhotoFrames(): ArrayList<PhotoFrame> {
        val gson = Gson()
        val json = sharedPreferences.getString(mContext.getString(R.string.key_downloaded_photo_frames), "")
        val type = object : TypeToken<ArrayList<PhotoFrame>>() {}.type
        return if (json == "") ArrayList<PhotoFrame>() else  gson.fromJson(json, type)
    }

    fun deleteDownloadedPhotoFrames() {
        sharedPreferences.edit().remove(mContext.getString(R.string.key_downloaded_photo_frames)).commit()
    }

    /**
     * Reads back 0 through getCapturedPhotoOrientation when never stored.
     */
    fun storeCapturedPhotoOrientation(orientation: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_captured_photo_orientation), orientation)
        editor.apply()
    }

    fun getCapturedPhotoOrientation(): Int {
        return sharedPreferences.getInt(mContext.getString(R.string.key_captured_photo_orientation), 0)
    }

    /**
     * Overwrites the stored value, unlike storeCurrentMinutes, which accumulates.
     */
    fun storeCurrentCountDownTimerMinutes(timeInMiliseconds: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(mContext.getString(R.string.key_countdown_spent_time), timeInMiliseconds)
        editor.apply()
    }

    /**
     * Falls back to 3000 when no value has been stored.
     */
    val currentCountDownTimerMinutes: Long get() {
        return sharedPreferences.getLong(mContext.getString(R.string.key_countdown_spent_time), 3000)
    }

    fun storeShowAllMarkersStatus(markerStatus: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(mContext.getString(R.string.key_show_all_markers_status), markerStatus)
        editor.apply()
    }

    /**
     * Defaults to true, so markers are shown until the status is stored as false.
     */
    fun getShowAllMarkersStatus(): Boolean {
        return sharedPreferences.getBoolean(mContext.getString(R.string.key_show_all_markers_status), true)
    }

    /**
     * Uses the permission string itself as the key, so these flags share one namespace with the
     * resource-derived keys.
     */
    fun setFirstTimeAskingPermission(permission: String, isFirstTime: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(permission, isFirstTime)
        editor.apply()
    }

    /**
     * A permission never passed to setFirstTimeAskingPermission counts as a first-time request.
     */
    fun isFirstTimeAskingPermission(permission: String): Boolean {
        return sharedPreferences.getBoolean(permission, true)
    }

    fun storeCurrentMapType(mapType: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_current_map_type), mapType)
        editor.apply()
    }

    /**
     * Falls back to 2 when no map type has been stored.
     */
    fun getCurrentMapType(): Int {
        return sharedPreferences.getInt(mContext.getString(R.string.key_current_map_type), 2)
    }

    fun storeLastGoodQuizQuestion(lastQuizQuestionNumber: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_last_quiz_question), lastQuizQuestionNumber)
        editor.apply()
    }

    /**
     * Reads 0 until storeLastGoodQuizQuestion has saved a number.
     */
    fun getLastGoodQuizQuestion(): Int {
        return sharedPreferences.getInt(mContext.getString(R.string.key_last_quiz_question), 0)
    }

    fun storeLastGoodPuzzle(lastPuzzleNumber: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(mContext.getString(R.string.key_last_puzzle), lastPuzzleNumber)
        editor.apply()
    }

    /**
     * Reads 0 until storeLastGoodPuzzle has saved a number.
     */
    val lastGoodPuzzle: Int get() {
        return sharedPreferences.getInt(mContext.getString(R.string.key_last_puzzle), 0)
    }

    fun storeShowIntroVideo(showIntroVideo: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(mContext.getString(R.string.key_show_intro_video), showIntroVideo)
        editor.apply()
    }

    /**
     * Defaults to true, so the intro video shows until storeShowIntroVideo(false) is called.
     */
    fun getShowIntroVideo(): Boolean {
        return sharedPreferences.getBoolean(mContext.getString(R.string.key_show_intro_video), true)
    }
}
