/*
 * Shows a searchable list of zoos downloaded from a server and makes sure fine location permission
 * and device location settings are in place. Each onStart runs the permission check, which leads
 * to a system permission request, one of two blocking dialogs, or a Play services location
 * settings check. Then, if online, it starts a GetZoosAsyncTask that fetches JSON with the stored
 * user's auth hash, parses it with Gson, saves it and installs a sorted ZooAdapter. The activity
 * and the task share localAvailableZoosList and zoosAdapter; the connectivity callback reads that
 * list to decide whether to fetch again. openZooDetail saves the chosen zoo and scroll position
 * before DetailZooActivity starts.
 */
package com.draretra.navizooapp.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draretra.navizooapp.ForegroundBackgroundListener
import com.draretra.navizooapp.BuildConfig
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.ZooAdapter
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.interfacy.LoadingZooInterface
import com.draretra.navizooapp.interfacy.PermissionAskListener
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.NotificationUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.PermissionUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import kotlinx.android.synthetic.main.activity_choose_zoo.*
import java.net.URL
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Gets connectivity changes from InternetAvailabilityChecker, and permission results through
 * ActivityCompat's callback.
 */
class ChooseZooActivity : AppCompatActivity(), LoadingZooInterface, ActivityCompat.OnRequestPermissionsResultCallback,
    InternetConnectivityListener {

    /**
     * Singleton checker; this activity is added as a listener in onCreate and removed in
     * onDestroy.
     */
    private lateinit var internetAvailabilityChecker :InternetAvailabilityChecker

    /**
     * Null until the first non-empty download; the search listener and onStart both handle the
     * null case.
     */
    var zoosAdapter : ZooAdapter? = null
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult; the
     * permission request uses its own callback, so sharing the value 1 does not mix the two.
     */
    protected val REQUEST_CHECK_SETTINGS = 1
    private lateinit var networkUtils: NetworkUtils
    private lateinit var openActivityUtils: OpenActivityUtils
    private lateinit var permissionUtils: PermissionUtils
    private lateinit var storageUtils: StorageUtils
    private lateinit var user : User
    private lateinit var notificationUtils: NotificationUtils
    /**
     * Unsorted list from the last non-empty download; empty means nothing has been loaded yet.
     */
    private var localAvailableZoosList = ArrayList<Zoo>()
    /**
     * Only fetches when a connection returns and no zoos are loaded, so a reconnect after a
     * successful load does not download again.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if(isConnected && localAvailableZoosList.isEmpty())
            GetZoosAsyncTask().execute("")
    }
    /**
     * Both values are written to StorageUtils before DetailZooActivity starts.
     */
    override fun openZooDetail(zoo: Zoo, position: Int) {
        storageUtils.storeSelectedZoo(zoo)
        storageUtils.storeCurrentScrollPosition(position)
        val detailIntent = Intent(applicationContext, DetailZooActivity::class.java)
        startActivity(detailIntent)
    }

    override fun showLoadingZooWindow() {
        findViewById<View>(R.id.rl_proper_loading_zoo).visibility =View.VISIBLE

    }
    /**
     * requestWindowFeature has to come before setContentView; Android rejects window features
     * requested after content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_choose_zoo)
        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        internetAvailabilityChecker.addInternetConnectivityListener(this)

        // Runs after setContentView because it sets typefaces on views from that layout.
        checkChineseLanguage()

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // StorageUtils is built first because the user load and PermissionUtils both depend on it.
        storageUtils = StorageUtils(applicationContext)
        user = if(preferences.contains(getString(R.string.key_user))){
            storageUtils.loadCurrentUser()
        } else {
            storageUtils.loadCurrentUser()
        }
        networkUtils = NetworkUtils()
        permissionUtils = PermissionUtils(storageUtils, this)
        notificationUtils = NotificationUtils()
        openActivityUtils = OpenActivityUtils(applicationContext)
        imv_back.setOnClickListener {
            onBackPressed()
        }
        // Hides the no-results panel, resets the search and opens an email app with a preset
        // subject.
        btn_message.setOnClickListener {
            if(cl_no_zoo_found.visibility == View.VISIBLE)
                cl_no_zoo_found.visibility = View.GONE
            // Clearing the text fires afterTextChanged, which filters again with an empty string.
            edt_search_zoo.text.clear()
            openActivityUtils.openGmailApp(getString(R.string.no_zoo_found_email_subject))
        }
        edt_search_zoo.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // An empty adapter list after filtering swaps the list for the no-results panel;
                // without an adapter the list stays visible. Filtering ends later on another
                // thread, so the panel follows the result once it is published.
                val showFilterResult = Filter.FilterListener {
                    zoosAdapter?.zooData?.let {
                        if(it.isEmpty()){
                            rv_zoos.visibility = View.GONE
                            cl_no_zoo_found.visibility = View.VISIBLE
                        } else {
                            rv_zoos.visibility = View.VISIBLE
                            cl_no_zoo_found.visibility = View.GONE
                        }
                    } ?: run {
                        rv_zoos.visibility = View.VISIBLE
                        cl_no_zoo_found.visibility = View.GONE
                    }
                }
                // Without an adapter the listener is called directly with 0; it ignores the count
                // and takes the null branch, so the list stays visible.
                zoosAdapter?.filter?.filter(s.toString(), showFilterResult) ?: showFilterResult.onFilterComplete(0)

            }
        })
        // Scales the title image to its intrinsic size divided by 1.9 and truncates, e.g. 380×190
        // becomes 200×100; if the drawable cannot be loaded, the layout params stay unchanged.
        val drawable = ContextCompat.getDrawable(this, R.drawable.choose_zoo_title)
        val width = drawable?.intrinsicWidth
        val height = drawable?.intrinsicHeight
        width?.let {w->
            height?.let { h->
                val newW = (w/1.9).toInt()
                val newH = (h/1.9).toInt()
                val params = RelativeLayout.LayoutParams(newW, newH)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                imv_welcome_user_title.layoutParams = params
            }
        }

        // Observes the whole process lifecycle, not this activity's, so
        // ForegroundBackgroundListener sees the app moving between foreground and background.
        val processLifecycle =  ProcessLifecycleOwner.get().lifecycle
        processLifecycle.addObserver(ForegroundBackgroundListener(applicationContext))
    }
    /**
     * Runs on every return to the activity, so both the permission check and the download are
     * repeated each time it becomes visible.
     */
    override fun onStart() {
        super.onStart()
        checkLocationPermission()
        // Old adapter data and the local list are dropped before fetching, so a new download does
        // not stack onto the previous one.
        zoosAdapter?.zooData?.let {
            if(!it.isEmpty()) {
                localAvailableZoosList.clear()
                zoosAdapter?.deleteZooData()
            }
        }
        if(NetworkUtils.checkInternetConnection(applicationContext)){
            GetZoosAsyncTask().execute("")
        } else {
            Toast.makeText(applicationContext,getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Hides the no-results panel and clears the search, which through the text watcher refilters
     * to the full list for the next visit.
     */
    override fun onPause() {
        super.onPause()
        if(localAvailableZoosList.isNotEmpty()){
            if(cl_no_zoo_found.visibility == View.VISIBLE)
                cl_no_zoo_found.visibility = View.GONE
            edt_search_zoo.text.clear()
        } else {
            if(cl_no_zoo_found.visibility == View.VISIBLE)
                cl_no_zoo_found.visibility = View.GONE
            edt_search_zoo.text.clear()
        }

    }
    override fun onStop() {
        super.onStop()
        if(localAvailableZoosList.isEmpty()){
            localAvailableZoosList.clear()
            zoosAdapter?.deleteZooData()
        }
        if(cl_no_zoo_found.visibility == View.VISIBLE)
            cl_no_zoo_found.visibility = View.GONE
        edt_search_zoo.text.clear()
    }
    /**
     * Unregistering stops the singleton checker from keeping a reference to a destroyed activity
     * and calling it.
     */
    override fun onDestroy() {
        super.onDestroy()
        internetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
    }

    /**
     * PermissionUtils picks one of four callbacks. A system request uses code 1 and is answered in
     * onRequestPermissionsResult; an existing grant goes straight to the location settings check.
     */
    private fun checkLocationPermission() {

        permissionUtils.checkPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION, object: PermissionAskListener {
            override fun onNeedPermission() {
                ActivityCompat.requestPermissions(this@ChooseZooActivity, Array(1){ Manifest.permission.ACCESS_FINE_LOCATION}
                    , 1)
            }
            override fun onPermissionPreviouslyDenied() {
                displayDeniedPermissionDialog()
            }
            override fun onPermissionDisabled() {
                displayDisabledPermissionDialog()
            }
            override fun onPermissionGranted() {
                displayLocationSettingsRequest(applicationContext)
            }
        })
    }
    /**
     * Full-screen, non-cancelable dialog. Yes asks for the permission again; No deletes the stored
     * user, closes every activity in the task and ends the process.
     */
    private fun displayDeniedPermissionDialog(){

        val view : View = layoutInflater.inflate(R.layout.dialog_denied_permission, null)
        val dialogLayout : RelativeLayout = view.findViewById(R.id.rl_denied_permission)
        val btnYes : Button = view.findViewById(R.id.btn_yes)
        val btnNo : Button = view.findViewById(R.id.btn_no)
        val dialog : Dialog = Dialog(this@ChooseZooActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.setContentView(dialogLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        // With cancel turned off, Back cannot close the dialog, so the user has to pick one of the
        // two buttons.
        dialog.setCancelable(false)

        btnYes.setOnClickListener {

            ActivityCompat.requestPermissions(this@ChooseZooActivity, Array(1){ Manifest.permission.ACCESS_FINE_LOCATION}
                , 1)
            dialog.dismiss()
        }
        btnNo.setOnClickListener{
            storageUtils.deleteCurrentUser()
            finishAffinity()
            System.exit(0)
        }
        dialog.show()
    }
    /**
     * Uses the same layout as the denied dialog, but Yes opens this app's page in system settings
     * and does not ask for the permission again.
     */
    private fun displayDisabledPermissionDialog(){

        val view : View = layoutInflater.inflate(R.layout.dialog_denied_permission, null)
        val dialogLayout : RelativeLayout = view.findViewById(R.id.rl_denied_permission)
        val btnYes : Button = view.findViewById(R.id.btn_yes)
        val btnNo : Button = view.findViewById(R.id.btn_no)
        val dialog : Dialog = Dialog(this@ChooseZooActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.setContentView(dialogLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        dialog.setCancelable(false)

        btnYes.setOnClickListener {

            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
            val uri = Uri.fromParts("package", packageName, null);
            intent.data = uri;
            startActivity(intent);
            dialog.dismiss()
        }
        btnNo.setOnClickListener{
            storageUtils.deleteCurrentUser()
            finishAffinity()
            System.exit(0)
        }
        dialog.show()
    }
    /**
     * Only the first entry is checked, because the request asks for just one permission. A denial
     * is only logged, and the next onStart checks again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Log.e("Permissiony", "4")
            displayLocationSettingsRequest(applicationContext)
        } else {
            Log.e("Permissiony", "5")
        }
    }

    /**
     * Asks Play services whether the device settings can serve high-accuracy updates. If not, and
     * the problem can be fixed, the system dialog opens and its outcome arrives in
     * onActivityResult under REQUEST_CHECK_SETTINGS.
     */
    private fun displayLocationSettingsRequest(context: Context) {
        val googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API).build()
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Interval 10 × 1000 = 10000 ms, fastest 5 × 1000 = 5000 ms.
        locationRequest.interval = (10 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // setAlwaysShow makes the resolution dialog offer only OK and cancel, with no option to
        // never ask again.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> Log.e("LOCATION ", "All location settings are satisfied.")
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i("LOCATION ", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                        try {
                            status.startResolutionForResult(this@ChooseZooActivity, REQUEST_CHECK_SETTINGS)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.i("LOCATION ", "PendingIntent unable to execute request.")
                        }

                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e("LOCATION ", "Location settings are inadequate, and cannot be fixed here. Dialog not created.")
                }
                // The client served this one check only.
                googleApiClient.disconnect()
            }
        })
    }
    /**
     * A cancelled settings dialog runs the check again, so it keeps appearing until the user
     * accepts; RESULT_OK needs no further step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data);

        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_CANCELED) {
            displayLocationSettingsRequest(applicationContext)
        }
    }

    /**
     * If the default locale's language code is "zh", the CJK font is applied to the loading text,
     * the no-results texts and the message button.
     */
    private fun checkChineseLanguage(){
        val locale = Locale.getDefault()
        if (locale.language == "zh") {
            val typeface = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            tv_loading_zoos.typeface = typeface
            tv_no_zoo_title.typeface = typeface
            tv_no_zoo_message.typeface = typeface
            btn_message.typeface = typeface
            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }
    }

    /**
     * Inner class, so it can reach the activity's views, storage and user. An AsyncTask can
     * execute only once, which is why each fetch creates a new instance. It also implements
     * LoadingZooInterface and hands itself to the adapter.
     */
    inner class GetZoosAsyncTask() : AsyncTask<String, Unit, ArrayList<Zoo>>(),
        LoadingZooInterface {
        /**
         * Stays an empty list if parsing fails, so the task then returns no zoos.
         */
        private var zooList = ArrayList<Zoo>()


        override fun showLoadingZooWindow() {
            findViewById<View>(R.id.rl_proper_loading_zoo).visibility = View.VISIBLE
        }

        override fun openZooDetail(zoo: Zoo, position: Int) {
            storageUtils.storeSelectedZoo(zoo)
            storageUtils.storeCurrentScrollPosition(position)
            val detailIntent = Intent(applicationContext, DetailZooActivity::class.java)
            startActivity(detailIntent)
        }

        /**
         * Runs off the main thread and ignores its arguments. It expects a JSON object whose
         * "zoos" array maps onto Zoo through Gson. Only JSONException is caught here.
         */
        override fun doInBackground(vararg params: String?): ArrayList<Zoo> {

            Log.e(" ONC do in background ", "len tak")

            val url = URL(BuildConfig.ZOOS_URL)
            val response = NetworkUtils.getResponseFromHttpAfterAuthorization(url, user.authHash)
            try {
                val zoosJson = JSONObject(response)
                val gson = Gson()
                val listOfZoosJSONArray = zoosJson.getJSONArray("zoos")
                zooList = gson.fromJson(listOfZoosJSONArray.toString(), object : TypeToken<ArrayList<Zoo>>() {}.type)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return zooList
        }

        /**
         * Runs on the main thread before doInBackground, so the loading panel is showing during
         * the download.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showLoadingZooWindow()
            Log.e(" ONCREATE PRE EXECUTE ", "len tak")
        }

        /**
         * Runs on the main thread and always hides the loading panel. An empty result shows the
         * same toast as having no connection, and leaves the list and adapter untouched.
         */
        override fun onPostExecute(result: ArrayList<Zoo>?) {
            super.onPostExecute(result)
            Log.e(" ONCREATE POST EXECUTE ", "len tak")
            findViewById<View>(R.id.rl_proper_loading_zoo).visibility = View.GONE
            if(result != null){
                if(result.isNotEmpty()){
                    findViewById<RecyclerView>(R.id.rv_zoos).visibility = View.VISIBLE
                    // The unsorted result becomes the shared list the connectivity callback
                    // checks, and it is also saved through StorageUtils; only the sorted copy goes
                    // to the adapter.
                    localAvailableZoosList = result
                    storageUtils.storeDownloadedZoos(result)
                    // Non-VIP zoos first, each group ordered by rating from highest
                    val sortedListOfZoos = ArrayList(result.sortedWith(compareBy( Zoo::vip).thenByDescending ( Zoo::rating)))
                    zoosAdapter =
                        ZooAdapter(applicationContext, sortedListOfZoos, this)
                    val layoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.rv_zoos).layoutManager = layoutManager
                    findViewById<RecyclerView>(R.id.rv_zoos).adapter = zoosAdapter
                    findViewById<RecyclerView>(R.id.rv_zoos).setHasFixedSize(true)
                } else {
                    Toast.makeText(applicationContext,getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

}
