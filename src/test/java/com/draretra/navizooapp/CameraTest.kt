/*
 * Runs Robolectric tests of CameraActivity with native graphics. The first test starts the camera
 * with a frame URL and taps the flash button through its modes, checking each on the CameraView
 * and in StorageUtils. It then captures a photo and checks that the preview intent carries both
 * the frame URL and the photo path. The second test feeds a fixed picture through
 * CameraView.FRAME_PROPERTY, switches cameras, captures, and checks that the saved photo is
 * mirrored. Both tests rely on the launch, waitFor and nextStarted helpers.
 */
package com.draretra.navizooapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.widget.ImageButton
import com.draretra.navizooapp.activity.CameraActivity
import com.draretra.navizooapp.activity.PreviewActivity
import com.draretra.navizooapp.utils.StorageUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Flash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the capture is expected to write; PreviewActivity receives this path under the
     * extra key "onMembershipItemClicked".
     */
    private val photoPath = File(File(app.filesDir, "DrareTraPhotos"), "DrareTraBitmap.jpg").absolutePath

    @Test
    fun flashCyclesAndIsStoredAndCaptureOpensPreviewWithPhotoAndFrame() {
        // Points at the local host; the test only checks that the URL is passed on unchanged, not
        // that it loads.
        val frameUrl = "http://127.0.0.1/frames/lion.png"
        val intent = Intent(app, CameraActivity::class.java)
            .putExtra(app.getString(R.string.key_camera_photo_frame_url), frameUrl)
        val camera = launch(CameraActivity::class.java, intent)
        val view = camera.findViewById<CameraView>(R.id.camera)
        val storage = StorageUtils(app)

        // The first start sets and stores ON; each tap moves on to the next mode and stores it.
        assertEquals(Flash.ON, view.flash)
        // The flash mode is stored as the enum ordinal, so stored values are compared with
        // ordinals.
        assertEquals(Flash.ON.ordinal, storage.cameraFlashStatus)
        // Five taps from ON give AUTO, TORCH, OFF, ON again and AUTO, so the cycle wraps after OFF
        // and ends on AUTO.
        for (mode in listOf(Flash.AUTO, Flash.TORCH, Flash.OFF, Flash.ON, Flash.AUTO)) {
            camera.findViewById<ImageButton>(R.id.btn_flash).performClick()
            assertEquals(mode, view.flash)
            assertEquals(mode.ordinal, storage.cameraFlashStatus)
        }
        // The next camera starts with the stored mode.
        val again = launch(CameraActivity::class.java, intent)
        // A new camera started with the same intent shows AUTO rather than ON, so the stored mode
        // is read at start.
        assertEquals(Flash.AUTO, again.findViewById<CameraView>(R.id.camera).flash)

        again.findViewById<ImageButton>(R.id.btn_capture).performClick()
        var preview: Intent? = null
        // The capture completes asynchronously; waitFor keeps polling nextStarted until an
        // activity start is recorded.
        waitFor("preview") { preview = nextStarted(); preview != null }
        assertEquals(PreviewActivity::class.java.name, preview!!.component!!.className)
        assertEquals(frameUrl, preview!!.getStringExtra(app.getString(R.string.key_camera_photo_frame_url)))
        assertEquals(photoPath, preview!!.getStringExtra("onMembershipItemClicked"))
        val photo = BitmapFactory.decodeFile(photoPath)
        // The camera is asked for a square picture.
        assertEquals(photo.width, photo.height)
    }

    @Test
    fun frontCameraPhotoIsMirroredAndStaysSo() {
        // The camera sees red on the left and blue on the right.
        val frame = File(app.filesDir, "frame.png").apply {
            // A 40x40 bitmap filled with blue, then painted red over x 0 to 20, gives the red left
            // half and blue right half.
            val bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            Canvas(bmp).drawRect(0f, 0f, 20f, 40f, Paint().apply { color = Color.RED })
            outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // CameraView returns this file as its picture while the property is set.
        System.setProperty(CameraView.FRAME_PROPERTY, frame.path)
        // The finally block clears the property even when a step fails, so later tests get no
        // fixed frame.
        try {
            val camera = launch(CameraActivity::class.java)
            camera.findViewById<ImageButton>(R.id.btn_switch_cameras).performClick()
            camera.findViewById<ImageButton>(R.id.btn_capture).performClick()
            waitFor("preview") { nextStarted() != null }
            // Idling the main looper runs every task the capture posted before the saved file is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.clearProperty(CameraView.FRAME_PROPERTY)
        }
        // Once everything the capture started has run, the photo is still mirrored: blue on the left.
        val left = BitmapFactory.decodeFile(photoPath).getPixel(5, 20)
        // Thresholds instead of exact values allow for colour drift when the photo is encoded and
        // decoded.
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 50)
    }
}
