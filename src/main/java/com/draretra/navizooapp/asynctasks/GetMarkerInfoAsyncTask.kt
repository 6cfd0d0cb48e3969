/*
 * Looks up details for one map marker and reports the result to a listener. The caller passes a
 * TempMarkerInfo whose language, zoo id and marker id become three request headers, with the
 * header names taken from string resources. doInBackground turns a JSON object reply into a
 * MarkerInfoResponse with Gson and otherwise leaves the field null. onPostExecute then calls
 * exactly one of the two listener methods: the success one for a parsed object, the no-data one
 * for null.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.MarkerInfoResponse
import com.draretra.navizooapp.data.TempMarkerInfo
import com.draretra.navizooapp.interfacy.GetMarkerInfoListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

class GetMarkerInfoAsyncTask(
    private val mContext: Context,
    private var listener: GetMarkerInfoListener
) :
    AsyncTask<TempMarkerInfo, MarkerInfoResponse, MarkerInfoResponse>() {

    /**
     * Filled by doInBackground; null means there is no usable data.
     */
    private var markerInfoResponse: MarkerInfoResponse? = null

    override fun onPreExecute() {
        super.onPreExecute()
    }

    /**
     * Declared before doInBackground, but the framework still runs it second, on the main thread,
     * with the value that doInBackground returned.
     */
    override fun onPostExecute(result: MarkerInfoResponse?) {
        super.onPostExecute(result)
        if (result != null) {
            listener.onGetMarkerInfoSuccessful(result)
        } else {
            // result is always null on this branch, so the listener receives null.
            listener.onGetMarkerInfoNoDataAvailable(result)
        }
    }

    override fun doInBackground(vararg params: TempMarkerInfo?): MarkerInfoResponse? {
        // The first argument and its lang must both be non-null, because lang is read with !!.
        val info = params[0]
        val url: URL? = try {
            URL(BuildConfig.MARKER_INFO_URL)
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
        // Numeric ids are sent as their toString() text, so a zooId of 3 becomes the header value
        // "3".
        val request: Request = Request.Builder()
            .addHeader(mContext.getString(R.string.get_quiz_language), info?.lang!!)
            .addHeader(
                mContext.getString(R.string.get_marker_info_zoo_id),
                info.zooId.toString()
            )
            .addHeader(mContext.getString(R.string.get_marker_info_marker_id), info.markerId.toString())
            .url(url!!)
            .build()
        var response: String? = null
        try {
            val httpResponse: Response = client.newCall(request).execute()
            response = httpResponse.body()?.string()
            httpResponse.code()
            // An empty array means the server has no data for this marker
            if (response != null && response != "[]") {
                // Building a JSONObject checks the body's structure. Plain text or an array other
                // than the exact "[]" string throws here, and the object is then turned back into
                // text for Gson.
                val jsonObject = JSONObject(response)
                val gson: Gson? = Gson()
                val type = object : TypeToken<MarkerInfoResponse?>() {}.type
                markerInfoResponse =
                    gson?.fromJson(jsonObject.toString(), type)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // This stays null on an empty-array reply, a null body, a reply that is not a JSON object
        // or an IOException. Each of these leads to the no-data callback.
        return markerInfoResponse
    }
}
