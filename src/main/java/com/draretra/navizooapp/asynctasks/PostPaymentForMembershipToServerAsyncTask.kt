/*
 * Tells the server that a membership payment was accepted and, once the server confirms, updates
 * the locally stored user. doInBackground sends a POST carrying the stored membership id as a
 * query parameter and the user's authHash as a token header. It records status_code and message
 * from the JSON reply in two fields. onPostExecute reads those fields on the main thread and
 * stores the user only when they report 200 and "success".
 */
package com.draretra.navizooapp.asynctasks

import android.os.AsyncTask

import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.StorageUtils

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class PostPaymentForMembershipToServerAsyncTask(
        private val localUser: User,
        private var localStorageUtils: StorageUtils
) : AsyncTask<Unit, Unit, Unit>() {

    /**
     * These start as 0 and an empty string, so a failed request, an empty body or bad JSON leaves
     * the success check in onPostExecute false.
     */
    private var globalStatusCode = 0
    private var globalServerMessage = ""

    override fun doInBackground(vararg params: Unit?) {

        val membershipId = localStorageUtils.getCurrentMembershipId()
        val urlPostToServerString = "${BuildConfig.PAYMENT_ACCEPTED_URL}?membershipId=${membershipId}"
        val urlPostToServer = URL(urlPostToServerString)

        try {
            val client = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()

            val formBodyBuilder = FormBody.Builder()

            // No fields are added, so the POST body is empty and the only data sent is the query
            // string and the header.
            val formBody = formBodyBuilder.build()

            val response = client.newCall(Request.Builder()
                    .url(urlPostToServer)
                    .post(formBody)
                    .addHeader("token", localUser.authHash)
                    .build()).execute()
            val responseBody = response.body()?.string()

            if (responseBody != null && responseBody.isNotEmpty()) {
                val jsonObject = JSONObject(responseBody)
                globalStatusCode = jsonObject.getInt("status_code")
                globalServerMessage = jsonObject.getString("message")
            }

        } catch (io: IOException) {
            io.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)
        if (globalStatusCode == 200 && globalServerMessage == "success") {

            // The id is read from StorageUtils again and copied into localUser before that user is
            // saved as the current user.
            val newMembershipId = localStorageUtils.getCurrentMembershipId()
            localUser.membershipId = newMembershipId
            localStorageUtils.storeCurrentUser(localUser)

        }
    }
}
