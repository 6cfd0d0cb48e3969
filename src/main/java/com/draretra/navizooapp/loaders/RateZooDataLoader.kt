/*
 * Posts a zoo rating with the user's auth hash to RATE_ZOO_URL plus the zoo id from a background
 * loader and returns the server's response body as text. An HTTP error status is not treated
 * specially: its body text is returned like a success.
 */
package com.draretra.navizooapp.loaders

import android.content.AsyncTaskLoader
import android.content.Context

import com.draretra.navizooapp.BuildConfig

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class RateZooDataLoader(context: Context, authHash: String, id: String, rating: String) : AsyncTaskLoader<String?>(context) {

    private val userHash = authHash
    private val zooId = id
    private val zooUserRating = rating

    /**
     * Zahájení načítání
     */
    override fun onStartLoading() {
        super.onStartLoading()

        // forceLoad makes each start run loadInBackground, posting the rating again.
        forceLoad()
    }

    override fun loadInBackground(): String? {
        // A malformed address throws here, outside the catch below.
        val url = URL("${BuildConfig.RATE_ZOO_URL}$zooId")
        // Connect and read time out after 60 s, writes after 120 s.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()


        val formBody = FormBody.Builder()
            .add("ratingZoo", zooUserRating)
            .add("authorization", userHash)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        // Blocking call, allowed here because loadInBackground runs off the main thread. Reading
        // the body as text also closes the response. Without an answer the result is null.
        return try {
            val responseModel = client.newCall(request).execute()
            responseModel.body()?.string()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

}
