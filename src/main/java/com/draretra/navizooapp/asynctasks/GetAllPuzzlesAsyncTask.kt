/*
 * Downloads the puzzle list off the main thread and hands it to a listener. doInBackground reads a
 * Boolean flag from its first argument and fetches the puzzles endpoint with a blocking OkHttp
 * call. It then takes the JSON array stored under a key held in a string resource and turns it
 * into Puzzle objects with Gson. onPostExecute runs afterwards on the main thread and forwards the
 * list with the saved flag, but only when the list has entries.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.Puzzle
import com.draretra.navizooapp.interfacy.GetAllPuzzlesDownloadedListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

class GetAllPuzzlesAsyncTask(
    private val mContext: Context,
    private var getAllDataListener: GetAllPuzzlesDownloadedListener
) : AsyncTask<Boolean, ArrayList<Puzzle>, ArrayList<Puzzle>>(){

    /**
     * Replaced only after a full parse, so while it is still empty it shows that nothing usable
     * arrived.
     */
    private var puzzlesList: ArrayList<Puzzle> = ArrayList()
    /**
     * Written in doInBackground and read in onPostExecute. The framework runs them in that order,
     * so the listener gets the flag that was given to execute.
     */
    private var globalOnlyUpdate: Boolean? = false

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Boolean?): ArrayList<Puzzle> {

        // execute must be called with at least one argument, because params[0] is read without a
        // size check.
        globalOnlyUpdate = params[0]

        val url: URL? = try {
            URL(BuildConfig.PUZZLES_URL)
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
            // The HTTP status is not looked at here, so any non-empty body is parsed.
            response = client.newCall(request).execute().body()?.string()
            if (response != null && response.length > 0) {
                val jsonObject = JSONObject(response)
                val jsonArray: String = jsonObject.getJSONArray(mContext.getString(R.string.puzzle_response_data)).toString()
                val gson: Gson? = Gson()
                // The anonymous TypeToken subclass keeps the ArrayList<Puzzle> element type at
                // runtime, so Gson builds Puzzle objects rather than generic maps.
                val type = object : TypeToken<ArrayList<Puzzle>?>() {}.type
                puzzlesList = gson?.fromJson(
                    jsonArray,
                    type
                )!!
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        // On an empty body, an IOException or a reply that is not the puzzle list this is still
        // the initial empty list, so onPostExecute does not call the listener.
        return puzzlesList
    }

    override fun onPostExecute(result: ArrayList<Puzzle>?) {
        super.onPostExecute(result)
        // An empty list gives no callback, whether it comes from a failure or from a server array
        // with no items.
        if (result != null && result.isNotEmpty()) {
           getAllDataListener.onGetAllPuzzlesDownloadCompleted(result, globalOnlyUpdate)
        }
    }
}
