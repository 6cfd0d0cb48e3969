/*
 * Downloads quiz questions for one language and hands them to a listener on the main thread. The
 * language comes as the first execute argument and is sent as a request header whose name is a
 * string resource. The update flag is fixed when the task is built and is only passed back
 * unchanged. The body is parsed only for a 200 reply: the array under a resource key is pulled out
 * and mapped to QuizQuestion objects with Gson, and onPostExecute forwards the list only if it is
 * non-empty.
 */
package com.draretra.navizooapp.asynctasks

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.QuizQuestion
import com.draretra.navizooapp.interfacy.GetAllQuizQuestionDownloadedListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

class GetAllQuizQuestionAsyncTask(private val mContext: Context, private var getAllDataListener: GetAllQuizQuestionDownloadedListener, onlyUpdate: Boolean?) :
    AsyncTask<String, ArrayList<QuizQuestion>, ArrayList<QuizQuestion>>() {
    private var quizList: ArrayList<QuizQuestion> = ArrayList()
    private var globalOnlyUpdate: Boolean? = onlyUpdate

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String?): ArrayList<QuizQuestion> {
        // Must be non-null, since it is used with !! when the header is added; for example "en"
        // becomes the header value.
        val language = params[0]

        val url: URL? = try {
            URL(BuildConfig.QUIZ_QUESTIONS_URL)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        }
        // Each run builds its own client, with 90 s to connect and read and 120 s to write, and
        // OkHttp retries failed connections.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val request: Request = Request.Builder()
            .addHeader(mContext.getString(R.string.get_quiz_language), language!!)
            .url(url!!)
            .build()
        var response: String? = null
        try {
            // The whole Response is kept, not just its body, so the status code can be checked
            // below.
            val httpResponse: Response = client.newCall(request).execute()
            response = httpResponse.body()?.string()
            if (response != null && response.length > 0) {
                // The body is read before this check, so a non-200 reply is still read in full and
                // then ignored.
                if (httpResponse.code() == 200) {
                    val jsonObject = JSONObject(response)
                    val jsonArray: String = jsonObject.getJSONArray(mContext.getString(R.string.quiz_response_data)).toString()
                    val gson: Gson? = Gson()
                    // The TypeToken subclass gives Gson the generic ArrayList<QuizQuestion> type
                    // at runtime.
                    val type = object : TypeToken<ArrayList<QuizQuestion>?>() {}.type
                    quizList = gson?.fromJson(
                        jsonArray,
                        type
                    )!!
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The list stays empty when the reply is empty, is not 200, holds no question list, or the
        // call throws an IOException. In those cases onPostExecute skips the listener.
        return quizList
    }

    override fun onPostExecute(result: ArrayList<QuizQuestion>?) {
        super.onPostExecute(result)
        // An empty list means no callback, so a failed download is silent to the caller.
        if (result != null && result.isNotEmpty()) {
            getAllDataListener.onGetAllQuizQuestionDownloadCompleted(result, globalOnlyUpdate)
        }
    }
}
