package com.draretra.navizooapp.utils

import android.content.Context
import android.net.ConnectivityManager

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Connectivity check and blocking GET requests; the requests must run off the main thread.
 */
class NetworkUtils {

    companion object {

        /**
         * True when the device has an active network that is connected.
         */
        fun checkInternetConnection(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        /**
         * Returns the response body, or an empty string when there is no URL, no body or the
         * request fails, so callers parsing it get a JSONException.
         */
        fun getResponseFromHttp(url: URL?): String {
            if (url == null) return ""
            return execute(Request.Builder().url(url).build())
        }

        /**
         * Same as getResponseFromHttp, with the user's auth hash sent in the Authorization header.
         */
        fun getResponseFromHttpAfterAuthorization(url: URL, authHash: String): String {
            return execute(Request.Builder().addHeader("Authorization", authHash).url(url).build())
        }

        private fun execute(request: Request): String {
            val client = OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
            return try {
                client.newCall(request).execute().body()?.string() ?: ""
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }
    }
}
