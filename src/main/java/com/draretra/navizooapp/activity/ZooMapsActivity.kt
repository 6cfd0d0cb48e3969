/*
 * Shows the selected zoo's animal and place markers on a map, with a street-view panorama set to
 * the stored entry coordinates. onCreate loads the zoo and user from StorageUtils and requests the
 * map. onMapReady, and each later onResume, rebuilds the animals and places lists from
 * zoo.markers, filtered by per-name preference switches, and then drawAllMarkers adds the markers
 * and places the camera. onStart and onPause add up time spent on the map in storage and set
 * sixtyMinutesTimerEnabled, which MembershipUtils combines with the user's membershipId to decide
 * whether marker distances and location tracking are used; otherwise a stored countdown leads to
 * the membership info screen. onPause clears the map, lists, location thread and timers so
 * onResume can rebuild them without duplicates.
 */
package com.draretra.navizooapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.StreetViewPanoramaFragment
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.draretra.navizooapp.R
import com.draretra.navizooapp.asynctasks.GetMarkerInfoAsyncTask
import com.draretra.navizooapp.data.MarkerInfoResponse
import com.draretra.navizooapp.data.TempMarkerInfo
import com.draretra.navizooapp.data.model.Animal
import com.draretra.navizooapp.data.model.Markers
import com.draretra.navizooapp.data.model.Place
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.interfacy.GetMarkerInfoListener
import com.draretra.navizooapp.utils.DialogUtils
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils
import java.util.Locale

/**
 * The activity is its own callback target for the map, marker clicks, street-view panorama
 * readiness and GetMarkerInfoAsyncTask results, so all of them share the fields below.
 */
class ZooMapsActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    ActivityCompat.OnRequestPermissionsResultCallback, GetMarkerInfoListener, OnStreetViewPanoramaReadyCallback {
    /**
     * Null until onMapReady; drawAllMarkers uses safe calls, so markers added before then are
     * silently skipped.
     */
    private var mMap: GoogleMap? = null
    /**
     * Created only in onStart, when the timer is disabled and the membership status is false;
     * onPause cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    private lateinit var zoo: Zoo
    private lateinit var openActivityUtils: OpenActivityUtils
    /**
     * Written by locationListener on the background location thread and read in onMarkerClick;
     * while it is null, a marker click shows no distance.
     */
    var myGlobalLocation: Location? = null
    /**
     * Set once the out-of-area dialog has been shown; nothing in this class resets it, so the
     * dialog appears at most once per activity instance.
     */
    var outOfAreaChecked = false
    /**
     * Lets onResume skip drawing until onMapReady has supplied mMap; before that, onMapReady does
     * the first draw itself.
     */
    var mapLoaded = false
    var places: ArrayList<Place> = ArrayList()
    var animals: ArrayList<Animal> = ArrayList()

    /**
     * startTime is reset in each onStart; timeInMilliseconds is the time elapsed since then, kept
     * current by updateTimerThread; timeSwapBuff adds each session's elapsed time in onPause;
     * updatedTime is the buffer plus the running session.
     */
    var startTime = 0L
    var timeInMilliseconds = 0L
    var timeSwapBuff = 0L
    var updatedTime = 0L
    private var locationManager: LocationManager? = null
    private var locationThread: HandlerThread? = null
    /**
     * Grows across location updates and goes back to 0 only after reaching 3 and opening the share
     * screen.
     */
    var amountOfMarkersVisited = 0
    private lateinit var storageUtils: StorageUtils
    /**
     * Reused output buffer for Location.distanceBetween in onMarkerClick; index 0 receives the
     * distance in meters and index 1 the initial bearing.
     */
    val results = FloatArray(2)
    /**
     * Separate buffer of the same shape, used by locationListener so it never shares results with
     * onMarkerClick.
     */
    var distance = FloatArray(2)
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var user: User
    /**
     * Holds the comma-separated parts of the last clicked title that contained a comma.
     */
    var markerTitleList: List<String> = listOf()
    /**
     * Set by the info-window click handler just before getMarkerInfo, so the async callbacks can
     * show the matching title and image resource.
     */
    private var currentlySelectedAnimalOrPlace = ""
    private var currentlySelectedAnimalOrPlaceImageResource = 0
    var timeSpentInMiliseconds = 0L
    private lateinit var membershipUtils: MembershipUtils
    var currentLatitude: Double = 0.0
    var currentLongitude: Double = 0.0
    /**
     * Loaded from storage in onCreate, then recomputed in onStart from the stored time; passed to
     * every getMembershipStatus call.
     */
    private var sixtyMinutesTimerEnabled: Boolean = false

    /**
     * Compared with storageUtils.currentMinutes in onStart and onPause, and that stored value
     * comes from timeSwapBuff, so both sides are in the same uptime-millisecond units.
     */
    private var sixtyMinutesTimerAmount = 3000
    /**
     * Replaced in onStart by the stored remaining countdown before the CountDownTimer is built.
     */
    private var countDownTimerAmount = 3000L
    /**
     * Both result callbacks build the same dialog; the title and image come from fields set by the
     * info-window click, so those must be set before getMarkerInfo starts the task.
     */
    override fun onGetMarkerInfoSuccessful(markerInfoResponse: MarkerInfoResponse) {
        DialogUtils.createMarkerInfoDialog(
            this, markerInfoResponse,
            currentlySelectedAnimalOrPlace, currentlySelectedAnimalOrPlaceImageResource
        )
    }

    /**
     * Passes the possibly null response on to the same dialog builder unchanged.
     */
    override fun onGetMarkerInfoNoDataAvailable(markerInfoResponse: MarkerInfoResponse?) {
        DialogUtils.createMarkerInfoDialog(
            this, markerInfoResponse,
            currentlySelectedAnimalOrPlace, currentlySelectedAnimalOrPlaceImageResource
        )
    }

    /**
     * Upper-cases the first character with the default locale and appends the rest, so "lion"
     * becomes "Lion".
     */
    private fun capitalizeFirstLetter(markerName: String?): String {
        return markerName?.substring(0,1)?.toUpperCase() + markerName?.substring(1);
    }

    /**
     * Returns false when the membership status allows it, letting the map do its default click
     * handling (centering and opening the info window). Returns true otherwise, which consumes the
     * click so no info window opens.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
            val latlng = marker.position
            var title = capitalizeFirstLetter(marker.title)

            var markerTempName = ""
            // When the title has a comma, only the text before the first comma is kept in
            // markerTempName.
            if (title.contains(",")) {
                markerTitleList = title.split(",".toRegex())
                markerTempName = markerTitleList[0]
            }

            if (myGlobalLocation != null) {
                val startLatitude = myGlobalLocation!!.latitude
                val startLongitude = myGlobalLocation!!.longitude
                val endLatitude = latlng!!.latitude
                val endLongitude = latlng.longitude
                // Fills results[0] with the straight-line distance in meters between the last fix
                // and the marker.
                Location.distanceBetween(
                    startLatitude,
                    startLongitude,
                    endLatitude,
                    endLongitude,
                    results
                )
                val amountOfDistance: String
                val distanceUnit: String
                // Above 5000 m, integer division gives whole kilometers: 7340 m becomes "7" km.
                // Exactly 5000 m stays "5000" meters.
                if (results[0].toInt() > 5000) {
                    amountOfDistance = (results[0].toInt() / 1000).toString()
                    distanceUnit = getString(R.string.kilometers)
                } else {
                    amountOfDistance = results[0].toInt().toString()
                    distanceUnit = getString(R.string.meter_plural)
                }
                val markerName = markerTempName
                if (markerName.isEmpty()) {
                }
                // The snippet is displayed by the getInfoContents adapter set in onMapReady, which
                // shows the snippet row only when it is non-empty.
                marker.snippet = amountOfDistance + " " + distanceUnit
                marker.showInfoWindow()
            }
            return false
        }

        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_zoo_maps)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        storageUtils = StorageUtils(applicationContext)
        zoo = storageUtils.loadSelectedZoo()
        user = storageUtils.loadCurrentUser()

        membershipUtils = MembershipUtils()
        // Only the starting value; onStart overwrites it before any membership check can run.
        sixtyMinutesTimerEnabled = storageUtils.sixtyMinutesTimerEnabled
        openActivityUtils = OpenActivityUtils(getApplicationContext())

        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_left)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = zoo.name
        val mapFragment: SupportMapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later, on the main thread, once the map is available; nothing is
        // drawn until then.
        mapFragment.getMapAsync(this)
        // Must run after setContentView because it looks up the zoo name view and the toolbar.
        checkChineseLanguage()

        val rlPointSwitch = findViewById<RelativeLayout>(R.id.rl_points_switch)
        // Opening SettingsActivity pauses this activity; on return, onResume rebuilds the marker
        // lists from the current preferences.
        rlPointSwitch.setOnClickListener {
            val intent = Intent(applicationContext, SettingsActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Starts the session clock. While the stored time is below the threshold it runs
     * updateTimerThread and enables the timer. Otherwise it disables the timer and, if the
     * membership status is false, resumes a countdown from the stored remaining time.
     */
    override fun onStart() {
        super.onStart()
        startTime = SystemClock.uptimeMillis()
        if (storageUtils.currentMinutes < sixtyMinutesTimerAmount) {
            // A zero delay runs the runnable as soon as the main looper is free.
            custonHandler.postDelayed(updateTimerThread, 0)
            Log.e("HANDLER ", "ZAPINAM")
            sixtyMinutesTimerEnabled = true
            storageUtils.storeSixtyMinuesTimerEnabled(sixtyMinutesTimerEnabled)
        } else {
            sixtyMinutesTimerEnabled = false
            storageUtils.storeSixtyMinuesTimerEnabled(sixtyMinutesTimerEnabled)
            if (!membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
                countDownTimerAmount = storageUtils.currentCountDownTimerMinutes!!
                // Ticks every 1000 ms; each tick stores the remaining time, so a later onStart
                // resumes from where this one stopped.
                countDownTimer = object : CountDownTimer(countDownTimerAmount, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        Log.e("COUNTDOWN TIMER ", "ms to finished: " + millisUntilFinished.toString())
                        storageUtils.storeCurrentCountDownTimerMinutes(millisUntilFinished)
                    }

                    override fun onFinish() {
                        Log.e("COUNTDOWN TIMER ", "finished")
                        // Stores a fresh amount for the next countdown before leaving for the
                        // membership info screen.
                        storageUtils.storeCurrentCountDownTimerMinutes(300000)
                        openActivityUtils.openMembershipInfoActivity()
                    }
                }.start()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_zoo_maps, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.findItem(R.id.action_membership)
        // The membership item is shown only when getIfIHaveMembership returns false.
        if (!membershipUtils.getIfIHaveMembership(user.membershipId)) {
            menuItem?.isVisible = true
        } else {
            menuItem?.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * For a default locale whose language is "zh", switches the zoo name view to the CJK font and
     * the toolbar to the Chinese title style.
     */
    private fun checkChineseLanguage() {
        val locale = Locale.getDefault()
        if (locale.language == "zh") {
            val typeFace =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            val tv_zoo_name = findViewById<TextView>(R.id.tv_zoo_name)
            tv_zoo_name.typeface = typeFace
            val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
            toolbar.setTitleTextAppearance(applicationContext, R.style.ChineseToolbarTitleAndSubtitle)
            Log.e("CURRENT LANGUAGE ", locale.language)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops location delivery first, then ends the looper thread that delivered it.
        locationManager?.removeUpdates(locationListener)
        locationThread?.quitSafely()
        // Clearing the map and both lists is what lets onResume append and redraw without
        // duplicate markers.
        mMap?.clear()
        animals.clear()
        places.clear()
        // Adds this session's elapsed time. Example: 1200 ms in one session and 2000 ms in the
        // next store 3200, which is above 3000, so the timer is disabled and the last coordinates
        // are removed.
        timeSwapBuff += timeInMilliseconds
        if (sixtyMinutesTimerEnabled) {
            storageUtils.storeCurrentMinutes(timeSwapBuff)
            Log.e("Stored time in milis ", storageUtils.currentMinutes.toString())
            if (storageUtils.currentMinutes > sixtyMinutesTimerAmount) {
                sixtyMinutesTimerEnabled = false
                storageUtils.storeSixtyMinuesTimerEnabled(sixtyMinutesTimerEnabled)

                //ak je uzivatel neaktivny vymazem mu poslednu uzivatelovu polohu
                storageUtils.removeLastLatitude()
                storageUtils.removeLastLongitude()
            }
        }
        // Both timers stop so no countdown or clock update runs while paused.
        countDownTimer?.cancel()
        custonHandler.removeCallbacks(updateTimerThread)
    }

    override fun onResume() {
        super.onResume()
        // A missing connection only shows a toast; the map and markers still load.
        if (!NetworkUtils.checkInternetConnection(applicationContext)) {
            Toast.makeText(
                applicationContext,
                getString(R.string.error_internet_connection),
                Toast.LENGTH_LONG
            ).show()
        }

        // Location updates are requested only when the membership status allows; both branches
        // redraw markers once the map is loaded.
        if (membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
            Log.e("milis ", "timerEnabled" + sixtyMinutesTimerEnabled.toString())
            // Location updates are delivered on this background looper, not the main thread. Each
            // update is at most every 10000 ms, with no minimum distance. onPause ends the thread.
            val thread = HandlerThread("MyHandlerThreadMap")
            thread.start()
            locationThread = thread
            // HandlerThread.getLooper blocks until the started thread has prepared its looper.
            val looper = thread.looper
            try {
                // Throws SecurityException when location permission is not granted, which is
                // logged and otherwise ignored.
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 10000, 0f, locationListener, looper
                )
            } catch (ex: SecurityException) {
                Log.d("myTag", "Security Exception, no location available")
            }
            if (mapLoaded) {
                getAnimalsAndPlaces()
                drawAllMarkers()
            }
        } else {
            if (mapLoaded) {
                getAnimalsAndPlaces()
                drawAllMarkers()
            }
        }

        // The panorama fragment is looked up through the platform fragmentManager, while the map
        // uses supportFragmentManager; the `!!` throws if the fragment is absent.
        val streetViewPanoramaFragment = fragmentManager
            .findFragmentById(R.id.streetviewpanorama) as StreetViewPanoramaFragment?
        streetViewPanoramaFragment!!.getStreetViewPanoramaAsync(this)

        val btnStreetView = findViewById<ImageButton>(R.id.btn_streetview)
        // Toggles the panorama container between GONE and VISIBLE; each onResume sets a new
        // listener that replaces the old one.
        btnStreetView.setOnClickListener(View.OnClickListener {
            val fl = findViewById<FrameLayout>(R.id.fl_streetviewpanorama)
            if (fl.getVisibility() == View.GONE) {
                fl.setVisibility(View.VISIBLE)
            } else {
                fl.setVisibility(View.GONE)
            }
        })
    }

    /**
     * getIdentifier returns 0 when no string has that name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private fun getStringResourceByName(name: String?): String {
        val resId = resources.getIdentifier(name, "string", packageName)
        return getString(resId)
    }

    /**
     * Names are normalized, e.g. "Red Panda" becomes "redpanda", which selects string "redpanda"
     * as the title and drawable "map_redpanda" (or "map_places_redpanda" for a place). The tag
     * stores the model so the info-window click can tell an Animal from a Place. Animal titles are
     * capitalized; place titles are not.
     */
    private fun drawAllMarkers() {
        for (animal in animals) {
            val latLng = LatLng(animal.latitude, animal.longitude)
            val markerName: String?
            val markerTitle: String
            val resourceNameForMap: String
            val resId: Int
            markerName = animal.name?.replace(" ", "")?.trim()?.toLowerCase()
            markerTitle = getStringResourceByName(markerName)
            resourceNameForMap = getAnimalResourceName(markerName)
            resId = getResourceId(resourceNameForMap, "drawable", packageName)
            val icon = BitmapDescriptorFactory.fromResource(resId)
            val marker = mMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(capitalizeFirstLetter(markerTitle))
            )
            marker?.tag = animal
            marker?.setIcon(icon)
        }
        var entryPlace: Place? = null
        for (place in places) {
            // Only a place named exactly "Entry" counts; its stored coordinates are later used by
            // the panorama and by the camera fallback below.
            if (place.name == ("Entry")) {
                storageUtils.storeCurrentEntryLatitude(place.latitude!!)
                storageUtils.storeCurrentEntryLongitude(place.longitude!!)
                entryPlace = place
            }
            val latLng = LatLng(place.latitude, place.longitude)
            val markerName: String? = place.name?.replace(" ", "")?.trim()?.toLowerCase()
            val markerTitle: String
            val resourceNameForMap: String
            val resId: Int
            markerTitle = getStringResourceByName(markerName)
            resourceNameForMap = getPlacesResourceName(markerName)

            resId = getResourceId(resourceNameForMap, "drawable", packageName)
            val icon = BitmapDescriptorFactory.fromResource(resId)
            val marker = mMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(markerTitle)
            )
            marker?.tag = place
            marker?.setIcon(icon)
        }
        // The entry is missing when its preference switch removed it in getAnimalsAndPlaces. The
        // camera then moves to the last stored position if either coordinate is nonzero, or else
        // to the entry coordinates stored earlier.
        if (entryPlace == null) {
            Log.e("ENTER ", " NOT VISIBLE")
            Log.e("LAST LATITUDE ", storageUtils.lastLatitude.toString())
            if (storageUtils.lastLatitude != 0.0 || storageUtils.lastLongitude != 0.0) {
                val cameraPosition = CameraUpdateFactory.newLatLngZoom(LatLng(
                    storageUtils.lastLatitude!!,
                    storageUtils.lastLongitude!!
                ), 19F)
                mMap?.moveCamera(cameraPosition)
            } else {
                //POSTAVIM KAMERU NA ENTRY
                val cameraPosition = CameraUpdateFactory.newLatLngZoom(LatLng(
                    storageUtils.currentEntryLatitude!!,
                    storageUtils.currentEntryLongitude!!
                ), 19F)
                mMap?.moveCamera(cameraPosition)
            }
        } else {
            Log.e("ENTRY ", "VISIBLE")
            val cameraPosition = CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    entryPlace.latitude!!,
                    entryPlace.longitude!!
                ), 19F
            )
            // A visible entry is approached with an animation at zoom 19 rather than an instant
            // move.
            mMap?.animateCamera(cameraPosition)
        }
    }

    /**
     * Runs on the background looper thread from onResume. It stores each fix as the last position,
     * measures the distance to the zoo's "Entry" marker (the last one wins if there are several),
     * and hands all UI work to the main thread.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val myLocation = Location("currentMaplocation")
            myLocation.setLatitude(location.latitude)
            myLocation.setLongitude(location.longitude)
            currentLongitude = location.longitude
            currentLatitude = location.latitude
            storageUtils.storeLastLatitude(currentLatitude)
            storageUtils.storeLastLongitude(currentLongitude)
            myGlobalLocation = myLocation
            val entryLocation = Location("destinationLocation")
            val markersTemp = ArrayList<Markers>()
            markersTemp.addAll(zoo.markers!!)
            for (marker in markersTemp) {
                if (marker.name == "Entry") {
                    entryLocation.setLatitude(marker.latitude!!)
                    entryLocation.setLongitude(marker.longitude!!)
                }
            }
            val entryDistanceMeters: Float = myLocation.distanceTo(entryLocation)
            // Meters are turned into kilometers: 25300 m gives 25.3, which passes the 20 km check
            // and shows "25" in the dialog.
            val entryDistanceAway: Float = entryDistanceMeters / 1000
            // The dialog has to be built on the UI thread because this listener runs on the
            // location thread.
            runOnUiThread {
                if (!outOfAreaChecked && entryDistanceAway >= 20) {
                    displayOutOfAreaDialog(entryDistanceAway.toInt())
                    outOfAreaChecked = true
                }
            }
            // The animals are counted on the main thread, where onPause and onResume empty and
            // refill their list.
            runOnUiThread {
                // Counting is skipped when the preference keyed by zoo.id is true.
                if (!sharedPreferences.getBoolean(zoo.id, false)) {
                    for (animal in animals) {
                        Location.distanceBetween(
                            myLocation.latitude,
                            myLocation.longitude,
                            animal.latitude,
                            animal.longitude,
                            distance
                        )
                        // Each update adds one for every animal within 20 m. A single nearby
                        // animal seen on three updates therefore reaches 3 and opens the share
                        // screen.
                        if (distance[0] <= 20) {
                            amountOfMarkersVisited++
                        }
                    }
                    if (amountOfMarkersVisited >= 3) {
                        openActivityUtils.openShareZooActivity()
                        amountOfMarkersVisited = 0
                    }
                } else {
                    Log.e("ZOO uz ohodnotena ", "nie je treba ratat vzdialenosti")
                }
            }
        }

        override fun onProviderDisabled(provider: String) {
            Log.e("onProviderDisabled", provider)
        }

        override fun onProviderEnabled(provider: String) {
            Log.e("onProviderEnabled", provider)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.e("onStatusChanged", provider.toString())
        }
    }

    /**
     * Returns getIdentifier's result, which is 0 when nothing matches; -1 is returned only if the
     * lookup throws.
     */
    private fun getResourceId(
        name: String?,
        defType: String,
        packageName: String?
    ): Int {
        return try {
            resources.getIdentifier(name, defType, packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Stores the map, marks it loaded, wires the map-type button, click and info-window handlers,
     * then does the first marker draw.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mapLoaded = true
        val btnMapType = findViewById<ImageButton>(R.id.btn_change_map_type)
        btnMapType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var mapType = storageUtils.getCurrentMapType()
                // Any stored type other than 1 switches to 2. The new value is stored so later
                // sessions open with it.
                if (mapType == 1) {
                    mapType = 2
                } else {
                    mapType = 1
                }
                storageUtils.storeCurrentMapType(mapType)
                mMap?.mapType = mapType
            }
        })
        mMap!!.mapType = storageUtils.getCurrentMapType()
        mMap!!.uiSettings.isMapToolbarEnabled = false
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.setOnMarkerClickListener(this)
        mMap!!.isMyLocationEnabled = true
        mMap!!.setOnInfoWindowClickListener(object :
            GoogleMap.OnInfoWindowClickListener {
            // Only Animal and Place tags are set by drawAllMarkers, so every non-Animal tag is
            // cast to Place.
            override fun onInfoWindowClick(marker: Marker) {
                Log.e("MAPA ", "TEST")
                if (marker.tag is Animal) {
                    val clickedAnimal = marker.tag as Animal
                    val language: String = Locale.getDefault().language
                    val tempMarkerInfo = TempMarkerInfo(language, zoo.id.toInt(), clickedAnimal.originalID )
                    val normalizedAnimalName =
                        clickedAnimal.name?.replace(" ", "")?.trim()?.toLowerCase()
                    val animalTitle: String
                    val resId: Int
                    // A null or empty animal name gives an empty title instead of a resource
                    // lookup; the place branch has no such guard.
                    if (normalizedAnimalName != null && normalizedAnimalName.isNotEmpty()) {
                        animalTitle =
                            getStringResourceByName(normalizedAnimalName)
                    } else {
                        animalTitle = ""
                    }
                    val resourceNameForMap =
                        getAnimalResourceNameMarkerInfo(normalizedAnimalName)
                    resId = getResourceId(resourceNameForMap, "drawable", packageName)
                    currentlySelectedAnimalOrPlace = animalTitle
                    currentlySelectedAnimalOrPlaceImageResource = resId
                    getMarkerInfo(tempMarkerInfo)
                } else {
                    val clickedPlace = marker.tag as Place
                    val language: String = Locale.getDefault().language
                    val tempMarkerInfo = TempMarkerInfo(language, zoo.id.toInt(), clickedPlace.originalID)
                    val normalizedPlaceName =
                        clickedPlace.name?.replace(" ", "")?.trim()?.toLowerCase()
                    val placeTitle: String
                    val resId: Int
                    placeTitle =
                        getStringResourceByName(normalizedPlaceName)
                    val resourceNameForMap =
                        getPlacesResourceNameMarkerInfo(normalizedPlaceName)
                    resId = getResourceId(resourceNameForMap, "drawable", packageName)
                    currentlySelectedAnimalOrPlace = placeTitle
                    currentlySelectedAnimalOrPlaceImageResource = resId
                    getMarkerInfo(tempMarkerInfo)
                }
            }
        })
        mMap!!.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Returning null keeps the map's default frame, which then takes its contents from
            // getInfoContents.
            override fun getInfoWindow(marker: Marker?): View? {
                return null
            }
            override fun getInfoContents(marker: Marker?): View {
                val v: View = layoutInflater.inflate(R.layout.marker_info, null)
                val title = v.findViewById<TextView>(R.id.info)
                val snippet = v.findViewById<TextView>(R.id.snippet)
                title.text = marker?.title
                // The snippet row is filled only when there is text, i.e. after onMarkerClick has
                // set a distance.
                if (marker != null && marker.snippet != null && !marker.snippet.isEmpty()) {
                    snippet.visibility = View.VISIBLE
                    snippet.text = marker.snippet
                }
                return v
            }
        })
        // The first draw happens here because onResume skipped drawing while mapLoaded was false.
        getAnimalsAndPlaces()
        drawAllMarkers()
    }

    private fun getMarkerInfo(tempMarkerInfo: TempMarkerInfo) {
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            // The activity is passed as the GetMarkerInfoListener, so the task's result comes back
            // through the two callbacks at the top of the class.
            GetMarkerInfoAsyncTask(applicationContext, this).execute(tempMarkerInfo)
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.error_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The home arrow set up in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.action_photo_booth) {
            openActivityUtils.openPhotoBoothActivity()
        } else if (id == R.id.action_membership) {
            openActivityUtils.openMembershipActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends to the lists without clearing them, relying on onPause having emptied them. Each
     * marker's preference key is its normalized name, and a missing key defaults to true, so
     * markers are shown until switched off. A null animal flag is treated as a place.
     */
    private fun getAnimalsAndPlaces() {
        for (marker in zoo.markers!!) {
            if (marker.animal === true) {
                if (sharedPreferences.getBoolean(
                        marker.name?.replace(
                            " ",
                            ""
                        )?.trim()?.toLowerCase(), true
                    )
                ) {
                    animals.add(
                        Animal(
                            marker.id,
                            marker.originalID,
                            marker.name,
                            marker.description,
                            marker.longitude,
                            marker.latitude
                        )
                    )
                }
            } else {
                if (sharedPreferences.getBoolean(
                        marker.name?.replace(
                            " ",
                            ""
                        )?.trim()?.toLowerCase(), true
                    )
                ) {
                    places.add(
                        Place(
                            marker.id,
                            marker.originalID,
                            marker.name,
                            marker.description,
                            marker.longitude,
                            marker.latitude
                        )
                    )
                }
            }
        }
    }

    /**
     * Example: "redpanda" becomes "map_redpanda".
     */
    private fun getAnimalResourceName(animalName: String?): String {
        return "map_" + animalName?.replace(" ", "")
    }

    /**
     * Example: "redpanda" becomes "redpanda_big".
     */
    private fun getAnimalResourceNameMarkerInfo(animalName: String?): String {
        return animalName?.replace(" ", "") + "_big"
    }

    /**
     * Example: "toilets" becomes "map_places_toilets".
     */
    private fun getPlacesResourceName(placeName: String?): String {
        return "map_places_" + placeName?.replace(" ", "")
    }

    private fun getPlacesResourceNameMarkerInfo(placeName: String?): String {
        return placeName?.replace(" ", "") + "_big"
    }

    /**
     * Builds a full-screen, transparent-background dialog that shows the underlined out-of-area
     * text and the kilometer count, with a back image that dismisses it.
     */
    internal fun displayOutOfAreaDialog(amountOfKilometers: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_out_of_area, null)
        val outOfAreaLayout = view.findViewById<RelativeLayout>(R.id.rl_out_of_area_dialog)
        outOfAreaLayout.layoutParams = ViewGroup.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
        )
        val imvDialogBear = view.findViewById<ImageView>(R.id.imv_dialog_bear)
        val drawable = ContextCompat.getDrawable(this, R.drawable.dialog_out_of_area_bear)
        val width = drawable?.intrinsicWidth
        val height = drawable?.intrinsicHeight
        // When the drawable is found, the bear image is laid out at half its intrinsic size and
        // centered horizontally; otherwise its layout params stay as inflated.
        if (width != null && height != null) {
            val bearLayoutParams = RelativeLayout.LayoutParams(
                width / 2,
                height / 2
            )
            bearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imvDialogBear.layoutParams = bearLayoutParams
        }

        val textViewOutOfArea = view.findViewById<TextView>(R.id.tv_out_of_area)
        val text = SpannableString(getString(R.string.dialog_out_of_area))
        // The underline spans the whole string, from 0 to its length.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        textViewOutOfArea.text = text
        val textViewKilometers = view.findViewById<TextView>(R.id.tv_km_amount)
        textViewKilometers.text = amountOfKilometers.toString()
        val locale: Locale = Locale.getDefault()
        if (locale.language == "zh") {
            val typeFace =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            textViewOutOfArea.typeface = typeFace
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog.window
            ?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Only the inner RelativeLayout becomes the dialog content; the later lookups on the
        // inflated view still find views inside it.
        dialog.setContentView(outOfAreaLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val imvBack = view.findViewById<ImageView>(R.id.imv_dialog_back)
        imvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Uses the entry coordinates stored by drawAllMarkers, which may be left over from an earlier
     * session if the entry is currently hidden.
     */
    override fun onStreetViewPanoramaReady(panorama: StreetViewPanorama?) {
        if (panorama != null) {
            panorama.setPosition(LatLng(storageUtils.currentEntryLatitude!!, storageUtils.currentEntryLongitude!!))
        }
    }

    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    var custonHandler = Handler()

    // Keeps measuring the time spent on the map since onStart
    var updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            // Example: started at uptime 10000 and now at 12500 gives 2500 ms for this session.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime
            updatedTime = timeSwapBuff + timeInMilliseconds
            // Reposts itself with no delay, so it keeps running until onPause removes it.
            custonHandler.postDelayed(this, 0)
        }
    }
}
