/*
 * Shows a two-column grid of photo frames, read from the local Realm store or downloaded in the
 * background when the store is empty, and opens the camera screen with a chosen frame once storage
 * write permission is granted. onCreate loads the user and the free-timer state, decides whether
 * access is allowed, and then either fills the grid from Realm or starts PhotoFramesAsyncTask,
 * whose result comes back through onPhotoFramesLoaded. Connectivity changes repeat the access
 * check and start a new download. loadCameraActivity keeps the frame url in localUrl so that the
 * permission callback can still open the camera. The Realm instance opened in onCreate is shared
 * by these methods and closed in onDestroy.
 */
package com.draretra.navizooapp.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draretra.navizooapp.R
import com.draretra.navizooapp.adapter.PhotoFramesAdapter
import com.draretra.navizooapp.asynctasks.PhotoFramesAsyncTask
import com.draretra.navizooapp.data.Constants
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.LoadCameraActivityInterface
import com.draretra.navizooapp.interfacy.LoadPhotoFramesInterface
import com.draretra.navizooapp.interfacy.PermissionAskListener
import com.draretra.navizooapp.interfacy.TwoButtonDialogInterfaceClickListener
import com.draretra.navizooapp.realm.model.PhotoFrameRealmModel
import com.draretra.navizooapp.utils.ConvertUtils
import com.draretra.navizooapp.utils.DialogUtils
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.PermissionUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_photo_booth.*

import java.util.ArrayList
import java.util.Locale

/**
 * Activity where are all photoframes which you can download asynchronously
 */
class PhotoBoothActivity : AppCompatActivity(),
    LoadCameraActivityInterface,
    InternetConnectivityListener,
    LoadPhotoFramesInterface,
    TwoButtonDialogInterfaceClickListener {

    /**
     * Rebuilt on every grid refresh, so it always holds the latest list.
     */
    private lateinit var adapter: PhotoFramesAdapter
    /**
     * Opened in onCreate and closed in onDestroy; onPhotoFramesLoaded checks isClosed before using
     * it.
     */
    private lateinit var realm: Realm
    /**
     * Loaded from storage in onCreate; a membershipId of 0 is the case the free timer is checked
     * against.
     */
    private lateinit var user: User

    private lateinit var photoFrameRealmModel: PhotoFrameRealmModel

    /**
     * Last url passed to loadCameraActivity, read by onRequestPermissionsResult because the
     * permission callback carries no url; null until a frame is chosen.
     */
    private var localUrl: String? = null
    private lateinit var localPhotoFramesList: ArrayList<PhotoFrame>

    /**
     * Starts from the stored flag and can be forced on in onCreate; while true, frames load
     * without asking MembershipUtils.
     */
    private var sixtyMinutesTimerEnabled: Boolean = false

    /**
     * Threshold compared with the stored current minutes of the free timer
     */
    private var sixtyMinutesTimerAmount = 1800000

    // INTERNET
    private lateinit var internetAvailabilityChecker: InternetAvailabilityChecker

    // UTILITY CLASSES
    private lateinit var permissionUtils: PermissionUtils
    private lateinit var storageUtils: StorageUtils
    private lateinit var membershipUtils: MembershipUtils
    private lateinit var dialogUtils: DialogUtils
    private lateinit var convertUtils: ConvertUtils

    private lateinit var openActivityUtils: OpenActivityUtils

    /**
     * Stores the frame url and checks the storage permission before opening the camera
     *
     * @param url where frame is stored
     */
    override fun loadCameraActivity(url: String) {
        // Saved before the permission check, because a runtime request ends in a separate
        // callback.
        localUrl = url
        checkStoragePermission(url)
    }

    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            // On reconnect this downloads again even if frames are already stored, unlike
            // loadPhotoFrames, which uses the store first.
            if (sixtyMinutesTimerEnabled && user.membershipId == 0) {
                downloadPhotoFrames()
            } else if (membershipUtils.getMembershipStatus(
                    user.membershipId,
                    sixtyMinutesTimerEnabled
                )
            ) {
                downloadPhotoFrames()
            } else {
                // Shown when the device is online but the user has neither a running timer nor a
                // membership.
                Toast.makeText(
                    applicationContext,
                    getString(R.string.photo_booth_no_membership_yes_data),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onPhotoFramesLoaded(photoFramesArrayList: ArrayList<PhotoFrame>) {
        // Saved to StorageUtils before the Realm check, so this step still runs after the screen
        // has closed.
        storageUtils.storeDownloadedPhotoFrames(photoFramesArrayList)
        // A download that ends after the screen closed finds the database closed too.
        if (realm.isClosed) return
        if (photoFrameRealmModel.getPhotoFrames(realm).size == 0) {
            photoFrameRealmModel.addPhotoFrames(realm, convertUtils.convertPhotoFrames(photoFramesArrayList))
        } else {
            photoFrameRealmModel.addPhotoFrames(realm, convertUtils.convertPhotoFrames(photoFramesArrayList))
        }
        // The grid is filled from Realm rather than from the downloaded list, so it shows
        // everything the store holds after the add.
        localPhotoFramesList = photoFrameRealmModel.getAllPhotoFrames(realm)
        initializePhotoFramesRecyclerView(localPhotoFramesList)
    }

    /**
     * Setup recyclerview adapter
     *
     * @param data array of photoframes
     */
    private fun initializePhotoFramesRecyclerView(data: ArrayList<PhotoFrame>) {
        // A new adapter replaces the old one on each call, and this activity is passed in as the
        // target of loadCameraActivity.
        adapter = PhotoFramesAdapter(applicationContext, data, this)
        rv_photo_frames.setHasFixedSize(true)
        // Two columns per row.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(applicationContext, 2)
        rv_photo_frames.setLayoutManager(layoutManager)
        rv_photo_frames.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_photo_booth)

        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        internetAvailabilityChecker.addInternetConnectivityListener(this)

        setSupportActionBar(my_toolbar)

        localPhotoFramesList = ArrayList()
        photoFrameRealmModel = PhotoFrameRealmModel()
        // Must be paired with realm.close() in onDestroy.
        realm = Realm.getDefaultInstance()

        storageUtils = StorageUtils(applicationContext)
        membershipUtils = MembershipUtils()
        convertUtils = ConvertUtils()

        permissionUtils = PermissionUtils(storageUtils, this)
        dialogUtils = DialogUtils()
        openActivityUtils = OpenActivityUtils(applicationContext)

        // Read before the timer check below, which needs membershipId.
        user = storageUtils.loadCurrentUser()

        sixtyMinutesTimerEnabled = storageUtils.sixtyMinutesTimerEnabled

        checkChineseLanguage()

        /*
         * Enable the timer on start, if the stored minutes are below the threshold and the user has no membership
         */
        if (storageUtils.currentMinutes < sixtyMinutesTimerAmount && user.membershipId == 0) {
            // Example: stored minutes of 1000 with membershipId 0 turn the timer on; stored
            // minutes of 1800000 leave the stored flag unchanged.
            sixtyMinutesTimerEnabled = true
        }

        if (sixtyMinutesTimerEnabled) {
            // With the timer on, the membership status is not consulted at all.
            loadPhotoFrames()
        } else if (membershipUtils.getMembershipStatus(user.membershipId, sixtyMinutesTimerEnabled)) {
            loadPhotoFrames()
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.photo_booth_no_membership_yes_data),
                Toast.LENGTH_SHORT
            ).show()
        }
        /*
        * There is need to show a home icon on the left side, which
        * onBackPressed, so use finish()
        */
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_left)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.photo_booth_title)

    }

    /**
     * Load photoframes from cache if is dataset not empty, otherwise download them
     */
    private fun loadPhotoFrames() {
        // An empty store is the only case that leads to a network download here.
        if (photoFrameRealmModel.getPhotoFrames(realm).size > 0) {
            localPhotoFramesList = photoFrameRealmModel.getAllPhotoFrames(realm)
            initializePhotoFramesRecyclerView(localPhotoFramesList)
        } else {
            downloadPhotoFrames()
        }
    }

    /**
     * Try to download through AsyncTask photoframes
     */
    private fun downloadPhotoFrames() {
        // Checks the connection first, so the task never starts offline; the task gets this
        // activity as its LoadPhotoFramesInterface, and the frames arrive in onPhotoFramesLoaded.
        if (NetworkUtils.checkInternetConnection(applicationContext)) {
            PhotoFramesAsyncTask(this)
                .execute(Constants.framesUrl)
        } else {
            Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops reconnect events from starting downloads once the screen is gone; a download
        // already running still finds the Realm closed and only stores its frames.
        internetAvailabilityChecker.removeInternetConnectivityChangeListener(this)
        realm.close()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun loadCameraActivityLocal(urlFrame: String?) {
        val cameraActivityIntent = Intent(applicationContext, CameraActivity::class.java)
        // CameraActivity must read the url with this same string-resource key; a null url is
        // passed as is.
        cameraActivityIntent.putExtra(getString(R.string.key_camera_photo_frame_url), urlFrame)
        startActivity(cameraActivityIntent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which matches the single permission requested in
        // checkStoragePermission; an empty array, as when a request is cancelled, opens nothing.
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Mám všetky permissiony ", "aj storage space")
                // Uses localUrl, since the result callback does not carry the url chosen earlier.
                loadCameraActivityLocal(localUrl)
            }
        }
    }

    /**
     * Checking the storage permission on runtime to avoid crash
     *
     * @param url where frame is stored
     */
    private fun checkStoragePermission(url: String) {
        // PermissionUtils reports one of four states; only a grant opens the camera at once, and
        // an ask ends in onRequestPermissionsResult.
        permissionUtils.checkPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, object :
            PermissionAskListener {
            override fun onNeedPermission() {
                ActivityCompat.requestPermissions(
                    this@PhotoBoothActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }

            override fun onPermissionPreviouslyDenied() {
                // Both refusal cases show the same dialog, and this activity handles its buttons
                // through onYesButtonClick and onNoButtonClick.
                dialogUtils.createDialogWithTwoButtons(
                    this@PhotoBoothActivity,
                    getString(R.string.permission_dialog_btn_yes),
                    getString(R.string.permission_dialog_btn_no),
                    getString(R.string.permission_dialog_title),
                    getString(R.string.permission_dialog_message),
                    this@PhotoBoothActivity
                )
            }

            override fun onPermissionDisabled() {
                dialogUtils.createDialogWithTwoButtons(
                    this@PhotoBoothActivity,
                    getString(R.string.permission_dialog_btn_yes),
                    getString(R.string.permission_dialog_btn_no),
                    getString(R.string.permission_dialog_title),
                    getString(R.string.permission_dialog_message),
                    this@PhotoBoothActivity
                )
            }

            override fun onPermissionGranted() {
                loadCameraActivityLocal(url)
            }
        })
    }

    override fun onNoButtonClick(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    override fun onYesButtonClick(dialog: DialogInterface?) {
        val settingsIntent = Intent()
        // Opens this app's page in the system settings, where the user can grant the permission by
        // hand, because the app can no longer prompt after a refusal.
        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package scheme with this app's package name selects which app's details page opens.
        settingsIntent.data = Uri.fromParts("package", packageName, null)
        startActivity(settingsIntent)
        dialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_photobooth, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // findItem and menu may be null, so the visibility calls below are safe-called.
        val membershipMenu = menu?.findItem(R.id.action_membership)
        /*
         * If is false then show menu, otherwise hide it
         */
        if (!membershipUtils.getIfIHaveMembership(user.membershipId)) {
            membershipMenu?.setVisible(true)
        } else {
            membershipMenu?.setVisible(false)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Perform action when home or membership is clicked
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            // Home closes the screen and membership opens the membership screen; in both cases the
            // superclass result is returned.
            item?.itemId == android.R.id.home -> finish()
            item?.itemId == R.id.action_membership -> openActivityUtils.openMembershipActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Change toolbar title appearance when language is chinese
     */
    private fun checkChineseLanguage() {
        val curLang = Locale.getDefault()
        // Compares only the language code, so any Chinese locale matches whatever its region.
        if (curLang.language == "zh") {
            my_toolbar.setTitleTextAppearance(applicationContext, R.style.ChineseToolbarTitleAndSubtitle)
            Log.e("CURRENT LANGUAGE ", curLang.language)
        }
    }
}
