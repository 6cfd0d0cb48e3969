/*
 * Posts the auth hash as a form to OPEN_ZOO_URL plus the zoo id on a background thread, discards
 * the response and returns "OK" once the call ends or fails with an IOException.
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

class PostDetailZooDataLoader(context: Context, authHash: String, id: String) :  AsyncTaskLoader<String>(context) {

    private val userHash = authHash
    private val zooId = id

    override fun onStartLoading() {
        super.onStartLoading()

        // Without forceLoad, starting the loader never runs loadInBackground; here every start
        // sends the POST again.
        forceLoad()
    }

    override fun loadInBackground(): String {

        val urlString = "${BuildConfig.OPEN_ZOO_URL}$zooId"

        // Built outside the try, so a malformed address escapes the IOException handler and is
        // thrown from loadInBackground.
        val url = URL(urlString)

        try {
            val client = OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()

            val formBuilder = FormBody.Builder()

            formBuilder.add("authorization", userHash)

            val formBody = formBuilder.build()

            val request = Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build()

            // The body is never read; close releases the connection.
            client.newCall(request).execute().close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return "OK"

    }
}
