/*
 * Fetches the zoo news list for one language on a background thread and hands it to a listener,
 * along with the view holder that will show it. onPreExecute shows the holder's loading layout.
 * doInBackground then runs a blocking OkHttp GET and parses the reply, and onPostExecute passes
 * the list on. The zooNewsList field is the shared state: it starts empty and is replaced only
 * when parsing succeeds, so a network or JSON failure reaches the listener as an empty list.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.ZooDetailCarouselAdapter
import com.draretra.navizooapp.data.model.ZooNews
import com.draretra.navizooapp.interfacy.GetZooNewsDownloadedListener

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class GetZooNewsAsyncTask (
        private val mContext: Context,
        private val language: String,
        private var getZooNewsDownloadedListener: GetZooNewsDownloadedListener,
        private var zooDetailNewsViewHolder: ZooDetailCarouselAdapter.ZooDetailNewsViewHolder) : AsyncTask<Unit, ArrayList<ZooNews>, ArrayList<ZooNews>>() {

    private var zooNewsList = ArrayList<ZooNews>()

    override fun onPreExecute() {
        super.onPreExecute()
        // Nothing in this class hides the loading layout again.
        zooDetailNewsViewHolder.loadingCircleConstraintLayout.visibility = View.VISIBLE
    }

    override fun doInBackground(vararg params: Unit): ArrayList<ZooNews> {

        var urlGetZooNews: URL? = null
        try {
            urlGetZooNews = URL(BuildConfig.ZOO_NEWS_URL)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        try {
            var client = OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            // The language travels in a request header whose name comes from a string resource,
            // not in the URL.
            var response = client.newCall(Request.Builder()
                    .addHeader(mContext.getString(R.string.get_zoo_news_lang), language)
                    .url(urlGetZooNews!!)
                    .build()).execute()

            var jsonZooNews: String? = response.body()?.string()
            if (jsonZooNews != null && jsonZooNews.isNotEmpty()) {
                var jsonObject = JSONObject(jsonZooNews)
                // Only the array under the data key is kept. It is turned back into a string so
                // Gson can map it to ZooNews objects, and the TypeToken keeps the generic element
                // type.
                var dataString = jsonObject.getJSONArray(mContext.getString(R.string.zoo_news_response_data)).toString()
                zooNewsList = Gson().fromJson(dataString,
                        object : TypeToken<ArrayList<ZooNews>>() {}.type)
            }

        } catch (io: IOException) {
            io.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return zooNewsList
    }

    override fun onPostExecute(result: ArrayList<ZooNews>?) {
        super.onPostExecute(result)
        // This passes the field rather than result, but both point to the same list, because
        // doInBackground returns the field.
        getZooNewsDownloadedListener.onAllZooNewsDownloadedListener(zooNewsList, zooDetailNewsViewHolder)
    }
}
