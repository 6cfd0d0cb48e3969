package com.draretra.navizooapp

import android.content.Intent
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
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
        val storage = StorageUtils(RuntimeEnvironment.getApplication())
        storage.storeDownloadedZoos(arrayListOf(Zoo("1", "Zoo Praha", "Praha", "U Trojského zámku 3", "CZ", "", 5, false, "10", arrayListOf(), arrayListOf())))
        storage.storeDownloadedPhotoFrames(arrayListOf(PhotoFrame(1, "http://127.0.0.1/frame.png", "Frame", "1")))
        storage.storeCurrentUser(User("7", "Jana", "Nova", "", "jana@example.com", "hash", 1, 1L, 0, 0))
        assertEquals(1, storage.loadDownloadedZoos().size)

        // Swiped away before onStartCommand ran: the service still finds its storage.
        val service = Robolectric.buildService(OnClearFromRecentService::class.java).create().get()
        service.onTaskRemoved(Intent())

        assertTrue(storage.loadDownloadedZoos().isEmpty())
        assertTrue(storage.loadDownloadedPhotoFrames().isEmpty())
        assertEquals("jana@example.com", storage.loadCurrentUser().email)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
