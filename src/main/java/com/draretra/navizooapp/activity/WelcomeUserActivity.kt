/*
 * Shows a full-screen greeting with the stored user's name and photo, then keeps that user's
 * membership in step with a server and with Google Play purchases. onCreate loads the user from
 * shared preferences, fills the views and opens a billing connection. onResume, and a regained
 * connection, start WelcomeUserAsyncTask, which posts the name to an address built from the email
 * and parses a JSON reply. Its onPostExecute copies the reply into the user and stores it, then
 * checks subscriptions and, failing those, in-app purchases to settle membershipId. All these
 * steps share the user object and storageUtils, so onCreate has to load the user before any task
 * runs.
 */
package com.draretra.navizooapp.activity

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.AdditionalUserData
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.text.Normalizer
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class WelcomeUserActivity : AppCompatActivity(), InternetConnectivityListener, PurchasesUpdatedListener {

    private lateinit var user: User
    private lateinit var storageUtils: StorageUtils
    private lateinit var openActivityUtils: OpenActivityUtils
    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker
    /**
     * Read once in onCreate from storage; it decides whether the continue button leads to the
     * membership screen or the welcome options screen.
     */
    private var cameFromMembershipScreen: Boolean = false
    private lateinit var billingClient: BillingClient


    /**
     * Called by the singleton checker on network changes; a reconnect starts the server request
     * again only while membershipId is still the -1 value.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            if (user.membershipId == -1) {
                WelcomeUserAsyncTask().execute(user.email)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


        setContentView(R.layout.activity_welcome_user)

        // The checker is a shared instance, so this activity registers itself here and removes
        // itself in onDestroy.
        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        internetAvailabilityChecker.addInternetConnectivityListener(this)

        val defSharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        storageUtils = StorageUtils(applicationContext)
        openActivityUtils = OpenActivityUtils(applicationContext)
        if (defSharedPref.contains(getString(R.string.key_user))) {
            this.user = storageUtils.loadCurrentUser()
        }
        // Runs after setContentView because it looks up views that only exist once the layout is
        // inflated.
        checkChineseLanguage()

        cameFromMembershipScreen = storageUtils.cameFromMembershipScreen

        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.hello_title)
        val intrinsicWidth: Int? = drawable?.intrinsicWidth
        val intrinsicHeight: Int? = drawable?.intrinsicHeight
        if (intrinsicWidth != null && intrinsicHeight != null) {
            // Shrinks the title image by a factor of 1.9, centred; for example a 380 by 190 pixel
            // drawable is laid out at 200 by 100.
            val scaledWidth: Int = (intrinsicWidth / 1.9).toInt()
            val scaledHeight: Int = (intrinsicHeight / 1.9).toInt()
            val relativeLayoutParams = RelativeLayout.LayoutParams(scaledWidth, scaledHeight)
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

            val helloTitle: ImageView = findViewById(R.id.imv_welcome_user_title)
            helloTitle.layoutParams = relativeLayoutParams
        }


        val firstNameTextView: TextView = findViewById(R.id.tv_first_name)
        firstNameTextView.text = this.user.firstName
        val lastNameTextView: TextView = findViewById(R.id.tv_last_name)
        lastNameTextView.text = this.user.lastName


        val requestOptions: RequestOptions = RequestOptions()
        // The same imageUrl string is used both as a drawable resource name for the placeholder
        // and error image and as the load source below; if no drawable has that name,
        // getIdentifier returns 0.
        requestOptions.placeholder(
            applicationContext.resources.getIdentifier(
                this.user.imageUrl,
                "drawable",
                applicationContext.packageName
            )
        )
        requestOptions.error(
            applicationContext.resources.getIdentifier(
                this.user.imageUrl,
                "drawable",
                applicationContext.packageName
            )
        )

        val glideManager: RequestManager =
            Glide.with(applicationContext).setDefaultRequestOptions(requestOptions)

        // The photo is cut to a circle on top of the default options set just above.
        glideManager.load(
            this.user.imageUrl
        ).apply(RequestOptions.circleCropTransform())
            .into(findViewById(R.id.imv_user_photo))



        val continueButton: Button = findViewById(R.id.btn_continue)
        continueButton.setOnClickListener {
            if (cameFromMembershipScreen) {
                openActivityUtils.openMembershipActivity()
            } else {
                openActivityUtils.openWelcomeOptionsActivity()
            }
        }

        val termsOfServiceButton: Button = findViewById(R.id.btn_terms_of_service)
        termsOfServiceButton.setOnClickListener {
            openActivityUtils.openTermsOfServiceWebpage()
        }


        // Purchase updates go to onPurchasesUpdated on this activity; membership is instead read
        // later through queryPurchases on this client.
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
            }

        })


    }

    override fun onResume() {
        super.onResume()
        // Asks the server for fresh membership data every time the screen comes back into view, or
        // shows a toast when there is no connection.
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            WelcomeUserAsyncTask().execute(user.email)
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.error_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * super is not called, so Back does not finish this screen; it is left through the continue
     * button.
     */
    override fun onBackPressed() {
        //do nothing
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from onCreate so the shared checker stops calling into a
        // destroyed activity.
        internetAvailabilityChecker.removeInternetConnectivityChangeListener(this)
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
    }


    /**
     * Swaps in a CJK font on the name, button and terms views only when the device language code
     * is zh.
     */
    private fun checkChineseLanguage() {
        val currentLanguage = Locale.getDefault()
        if (currentLanguage.language == "zh") {
            val typeface: Typeface? =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            val firstName: TextView = findViewById(R.id.tv_first_name)
            firstName.typeface = typeface
            val lastName: TextView = findViewById(R.id.tv_last_name)
            lastName.typeface = typeface
            val continueButton: Button = findViewById(R.id.btn_continue)
            continueButton.typeface = typeface
            val termsOfService: Button = findViewById(R.id.btn_terms_of_service)
            termsOfService.typeface = typeface
            val termsOfServiceText: TextView = findViewById(R.id.tv_terms_of_service)
            termsOfServiceText.typeface = typeface


            Log.e("CURRENT LANGUAGE ", currentLanguage.language)
        }
    }


    /**
     * Treats expiration as seconds since the epoch and multiplies by 1000 for Date; for example
     * 1,700,000,000 becomes 1,700,000,000,000 ms. Once the current time is past that, the user is
     * stored with membershipId 0 and the stored minutes are removed; a null expiration changes
     * nothing.
     */
    fun checkMembershipStatusFromServer(result: AdditionalUserData?) {
        val expiration = result?.expiration
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.get(Calendar.MILLISECOND)



        if (expiration != null) {
            val membershipValidity: Date = Date (expiration * 1000)
            if (Date().compareTo(membershipValidity) > 0) {
                Log.e("CLENSTVO ", "VYPRSALO")
                user.membershipId = 0
                storageUtils.storeCurrentUser(user)
                storageUtils.removeCurrentMinutes()
            } else {
                Log.e("CLENSTVO ", "ESTE STALE JE")
            }
        }
    }



    /**
     * Runs after the server reply has been stored, so a matching Play subscription can override
     * the server's membershipId. Among purchased items with this package name and one of the three
     * subscription SKUs, the last one in the list wins. With no match, membership is set to 0 and
     * stored, then in-app purchases are checked; a null list leaves everything as it is.
     */
    private fun getPurchasesFromGoogleTestForSubs() {
        val purchasesQuery = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        var purchase: Purchase? = null
        val purchasesList = purchasesQuery.purchasesList
        if (purchasesList != null) {
            purchasesList.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.packageName == "com.draretra.navizooapp" && (it.sku == "sub1" || it.sku == "sub3" || it.sku == "sub5")) {
                    purchase = it
                }
            }
            if (purchase != null) {
                val sku = purchase!!.sku
                updateMembershipId(sku)
            } else {
                user.membershipId = 0
                storageUtils.storeCurrentUser(user)
                getPurchasesFromGoogleTestForInApp()
            }
        }
    }

    /**
     * Maps a SKU to a membership level: sub1 and the two in-app SKUs give 1, sub3 gives 3, sub5
     * gives 5. Any other text leaves membershipId unchanged, but the user is still stored.
     */
    private fun updateMembershipId(membershipIdText: String) {
        if (membershipIdText == "sub1" || membershipIdText == "navi_test_promo_code2" || membershipIdText == "navi_new_premium") {
            user.membershipId = 1
        } else if (membershipIdText == "sub3") {
            user.membershipId = 3
        } else if (membershipIdText == "sub5") {
            user.membershipId = 5
        }
        storageUtils.storeCurrentUser(user)
    }

    /**
     * Same scan as the subscription check, but over in-app purchases and the two in-app SKUs; no
     * match stores membershipId 0.
     */
    private fun getPurchasesFromGoogleTestForInApp() {
        val purchasesQuery = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        var purchase: Purchase? = null
        val purchasesList = purchasesQuery.purchasesList
        if (purchasesList != null) {
            purchasesList.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.packageName == "com.draretra.navizooapp" && (it.sku == "navi_test_promo_code2" || it.sku == "navi_new_premium")) {
                    purchase = it
                }
            }
            if (purchase != null) {
                val sku = purchase!!.sku
                updateMembershipId(sku)
            } else {
                user.membershipId = 0
                storageUtils.storeCurrentUser(user)
            }
        }
    }




    /**
     * retriesLeft defaults to 3, so one chain makes at most four requests: 3, then 2, 1 and 0,
     * after which no new task is started.
     */
    inner class WelcomeUserAsyncTask(private val retriesLeft: Int = 3) : AsyncTask<String, Unit, AdditionalUserData>() {

        private lateinit var additionalUserData: AdditionalUserData
        private lateinit var parentJSONObject: JSONObject

        override fun onPreExecute() {
            super.onPreExecute()
            // Resets the result on the main thread before doInBackground runs; membershipId -1
            // marks a request that produced no usable data.
            additionalUserData = AdditionalUserData("", -1, 0, 0, -1, -1)
            parentJSONObject = JSONObject()
        }

        override fun onPostExecute(result: AdditionalUserData?) {
            super.onPostExecute(result)
            // A membershipId of -1 means the request failed or the reply could not be parsed, so
            // the user is left untouched.
            if (result != null && result.membershipId != -1) {
                this@WelcomeUserActivity.user.authHash = result.authHashToken

                // When the stored level is 1 or 3 and the server now says 0, the sixty-minute
                // timer flag is set and the stored minutes are cleared before the new level is
                // copied in.
                if ((this@WelcomeUserActivity.user.membershipId == 1 && result.membershipId == 0) || (this@WelcomeUserActivity.user.membershipId == 3 && result.membershipId == 0)) {
                    user.membershipId = result.membershipId
                    storageUtils.storeSixtyMinuesTimerEnabled(true)
                    storageUtils.removeCurrentMinutes()
                }


                this@WelcomeUserActivity.user.membershipId = result.membershipId
                user.registered = result.registered
                user.puzzlePoints = result.puzzlePoints
                user.quizPoints = result.quizzPoints
                user.expiration = result.expiration


                // Stored before the purchase check so the server's values are saved even when Play
                // has nothing to add.
                storageUtils.storeCurrentUser(user)

                // May overwrite the membershipId just stored, using this activity's billing
                // client.
                getPurchasesFromGoogleTestForSubs()



            } else if (NetworkUtils.checkInternetConnection(applicationContext)) {
                // A failed request is sent again a few times at most, not without end.
                if (retriesLeft > 0) WelcomeUserAsyncTask(retriesLeft - 1).execute(user.email)
            } else {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.error_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        /**
         * Posts firstname and lastname as a form to the auth URL with the email (params[0])
         * appended, and returns the parsed data or a fresh -1 result.
         */
        override fun doInBackground(vararg params: String?): AdditionalUserData? {
            val myAuthenticationUrl: String =
                BuildConfig.AUTH_USER_URL + params[0]
            val myAuthenticationUrl2: URL = URL(myAuthenticationUrl)
            val jsonData: String?
            try {

                val client: OkHttpClient =
                    OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(90, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true).build()
                val builder: FormBody.Builder = FormBody.Builder()
                builder.add("firstname", this@WelcomeUserActivity.user.firstName)
                builder.add("lastname", this@WelcomeUserActivity.user.lastName)

                val request: Request = Request.Builder().url(myAuthenticationUrl2)
                    .post(builder.build())
                    .build()

                Log.e(
                    "NAME FIRST A LAST ",
                    this@WelcomeUserActivity.user.firstName + " " + this@WelcomeUserActivity.user.lastName
                )

                val response: Response = client.newCall(request).execute()
                jsonData = response.body()?.string()
                // An empty body, or any status other than 200, leaves additionalUserData at the -1
                // value set in onPreExecute.
                if (jsonData != null && jsonData.isNotEmpty()) {
                    if (response.code() == 200) {
                        this.parentJSONObject = JSONObject(jsonData)

                        // Every field is read into a local first, so a missing key throws before
                        // additionalUserData is replaced and the -1 value stays in place.
                        val authenticationHash: String = this.parentJSONObject.getString("token")
                        val membershipId: Int = this.parentJSONObject.getInt("membershipId")
                        val expiration: Long = this.parentJSONObject.getLong("expiration")
                        val registered: Long = this.parentJSONObject.getLong("registered")
                        val puzzlePoints: Int = this.parentJSONObject.getInt("puzzlePoints")
                        val quizzPoints: Int = this.parentJSONObject.getInt("quizzPoints")

                        additionalUserData = AdditionalUserData(
                            authenticationHash, membershipId, expiration,
                            registered, puzzlePoints, quizzPoints
                        )
                    }
                }

            } catch (e: JSONException) {
                // onPostExecute retries or tells of the lost connection, as for any failed answer.
                Log.e("Chytil som exceptionu", e.message)
            } catch (e: IOException) {
                // A network failure also falls through to the -1 result, which onPostExecute
                // handles like a failed answer.
                e.printStackTrace()
            }


            return if (additionalUserData.membershipId != -1) {
                additionalUserData
            } else {
                AdditionalUserData("", -1, 0, 0, -1, -1)
            }
        }


        /**
         * NFD splits each accented letter into its base letter plus combining marks, and the regex
         * removes the marks; for example "é" becomes "e".
         */
        fun removeAccents(sourceString: String): String {
            val nfdNormalizedString = Normalizer.normalize(sourceString, Normalizer.Form.NFD)
            return nfdNormalizedString.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        }

    }
}
