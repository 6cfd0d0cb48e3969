/*
 * Checks that the recents-removal service clears the stored zoo list and photo frames but keeps
 * the stored user. Zoos and frames reach storage the way the app stores them, by launching the two
 * screens against the mock server. The service is then only created and onTaskRemoved is called
 * directly, before any onStartCommand. Afterwards both lists are empty, the user's email is
 * unchanged and the service has stopped itself.
 */
package com.draretra.navizooapp

import android.Manifest
import android.content.Intent
import com.draretra.navizooapp.activity.ChooseZooActivity
import com.draretra.navizooapp.activity.PhotoBoothActivity
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.service.OnClearFromRecentService
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecentsTest {
    @Test
    fun clearingFromRecentsDeletesDownloadedZoosAndFramesOnly() {
        val app = RuntimeEnvironment.getApplication()
        val storage = StorageUtils(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The stored user whose email must outlast the clearing.
        storage.storeCurrentUser(User("7", "Jana", "Nova", "", "jana@example.com", "hash", 1, 1L, 0, 0))
        TestServer.serve("themes/sitetheme/assets/app_data/app_exchange.json" to """{"zoos":[{"id":"1","name":"Zoo Praha",
            "city":"Praha","street":"S","country":"CZ","url":"u","rating":5,"vip":false,"countUsers":"10","markers":[],"hours":[]}]}""",
            "frames" to """{"status_code":200,"message":"success","data":[{"id":1,"url":"http://127.0.0.1/f.png","title":"F","datetime":"1"}]}""")

        // The zoo list and the frames, as the screens download them, are stored.
        launch(ChooseZooActivity::class.java)
        // The zoo list arrives in the background; the wait ends once its one zoo is in storage.
        waitFor("stored zoos") { storage.loadDownloadedZoos().map { it.name } == listOf("Zoo Praha") }
        launch(PhotoBoothActivity::class.java)
        waitFor("stored frames") { storage.loadDownloadedPhotoFrames().map { it.title } == listOf("F") }

        // Swiped away before onStartCommand ran: the service still finds its storage.
        val service = Robolectric.buildService(OnClearFromRecentService::class.java).create().get()
        service.onTaskRemoved(Intent())

        assertTrue(storage.loadDownloadedZoos().isEmpty())
        assertTrue(storage.loadDownloadedPhotoFrames().isEmpty())
        assertEquals("jana@example.com", storage.loadCurrentUser().email)
        // The service stops itself once it has cleared the data.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
