package com.draretra.navizooapp

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageButton
import com.draretra.navizooapp.activity.CameraActivity
import com.draretra.navizooapp.activity.PreviewActivity
import com.draretra.navizooapp.utils.StorageUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Flash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun flashCyclesAndIsStoredAndCaptureOpensPreviewWithPhotoAndFrame() {
        val frameUrl = "http://127.0.0.1/frames/lion.png"
        val intent = Intent(app, CameraActivity::class.java)
            .putExtra(app.getString(R.string.key_camera_photo_frame_url), frameUrl)
        val camera = launch(CameraActivity::class.java, intent)
        val view = camera.findViewById<CameraView>(R.id.camera)
        val storage = StorageUtils(app)

        // The first start sets and stores ON; each tap moves on to the next mode and stores it.
        assertEquals(Flash.ON, view.flash)
        assertEquals(Flash.ON.ordinal, storage.cameraFlashStatus)
        for (mode in listOf(Flash.AUTO, Flash.TORCH, Flash.OFF, Flash.ON, Flash.AUTO)) {
            camera.findViewById<ImageButton>(R.id.btn_flash).performClick()
            assertEquals(mode, view.flash)
            assertEquals(mode.ordinal, storage.cameraFlashStatus)
        }
        // The next camera starts with the stored mode.
        val again = launch(CameraActivity::class.java, intent)
        assertEquals(Flash.AUTO, again.findViewById<CameraView>(R.id.camera).flash)

        // The app reads the photo's orientation through a plain path taken as a URI; as on a device,
        // no content provider answers it.
        val photoPath = File(File(app.filesDir, "DrareTraPhotos"), "DrareTraBitmap.jpg").absolutePath
        shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.parse(photoPath)) { throw FileNotFoundException(photoPath) }
        again.findViewById<ImageButton>(R.id.btn_capture).performClick()
        var preview: Intent? = null
        waitFor("preview") { preview = nextStarted(); preview != null }
        assertEquals(PreviewActivity::class.java.name, preview!!.component!!.className)
        assertEquals(frameUrl, preview!!.getStringExtra(app.getString(R.string.key_camera_photo_frame_url)))
        assertEquals(photoPath, preview!!.getStringExtra("onMembershipItemClicked"))
        val photo = BitmapFactory.decodeFile(photoPath)
        // The camera is asked for a square picture.
        assertEquals(photo.width, photo.height)
    }
}
