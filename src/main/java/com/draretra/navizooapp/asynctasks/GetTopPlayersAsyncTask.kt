/*
 * Downloads the top-players ranking and hands it to a listener. Here the root of the response is a
 * bare JSON array: JSONArray checks it first, and Gson then maps it to YarrowTopPlayer objects.
 * The update flag is given to the constructor and returned to the listener unchanged, together
 * with the list, but only when the list is non-empty.
 */
package com.draretra.navizooapp.asynctasks

import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.interfacy.GetYarrowTopPlayersDownloadedListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

class GetTopPlayersAsyncTask(
    private var listener: GetYarrowTopPlayersDownloadedListener,
    private val onlyUpdate: Boolean
) :
    AsyncTask<Unit, ArrayList<YarrowTopPlayer>, ArrayList<YarrowTopPlayer>>() {

    /**
     * Replaced only after a full parse, so while it is empty it shows that nothing usable arrived.
     */
    private var yarrowTopPlayersList: ArrayList<YarrowTopPlayer> = ArrayList()

    override fun onPreExecute() {
        super.onPreExecute()
    }

    /**
     * Nothing is read from params, so execute is called without input.
     */
    override fun doInBackground(vararg params: Unit): ArrayList<YarrowTopPlayer>? {

        val url: URL? = try {
            URL(BuildConfig.TOP_PLAYERS_URL)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        }
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val request: Request = Request.Builder()
            .url(url!!)
            .build()
        var response: String? = null
        try {
            response = client.newCall(request).execute().body()?.string()
            if (response != null && response.length > 0) {
                // A body whose root is an object rather than an array throws JSONException here,
                // which is caught below.
                val jsonArray = JSONArray(response)
                val gson = Gson()
                // The TypeToken subclass keeps the element type, so Gson builds YarrowTopPlayer
                // objects.
                val type = object : TypeToken<ArrayList<YarrowTopPlayer>>() {}.type
                yarrowTopPlayersList = gson.fromJson(
                    jsonArray.toString(),
                    type
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The list stays empty on an empty body, a reply that is not a JSON array or an
        // IOException. In that case onPostExecute does not call the listener.
        return yarrowTopPlayersList
    }

    override fun onPostExecute(result: ArrayList<YarrowTopPlayer>?) {
        super.onPostExecute(result)
        // No callback is made for an empty list, so the caller hears nothing after a failed
        // download.
        if (result != null && result.isNotEmpty()) {
            listener.onGetYarrowTopPlayersDownloaded(result, onlyUpdate)
        }
    }
}
