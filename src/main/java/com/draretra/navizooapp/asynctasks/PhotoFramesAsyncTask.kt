/*
 * Downloads photo frame entries from the URL given as the first execute argument and reports them
 * to a LoadPhotoFramesInterface. doInBackground gets the body through NetworkUtils and checks the
 * server's status fields. It then appends one PhotoFrame per element of the data array to
 * photoFramesList. onPostExecute forwards that list only when it holds at least one frame.
 */
package com.draretra.navizooapp.asynctasks

import android.os.AsyncTask

import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.interfacy.LoadPhotoFramesInterface
import com.draretra.navizooapp.utils.NetworkUtils

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class PhotoFramesAsyncTask(
    private val mInterface: LoadPhotoFramesInterface
) : AsyncTask<String, ArrayList<PhotoFrame>, ArrayList<PhotoFrame>>() {

    private var photoFramesList = ArrayList<PhotoFrame>()

    override fun onPostExecute(result: ArrayList<PhotoFrame>) {
        super.onPostExecute(result)
        // An empty result, from a failed request, bad JSON or an empty data array, triggers no
        // call, so the listener only hears of frames that arrived.
        if (result.isNotEmpty()) {
            mInterface.onPhotoFramesLoaded(result)
        }
    }

    override fun doInBackground(vararg params: String?): ArrayList<PhotoFrame> {

        val photoFramesUrlString = params[0]

        var urlPhotoFrames: URL? = null

        try {
            urlPhotoFrames = URL(photoFramesUrlString)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        val jsonPhotoFrames = NetworkUtils.getResponseFromHttp(urlPhotoFrames)

        try {
            val jsonObject = JSONObject(jsonPhotoFrames)

            val jsonCodeServer = jsonObject.get("status_code")
            val jsonMessageServer = jsonObject.get("message")

            // Both fields must match: status_code must be the integer 200 and message must be
            // exactly "success". Otherwise the list stays empty.
            if (jsonCodeServer == 200 && jsonMessageServer == "success") {

                val jsonArray = jsonObject.getJSONArray("data")
                // A JSONException on any element ends the loop, but the frames added before it
                // stay in the returned list.
                for (i in 0 until jsonArray.length()) {
                    val frameObject = jsonArray.getJSONObject(i)

                    val id: Int = frameObject.getInt("id")
                    val url: String = frameObject.getString("url")
                    val title: String = frameObject.getString("title")
                    val date: String = frameObject.getString("datetime")

                    photoFramesList.add(
                        PhotoFrame(
                            id,
                            url,
                            title,
                            date
                        )
                    )
                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return photoFramesList
    }
}
