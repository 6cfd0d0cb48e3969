/*
 * Shows the premium membership offers in a looping horizontal carousel and sells one in-app
 * product through Google Play Billing. Memberships come from Realm when stored; otherwise a
 * background download writes them into Realm and builds the carousel, and a stored list is shown
 * at once and refreshed quietly. A membership click stores a membership id and opens a terms
 * dialog, whose accept action sends users without login to the login screen and otherwise launches
 * the billing flow with product details fetched when billing was set up. The purchase result
 * reaches onPurchasesUpdated, which posts the payment, saves the user's new membership id and
 * marks the membership active, a flag that back navigation then checks. A stored
 * came-from-membership flag makes back navigation after the login detour return to the welcome
 * options.
 */
package com.draretra.navizooapp.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.draretra.navizooapp.DiscreteScrollViewOptions
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.MembershipCarouselAdapter
import com.draretra.navizooapp.asynctasks.PostPaymentForMembershipToServerAsyncTask
import com.draretra.navizooapp.data.Constants
import com.draretra.navizooapp.data.model.Membership
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.CarouselBackButtonListener
import com.draretra.navizooapp.interfacy.MembershipItemClickListener
import com.draretra.navizooapp.realm.model.MembershipRealmModel
import com.draretra.navizooapp.utils.ConvertUtils
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import io.realm.Realm
import java.net.URL
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Membership Activity Class
 */
class MembershipActivity : AppCompatActivity(), InternetConnectivityListener,
    MembershipItemClickListener, PurchasesUpdatedListener,
    CarouselBackButtonListener {

    private lateinit var user : User
    private lateinit var openActivityUtils : OpenActivityUtils
    private lateinit var storageUtils : StorageUtils
    private var globalMembershipItemClickedPosition = -1
    private var membershipsList = ArrayList<Membership>()
    /**
     * Assigned only in initDiscreteScrollView, so it stays uninitialized until a membership list
     * has been shown.
     */
    lateinit var adapter: InfiniteScrollAdapter<RecyclerView.ViewHolder>
    /**
     * Gives the Realm reads and writes of memberships; each call in this file passes the realm
     * field below.
     */
    private var membershipRealmModel =
        MembershipRealmModel()
    /**
     * Opened when the activity is constructed and closed in onDestroy; it is used only on the main
     * thread, including from the download task's onPostExecute, since a Realm instance is tied to
     * the thread that opened it.
     */
    private var realm = Realm.getDefaultInstance()
    private var membershipUtils: MembershipUtils? = null
    /**
     * Kept so onPurchasesUpdated can dismiss the terms dialog once a purchase result arrives; it
     * holds the most recently created dialog.
     */
    private var globalTermsOfServiceDialogInstance: Dialog? = null
    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker
    /**
     * Set by a completed purchase or by onResume for membership ids 1, 3 or 5; the back and home
     * handlers read it to decide whether to show the not-purchased screen.
     */
    private var membershipActive = false
    private var sixtyMinutesTimerEnabled = false
    // Variable of came From Membership Screen
    private var cameFromMembershipScreen = false
    // Billing Client
    // Global SkuDetailsList
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until the product details query started in onCreate answers with OK and a list;
     * while it is null, the accept handler in the terms dialog starts no billing flow.
     */
    var globalSkuDetailsList: List<SkuDetails>? = null

    override fun onBackButtonClick() {
        onBackPressed()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // responseCode 0 is the billing library's OK code; purchases may still be null, and then
        // nothing is granted.
        if (billingResult.responseCode == 0 && purchases != null) {
            // pending purchases are granted only once they have been paid
            if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                postPaymentToServer()
                // The id read here is the one onMembershipItemClicked stored before the dialog
                // opened, so that store must come first.
                val currentMembershipId = storageUtils.getCurrentMembershipId()
                user.membershipId = currentMembershipId
                storageUtils.storeCurrentUser(user)
                membershipActive = true
            }
        } else if (billingResult.responseCode == 1) {
            // Codes 1 and 7 get their own messages; every other non-OK code falls through to the
            // generic one.
            Toast.makeText(applicationContext , "User cancelled" , Toast.LENGTH_SHORT).show()
        } else if (billingResult.responseCode == 7) {
            Toast.makeText(applicationContext , "You already own this product" , Toast.LENGTH_SHORT).show()

        } else {
            Toast.makeText(applicationContext , "Error something happened" , Toast.LENGTH_SHORT).show()
        }
        // Runs for every outcome, so the terms dialog closes whether the purchase succeeded, was
        // cancelled or failed.
        if (globalTermsOfServiceDialogInstance != null) {
            globalTermsOfServiceDialogInstance!!.dismiss()
        }
    }

    override fun onAcceptTermsOfServiceClicked(clickedItemPosition: Int) {
        // runPayment acts only for users without login, sending them to the login screen.
        runPayment(membershipsList[clickedItemPosition])
    }

    /**
     * Stores the first membership's id as the current one and shows the terms of service dialog.
     * @param membership
     */
    override fun onMembershipItemClicked(membership : Membership) {
        // The id comes from the first entry of membershipsList, and onPurchasesUpdated later reads
        // it back to set the user's membership; the !! throws if that entry has no id.
        storageUtils.storeCurrentMembershipId(membershipsList[0].id!!)
        createMembershipTermsOfServiceDialog(this@MembershipActivity)
    }

    /**
     * Membership terms of service dialog
     * Creates a dialog with the full width of the device
     * Sets the text views inside, with a special font for Chinese, and the click handlers
     * @param activity
     */
    private fun createMembershipTermsOfServiceDialog(activity : Activity) {
        val dialog = Dialog(activity)
        val view =
            activity.layoutInflater.inflate(R.layout.dialog_membership_terms_of_service , null)
        val dialogLayout =
            view.findViewById<ConstraintLayout>(R.id.cl_dialog_membership_terms_of_service)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT ,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogLayout.layoutParams = params
        val textViewAlreadyHaveAccount = view.findViewById<TextView>(R.id.tv_membership_already_have_account)
        val textViewClickToAccept = view.findViewById<TextView>(R.id.tv_click_to_accept)
        val textViewTermsOfService = view.findViewById<TextView>(R.id.tv_read_terms_service)
        val openActivityUtils = OpenActivityUtils(activity.applicationContext)
        val locale = Locale.getDefault()
        // Only the language code is compared, so any Chinese locale, such as zh_CN or zh_TW, gets
        // the CJK font on all three text views.
        if (locale.language == "zh") {
            var typefaceBold : Typeface?
            typefaceBold = ResourcesCompat.getFont(activity.applicationContext , R.font.notosanscjkjp_black)
            textViewAlreadyHaveAccount.typeface = typefaceBold
            textViewClickToAccept.typeface = typefaceBold
            textViewTermsOfService.typeface = typefaceBold
        }
        // Must run before setContentView, as Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogLayout)
        // Setting the window layout after the content makes the dialog span the screen width
        // instead of sizing to its content.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT ,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        globalTermsOfServiceDialogInstance = dialog
        textViewClickToAccept.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Users without login go to login first; the flag stored here makes back
                // navigation from this screen lead to the welcome options screen.
                val newUserString = storageUtils.userTypeNew
                if (newUserString == getString(R.string.special_without_login_user)) {
                    storageUtils.storeCameFromMembershipScreen(true)
                    openActivityUtils.openLoginActivity()
                } else {
                    val newMembership = storageUtils.getCurrentMembershipId()
                    val userCurrentMembership = user.membershipId
                    // Users whose membership id is 1, 3 or 5 only see the already-active toast;
                    // the same three ids mark the membership active in onResume, so both checks
                    // must stay in step.
                    if (userCurrentMembership != 1 && userCurrentMembership != 3 && userCurrentMembership != 5) {
                        var skuDetails : SkuDetails? = null
                        if (globalSkuDetailsList != null) {
                            // Picks the details whose product id matches the one queried in
                            // onCreate; if the query has not answered yet, no billing flow starts
                            // and the dialog still closes.
                            for (details in globalSkuDetailsList!!) {
                                if (details.sku == "navi_new_premium") {
                                    skuDetails = details
                                }
                            }
                            var billingFlowParams : BillingFlowParams? = null
                            if (skuDetails != null) {
                                billingFlowParams =
                                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            }
                            if (billingFlowParams != null) {
                                // The purchase result does not come back here; it is delivered to
                                // onPurchasesUpdated through the listener set on the billing
                                // client.
                                val responseCode =
                                    billingClient.launchBillingFlow(this@MembershipActivity , billingFlowParams)
                                if (responseCode != null) {
                                    responseCode.responseCode
                                }
                            }
                        }
                    } else {
                        // user already has an active membership, inform the user.
                        Toast.makeText(
                            applicationContext ,
                            getString(R.string.membership_already_active) ,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Closes the dialog on both branches for logged-in users; the without-login
                    // branch leaves it open while login starts.
                    dialog.dismiss()
                }
            }
        })
        textViewTermsOfService.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openActivityUtils.openTermsOfServiceWebpage()
            }
        })
        dialog.show()
    }

    /**
     * On Internet Connectivity Changed: when connected and no memberships are loaded yet, downloads them.
     * @param isConnected
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        // Covers a first start without connection: once connectivity returns and nothing has
        // loaded, a full download runs that also builds the carousel.
        if (isConnected) {
            if (membershipsList.isEmpty()) {
                MembershipAsyncTask(false).execute("")
            }
        }
    }

    /**
     * Post the payment to the server , via that separate AsyncTask to bring the parameters that necessary and handle the response
     */
    private fun postPaymentToServer() {
        val networkUtils = NetworkUtils
        // Without connection the payment is not posted here, while onPurchasesUpdated still
        // updates and stores the user locally.
        if (networkUtils.checkInternetConnection(applicationContext)) {
            PostPaymentForMembershipToServerAsyncTask(user , storageUtils ).execute()
        }
    }

    /**
     * Sends users without login to the login screen.
     * @param membershipItem
     */
    private fun runPayment(membershipItem : Membership) {
        val newUserString = storageUtils.userTypeNew
        // Uses the same user-type string check as the terms dialog's accept handler.
        if (newUserString == getString(R.string.special_without_login_user)) {
            storageUtils.storeCameFromMembershipScreen(true)
            openActivityUtils.openLoginActivity()
        }
    }

    /**
     * Sets up the horizontal membership carousel.
     */
    private fun initDiscreteScrollView() {
        findViewById<DiscreteScrollView>(R.id.item_picker).setOrientation(DSVOrientation.HORIZONTAL)
        // Each call wraps a new adapter around the current membershipsList, which is why both
        // loaders call this right after replacing the list.
        adapter= InfiniteScrollAdapter.wrap(
            MembershipCarouselAdapter(
                membershipsList,
                applicationContext,
                this@MembershipActivity,
                this@MembershipActivity
            )
        )
        findViewById<DiscreteScrollView>(R.id.item_picker).setAdapter(adapter)
        findViewById<DiscreteScrollView>(R.id.item_picker).scrollToPosition(1)
        // set the time in millis of the transition time
        findViewById<DiscreteScrollView>(R.id.item_picker).setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime())
    }

    /**
     * Sets the fullscreen content view and registers the Internet Availability Checker.
     * Connects the billing client and queries the premium product details.
     * Loads the stored user and settings, configures the action bar and starts loading the memberships.
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN ,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_membership)
        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        // Registered here and removed in onDestroy, so connectivity callbacks reach this activity
        // only while it exists.
        internetAvailabilityChecker.addInternetConnectivityListener(this)
        // check if language is Chinese
        checkChineseLanguage()
        // enablePendingPurchases lets pending purchases reach onPurchasesUpdated, where only
        // purchases in the PURCHASED state are granted.
        billingClient = BillingClient.newBuilder(this.applicationContext)
            .setListener(this@MembershipActivity)
            .enablePendingPurchases()
            .build()
        // connect to the billing service, then query the product details
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only the OK code leads to the product query; a failed setup leaves
                // globalSkuDetailsList null.
                if (billingResult.responseCode == 0) {
                    val skus = ArrayList<String>()
                    skus.add("navi_new_premium")
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                    // Queried as an in-app product, not a subscription; the accept handler matches
                    // on the same product id string.
                    skuDetailsParams.setSkusList(skus).setType("inapp")
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build() ,
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(
                                billingResult : BillingResult ,
                                skuDetailsList : MutableList<SkuDetails>?
                            ) {
                                if (billingResult.responseCode == 0) {
                                    if (skuDetailsList != null) {
                                        globalSkuDetailsList = skuDetailsList
                                    }
                                }
                            }
                        })
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
        // The lateinit storageUtils, user and openActivityUtils must be set before any handler
        // uses them; billing results arrive only after a purchase is launched from the dialog, by
        // which time they are set.
        storageUtils = StorageUtils(applicationContext)
        user = storageUtils.loadCurrentUser()
        openActivityUtils = OpenActivityUtils(applicationContext)
        membershipUtils =
            MembershipUtils()
        sixtyMinutesTimerEnabled = storageUtils.sixtyMinutesTimerEnabled
        cameFromMembershipScreen = storageUtils.cameFromMembershipScreen
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_left)
        // Set Support ActionBar Title
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This later call overrides the false set above, so the title set next is shown.
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(getString(R.string.membership_premium))
        // Load screen memberships and access the database
        loadMemberships()
    }

    /**
     * Marks the membership as active if the user's membership id is 1, 5 or 3.
     */
    override fun onResume() {
        super.onResume()
        val membershiId = user.membershipId
        // Only raises the flag; it never clears one set by a purchase.
        if (membershiId == 1 || membershiId == 5 || membershiId == 3) {
            membershipActive = true
        }
    }

    /**
     * From the Menu standard right upper menu configuration
     * @param menu
     * @return the result of the superclass call
     */
    override fun onCreateOptionsMenu(menu : Menu?) : Boolean {
        // menu_membership supplies the action_view_subscriptions item handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_membership , menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Loads memberships from the database, or downloads them if none are stored.
     */
    private fun loadMemberships() {
        // An empty table, as on first start, leaves nothing to show until the download finishes.
        if (membershipRealmModel.getAllMemberships(realm).size == 0) {
            // No data stored, download the memberships
            downloadMemberships()
        } else {
            // Show data from DB
            membershipsList = membershipRealmModel.getAllMemberships(realm)
            initDiscreteScrollView()
            if (NetworkUtils.checkInternetConnection(applicationContext)) {

                // onlyUpdate true stores the fresh rows in Realm but keeps the carousel on the
                // list it was just built with.
                MembershipAsyncTask(true).execute("")
            }
        }
    }

    /**
     * Downloads the memberships from the server and stores them in the database.
     * With onlyUpdate set, the carousel is not rebuilt.
     */
    inner class MembershipAsyncTask(
        onlyUpdate: Boolean,
        private val retriesLeft: Int = 3
        ) : AsyncTask<String , Unit , ArrayList<Membership>>() {

        /**
         * Collects the parsed rows and is returned even when parsing fails, so a failed attempt
         * yields an empty or partly filled list.
         */
        private val membershipList = ArrayList<Membership>()
        private var localOnlyUpdate = false

        /**
         * The vararg params are not read, so the strings passed to execute, including user.email
         * on a retry, do not affect the request.
         */
        override fun doInBackground(vararg params : String?) : ArrayList<Membership>? {
            val url = Constants.membershipUrl
            lateinit var finalUrl: URL
            try {
                finalUrl = URL(url)
            } catch (e : Exception) {
                e.printStackTrace()
            }
            // Runs on the background thread, which keeps the network call off the main thread.
            val responseFromHttp = NetworkUtils.getResponseFromHttp(finalUrl)
            try {
                val jsonObject = JSONObject(responseFromHttp)
                // Rows are read only when status_code is 200 and message is success; any other
                // reply yields an empty list, which onPostExecute ignores and which starts no
                // retry.
                val status = jsonObject.get("status_code")
                val message = jsonObject.get("message")
                if (status == 200 && message == "success") {
                    val jsonArray = jsonObject.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val itemJsonObject = jsonArray.getJSONObject(i)
                        // Each row needs all five fields; a missing or mistyped one throws
                        // JSONException and ends the loop.
                        val membershipId = itemJsonObject.getInt("id")
                        val membershipTitle = itemJsonObject.getString("title")
                        val membershipPrice = itemJsonObject.getDouble("price")
                        val membershipDateTime = itemJsonObject.getLong("datetime")
                        val membershipExpiration = itemJsonObject.getInt("expiration")
                        val membership = Membership(
                            membershipId,
                            membershipTitle,
                            membershipPrice ,
                            membershipDateTime ,
                            membershipExpiration
                        )
                        membershipList.add(membership)
                    }
                }
            } catch (e : JSONException) {
                // invalid response: retry a few times at most when connected, otherwise show an error
                if (NetworkUtils.checkInternetConnection(this@MembershipActivity.applicationContext)) {
                    // retriesLeft counts down across new tasks: the first has 3, so at most three
                    // more attempts follow, with 2, 1 and 0, and the one with 0 does not retry;
                    // this task still returns its own list.
                    if (retriesLeft > 0) MembershipAsyncTask(false, retriesLeft - 1).execute(user.email)
                } else {
                    // Toasts need the main thread, so the message is posted from the background
                    // thread with runOnUiThread.
                    runOnUiThread {
                        Toast.makeText(
                            this@MembershipActivity.applicationContext,
                            getString(R.string.error_internet_connection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            return membershipList
        }

        /**
         * Runs on the main thread, where realm was opened, so the Realm calls below stay on that
         * thread.
         */
        override fun onPostExecute(result: ArrayList<Membership>?) {
            super.onPostExecute(result)
            // A download that ends after the screen closed finds the database closed too.
            if (realm.isClosed) return
            // Whether or not rows already exist, a non-empty result is converted and added to
            // Realm the same way.
            if (result != null && !result.isEmpty()) {
                if (membershipRealmModel.getAllMemberships(realm).size == 0) {
                    // No data , add from online
                    val membershipRealm =
                        ConvertUtils.convertMembershipToMembershipRealm(result)
                    membershipRealmModel.addMemberships(realm, membershipRealm)
                } else {
                    val membershipRealm =
                        ConvertUtils.convertMembershipToMembershipRealm(result)
                    membershipRealmModel.addMemberships(realm, membershipRealm)
                }
                // A refresh started from loadMemberships skips this, leaving the carousel on the
                // list it already shows.
                if (!localOnlyUpdate) {
                    membershipsList = membershipRealmModel.getAllMemberships(realm)
                    initDiscreteScrollView()
                }
            }
        }

        init {
            localOnlyUpdate = onlyUpdate
        }
    }
    /**
     * Just the download method
     */
    private fun downloadMemberships() {
        // Without connection on first start only a toast shows; onInternetConnectivityChanged
        // starts the download once connectivity returns while the list is still empty.
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            MembershipAsyncTask(false).execute("")
        } else {
            // not connected no memberships (first time)
            Toast.makeText(applicationContext , getString(R.string.error_internet_connection) , Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * For the back buttons pressed
     */
    override fun onBackPressed() {
        // Re-read from storage, since the dialog and runPayment can store it after onCreate has
        // read it.
        cameFromMembershipScreen = storageUtils.cameFromMembershipScreen
        if (cameFromMembershipScreen) {
            // Cleared before leaving, so a later back press from this screen takes the normal
            // path.
            storageUtils.storeCameFromMembershipScreen(false)
            openActivityUtils.openWelcomeOptionsActivity()
        } else {
            // Without an active membership the not-purchased screen opens and super.onBackPressed
            // is not called.
            if (!membershipActive) {
                openActivityUtils.openMembershipNotPurchasedActivity()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Unregisters the connectivity listener and closes the database.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops connectivity callbacks from starting downloads for a
        // destroyed activity; realm closes last, and running tasks check isClosed before touching
        // it.
        internetAvailabilityChecker.removeInternetConnectivityChangeListener(this)
        realm.close()
    }

    /**
     * Handles the home button like the back button and opens the subscriptions view.
     * @param item
     * @return the result of the superclass call
     */
    override fun onOptionsItemSelected(item : MenuItem?) : Boolean {
        // Mirrors onBackPressed, except that the paths other than the welcome options call finish
        // explicitly.
        if (item != null && item.itemId == android.R.id.home) {
            cameFromMembershipScreen = storageUtils.cameFromMembershipScreen
            if (cameFromMembershipScreen) {
                storageUtils.storeCameFromMembershipScreen(false)
                openActivityUtils.openWelcomeOptionsActivity()
            } else {
                if (!membershipActive) {
                    openActivityUtils.openMembershipNotPurchasedActivity()
                    finish()
                } else {
                    finish()
                }
            }
        } else if (item != null && item.itemId == R.id.action_view_subscriptions) {
            openActivityUtils.openYourSubscriptions()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Loads the Chinese font and logs the current language when the device locale is Chinese.
     */
    private fun checkChineseLanguage() {
        val defaultLocale = Locale.getDefault()
        // As in the terms dialog, only the language code is compared, so every Chinese locale
        // takes this branch.
        if (defaultLocale.language == "zh") {
            ResourcesCompat.getFont(applicationContext , R.font.notosanscjkjp_black)
            Log.e("CURRENT LANGUAGE " , defaultLocale.language)
        }
    }
}
