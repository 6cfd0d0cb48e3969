/*
 * Sends an amount of puzzle points to the server and, on success, saves the point total the server
 * returns. The current user is loaded from StorageUtils when the task is built. doInBackground
 * makes a GET request whose URL is the configured base with the amount appended. onPostExecute
 * writes the returned actual_points into that user, notifies the interface and then stores the
 * user.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask

import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.UploadPuzzlePointsInterface
import com.draretra.navizooapp.utils.StorageUtils

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class UploadPuzzlePointsAsyncTask(
        private val mContext: Context,
        private val uploadInterface: UploadPuzzlePointsInterface
) : AsyncTask<Int, Boolean, Boolean>() {

    private val storageUtils = StorageUtils(mContext)
    private lateinit var user: User
    /**
     * The value -1 means no total has been received yet, and onPostExecute acts only on values of
     * 0 or more.
     */
    private var actualPuzzlePoints = -1

    init {
        // This runs in the constructor, so the user, and the authHash sent as the header, is the
        // one stored when the task is created, not when it runs.
        user = storageUtils.loadCurrentUser()
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Int?): Boolean {
        val pointsAmount = params[0]
        var urlPuzzlePoints: URL? = null
        try {
            urlPuzzlePoints = URL(BuildConfig.UPLOAD_PUZZLE_POINTS_URL)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        try {
            val client = OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            val response = client.newCall(
                    Request.Builder()
                            .addHeader("Token", user.authHash)
                            .url("$urlPuzzlePoints$pointsAmount")
                            .build()
            ).execute()
            val jsonResponse: String? = response.body()?.string()
            if (jsonResponse != null && jsonResponse.isNotEmpty()) {
                val jsonObject = JSONObject(jsonResponse)
                val responseStatus: String = jsonObject.getString("status")
                // Any other status, an empty body or a caught exception falls through to return
                // false, and actualPuzzlePoints stays -1.
                if (responseStatus == "success") {

                    actualPuzzlePoints = jsonObject.getInt("actual_points")

                    return true
                }
            }
        } catch (io: IOException) {
            io.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result == true && actualPuzzlePoints >= 0) {
            user.puzzlePoints = actualPuzzlePoints
            // The interface is told about the new total before the user is written to storage.
            uploadInterface.onUploadPuzzlePointsCompleted(actualPuzzlePoints)
            storageUtils.storeCurrentUser(user)
        }
    }
}
