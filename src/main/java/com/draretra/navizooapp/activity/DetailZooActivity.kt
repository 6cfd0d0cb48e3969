/*
 * Shows the stored zoo's details in a horizontal looping carousel with three indicator dots, and
 * measures how far the device is from the zoo's "Entry" marker. onCreate loads the selected zoo
 * and current user from StorageUtils and builds the carousel. Each onResume checks the
 * fine-location permission, starts a HandlerThread and asks LocationManager for network fixes on
 * its looper. The first fix is turned into a distance, pushed into the carousel adapter on the UI
 * thread, and then updates stop. onPause stops updates, quits the thread and destroys the post
 * loader. The map button starts that loader once when online and always opens ZooMapsActivity.
 */
package com.draretra.navizooapp.activity

import android.Manifest
import android.app.Dialog
import android.app.LoaderManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.Loader
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.draretra.navizooapp.DiscreteScrollViewOptions
import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.ZooDetailCarouselAdapter
import com.draretra.navizooapp.data.LoaderConstants
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.interfacy.PermissionAskListener
import com.draretra.navizooapp.interfacy.UpdateZooDetailCarouselActiveItemListener
import com.draretra.navizooapp.interfacy.ZooDetailMapClickListener
import com.draretra.navizooapp.loaders.PostDetailZooDataLoader
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.PermissionUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter

import kotlinx.android.synthetic.main.activity_detail_zoo.*

import java.util.Locale

import kotlin.system.exitProcess

/**
 * Acts as the loader callback for the detail post, the map-button and carousel listener handed to
 * ZooDetailCarouselAdapter, and the item-change listener of the carousel that recolours the dots.
 */
class DetailZooActivity : AppCompatActivity(),
    LoaderManager.LoaderCallbacks<String>, ZooDetailMapClickListener,
    UpdateZooDetailCarouselActiveItemListener, DiscreteScrollView.OnItemChangedListener <RecyclerView.ViewHolder> {

    private lateinit var openActivityUtils: OpenActivityUtils
    private lateinit var storageUtils: StorageUtils
    private lateinit var permissionUtils: PermissionUtils
    private lateinit var zoo: Zoo
    private lateinit var user: User
    /**
     * Indexed by adapter.realCurrentPosition, so the code assumes real carousel positions 0 to 2
     * only.
     */
    private lateinit var carouselDotsImageviews: Array<ImageView>
    lateinit var carouselAdapter: ZooDetailCarouselAdapter
    /**
     * Wraps carouselAdapter so the carousel loops; its realCurrentPosition maps the endless
     * position back to an item index, and notifyDataSetChanged must go through this wrapper.
     */
    lateinit var adapter: InfiniteScrollAdapter<RecyclerView.ViewHolder>
    /**
     * Index of the dot currently painted green; 0 matches the green first dot set in onCreate.
     */
    private var lastPosition: Int = 0
    private var locationManager: LocationManager? = null
    /**
     * Holds the thread started in the latest onResume so onPause can quit it.
     */
    private var locationThread: HandlerThread? = null
    private val membershipUtils = MembershipUtils()
    /**
     * Serves as the request code both for the permission prompt and for the location-settings
     * resolution dialog.
     */
    private val REQUEST_CHECK_SETTINGS = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_detail_zoo)

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        storageUtils = StorageUtils(applicationContext)
        openActivityUtils = OpenActivityUtils(applicationContext)
        // Both lateinit values must be set before initDiscreteScrollView, the loader and the
        // location listener read them.
        zoo = storageUtils.loadSelectedZoo()
        user = storageUtils.loadCurrentUser()
        permissionUtils = PermissionUtils(storageUtils, this)
        carouselDotsImageviews = arrayOf<ImageView>(
            findViewById(R.id.imv_first_carousel_circle),
            findViewById(R.id.imv_second_carousel_circle),
            findViewById(R.id.imv_third_carousel_circle)
        )

        initDiscreteScrollView()
        checkChineseLanguage()

        imv_back.setOnClickListener { onBackPressed() }
        imv_membership.setOnClickListener { openActivityUtils.openMembershipActivity() }

        tv_zoo_city.text = zoo.city
        // The carousel starts at position 0, so the first dot starts green to match lastPosition.
        imv_first_carousel_circle.background =
            ContextCompat.getDrawable(applicationContext, R.drawable.circle_green)

        // A user who already has a membership gets no button leading to the membership screen.
        if(membershipUtils.getIfIHaveMembership(user.membershipId))
            imv_membership.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a denied or disabled permission brings its dialog back each
        // time the screen returns.
        checkLocationPermission()

        // A new thread is started on each resume so location callbacks arrive off the main thread;
        // onPause ends it.
        val handlerThread = HandlerThread("MyHandlerThread")
        handlerThread.start()
        locationThread = handlerThread
        // Now get the Looper from the HandlerThread
        // NOTE: This call will block until the HandlerThread gets control and initializes its Looper
        val looper = handlerThread.looper
        try {

            // Network provider, at most one fix per 1000 ms and no minimum distance. Without
            // permission this throws SecurityException, which is only logged, so the screen works
            // without a distance.
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000.toLong(), 0f, locationListener, looper
            )
        } catch (e: SecurityException) {
            Log.d("myTag", "Security Exception, no location available")
        }
    }

    private fun checkLocationPermission() {
        // PermissionUtils reports exactly one of four outcomes through this listener, and each
        // outcome leads to a different prompt.
        permissionUtils.checkPermission(
            applicationContext, Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionAskListener {
                override fun onNeedPermission() {
                    ActivityCompat.requestPermissions(
                        this@DetailZooActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_CHECK_SETTINGS
                    )
                }

                override fun onPermissionPreviouslyDenied() {
                    displayDeniedPermissionDialog()
                }

                override fun onPermissionDisabled() {
                    displayDisabledPermissionDialog()
                }

                // With permission granted, the remaining step is to make sure device location is
                // switched on.
                override fun onPermissionGranted() {
                    displayLocationSettingsRequest(applicationContext)
                }
            })
    }

    private fun displayDeniedPermissionDialog() {
        // Only the RelativeLayout from this layout becomes the dialog content, filled to full
        // screen with a transparent background.
        val view: View = layoutInflater.inflate(R.layout.dialog_denied_permission, null)
        val relativeLayout =
            view.findViewById<RelativeLayout>(R.id.rl_denied_permission)
        val button_yes = view.findViewById<Button>(R.id.btn_yes)
        val button_no = view.findViewById<Button>(R.id.btn_no)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.setContentView(relativeLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Not cancelable, so the user has to pick one of the two buttons.
        dialog.setCancelable(false)
        button_yes.setOnClickListener {
            ActivityCompat.requestPermissions(
                this@DetailZooActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CHECK_SETTINGS
            )
            dialog.dismiss()
        }
        button_no.setOnClickListener {
            // Refusing clears the stored user, closes every activity of the task and ends the
            // process, so the next start has no signed-in user.
            storageUtils?.deleteCurrentUser()
            finishAffinity()
            exitProcess(0)
        }
        dialog.show()
    }

    private fun displayDisabledPermissionDialog() {
        val view: View = layoutInflater.inflate(R.layout.dialog_denied_permission, null)
        val relativeLayout =
            view.findViewById<RelativeLayout>(R.id.rl_denied_permission)
        val button_yes = view.findViewById<Button>(R.id.btn_yes)
        val button_no = view.findViewById<Button>(R.id.btn_no)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.setContentView(relativeLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        button_yes.setOnClickListener {
            // Opens this app's system details page, addressed by a "package" URI, where the
            // permission can be turned back on by hand.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", this@DetailZooActivity.packageName, null)
            intent.data = uri
            this@DetailZooActivity.startActivity(intent)
            dialog.dismiss()
        }
        button_no.setOnClickListener {
            storageUtils?.deleteCurrentUser()
            finishAffinity()
            exitProcess(0)
        }
        dialog.show()
    }

    protected fun getREQUEST_CHECK_SETTINGS (): Int
    {
        return REQUEST_CHECK_SETTINGS
    }

    private fun displayLocationSettingsRequest(context: Context) {
        // A fresh client is built for every check and disconnected in the callback below.
        val googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API).build()
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // 10000 ms interval and 5000 ms fastest interval; this request is used only to describe
        // the settings to check, while actual fixes come from LocationManager.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = (10000 / 2).toLong()

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // Asks Play services to show the resolution dialog without a "never" choice.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {

            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                // Any status code other than these three is ignored apart from the disconnect.
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> Log.e("LOCATION ", "All location settings are satisfied.")
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i("LOCATION ", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(this@DetailZooActivity, REQUEST_CHECK_SETTINGS)
                        }
                        catch (e: IntentSender.SendIntentException) {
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

    private val locationListener: LocationListener
            = object : LocationListener {
            // Called on the HandlerThread's looper, not the main thread.
            override fun onLocationChanged(location: Location?) {

                val currentLocation = Location("currentlocation")
                currentLocation.latitude = location!!.latitude
                currentLocation.longitude = location.longitude
                val destinationLocation = Location("destinationLocation")
                // The destination takes the last marker named "Entry"; with none it keeps
                // Location's default coordinates of 0, 0.
                for (marker in zoo.markers){
                    if(marker.name.equals("Entry")){
                        destinationLocation.latitude = marker.latitude!!
                        destinationLocation.longitude = marker.longitude!!
                    }
                }

                // Straight-line distance in metres as a float.
                val distance = currentLocation.distanceTo(destinationLocation)

                // The adapter and views may only be touched on the UI thread.
                runOnUiThread {
                    carouselAdapter.setKilometersCalculated(distance)
                    adapter.notifyDataSetChanged()

                    // Inside the lambda, this is still the listener, so updates end after the
                    // first fix is shown; the next onResume registers again.
                    locationManager?.removeUpdates(this)
                }

            }

            override fun onStatusChanged(
                provider: String?,
                status: Int,
                extras: Bundle?
            ) {
                Log.e("onStatusChanged", provider.toString())
            }

            override fun onProviderEnabled(provider: String?) {
                Log.e("onProviderEnabled", provider.toString())
            }

            override fun onProviderDisabled(provider: String?) {
                Log.e("onProviderDisabled", provider.toString())
            }
        }


    override fun onPause() {
        super.onPause()
        // Updates are removed before the thread quits so no new callbacks are aimed at its looper;
        // quitSafely still lets queued messages finish.
        locationManager?.removeUpdates(locationListener)
        locationThread?.quitSafely()
        // Destroying the loader lets postData's null check create a new one on the next map click.
        loaderManager.destroyLoader(LoaderConstants.POST_DETAIL_LOADER)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<String> {

        // Posts with the user's authHash and the zoo id; onLoadFinished ignores the returned text.
        return PostDetailZooDataLoader(applicationContext, this.user.authHash, this.zoo.id )
    }

    override fun onLoadFinished(
        loader: Loader<String>?,
        post: String?
    ) {
    }

    override fun onLoaderReset(loader: Loader<String>?) {
    }

    private fun initDiscreteScrollView()
    {
        ds_info_zoo_carousel.setOrientation(DSVOrientation.HORIZONTAL)

        carouselAdapter = ZooDetailCarouselAdapter(applicationContext, zoo, this, this)
        // Wrapping makes the carousel endless, so adapter positions are virtual and only
        // realCurrentPosition gives the item index.
        adapter = InfiniteScrollAdapter.wrap(carouselAdapter)
        ds_info_zoo_carousel.adapter = adapter
        ds_info_zoo_carousel.scrollToPosition(0)
        ds_info_zoo_carousel.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime())
        // Item changes come back to onCurrentItemChanged to move the green dot.
        ds_info_zoo_carousel.addOnItemChangedListener(this)
    }

    override fun onCurrentItemChanged(currentItemHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        // Example: moving from item 0 to item 1 paints dot 0 white, dot 1 green and sets
        // lastPosition to 1; looping from item 2 on to item 0 gives realCurrentPosition 0 again.
        carouselDotsImageviews[lastPosition].background = ContextCompat.getDrawable(applicationContext, R.drawable.circle_white)
        carouselDotsImageviews[adapter.realCurrentPosition].background = ContextCompat.getDrawable(applicationContext, R.drawable.circle_green)
        lastPosition = adapter.realCurrentPosition
    }

    private fun postData() {
        // A loader is created only when none exists under this id, so repeated clicks before
        // onPause do not post twice.
        if (loaderManager.getLoader<String>(LoaderConstants.POST_DETAIL_LOADER) == null) {
            loaderManager.initLoader(LoaderConstants.POST_DETAIL_LOADER, null, this)
        }
    }

    private fun checkChineseLanguage()
    {
        // Compares only the language code, so every Chinese locale matches whatever its region.
        val locale = Locale.getDefault()

        if(locale.language.equals("zh"))
        {
            ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)

            Log.e("CURRENT LANGUAGE ", locale.language)
        }
    }

    override fun onZooDetailCarouselActivePositionChanged(position: Int) {

    }

    override fun onZooMapButtonClick() {
        // The post goes out only while connected, but the map opens either way.
        if(NetworkUtils.checkInternetConnection(applicationContext)) {
            postData()
        }
        startActivity(Intent(applicationContext, ZooMapsActivity::class.java))
    }
}
