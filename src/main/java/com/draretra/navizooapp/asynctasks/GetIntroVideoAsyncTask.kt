/*
 * Fetches the address of an intro video for the device language and gives it to a listener.
 * doInBackground sends the default locale's language code as a header, reads the array stored
 * under a resource key and returns the URL field of its first element. Any failure gives an empty
 * string, which onPostExecute treats as no result and does not forward.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.interfacy.GetIntroVideoListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit

class GetIntroVideoAsyncTask(
    private val mContext: Context,
    private val listener: GetIntroVideoListener
) : AsyncTask<Unit, String, String>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    /**
     * The Unit varargs are never read, so execute needs no input.
     */
    override fun doInBackground(vararg params: Unit): String {

        val url: URL? = try {
            URL(BuildConfig.INTRO_VIDEO_URL)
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
        // Locale.getDefault().language yields a code such as "de" on a device set to German, and
        // that code is sent as the header value.
        val request: Request = Request.Builder()
            .addHeader(mContext.getString(R.string.get_quiz_language), Locale.getDefault().language)
            .url(url!!)
            .build()
        var response: String? = null
        try {
            response = client.newCall(request).execute().body()?.string()
            if (response != null && response.length > 0) {
                val jsonObject = JSONObject(response)
                // Only element 0 is used. An empty array or a missing key raises JSONException,
                // which is caught below, so the method falls through to the empty string.
                return jsonObject.getJSONArray(mContext.getString(R.string.get_intro_video_array))
                    .getJSONObject(0).getString(mContext.getString(R.string.get_url_param))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ""
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // The empty-string result from a failed run is filtered out here.
        if (result != null && result.isNotEmpty()) {
            listener.onGetIntroVideoUrlDownloaded(result)
        }
    }
}
