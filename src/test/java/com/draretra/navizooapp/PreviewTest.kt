/*
 * Checks that the preview screen shows the photo and frame it is given as file paths, and that it
 * shares the framed photo. Native graphics mode makes Robolectric decode and draw real bitmaps, so
 * the sizes of the shown and shared pictures can be asserted. Sharing must send a PNG through a
 * content URI with read permission. That URI points at a numbered file under external storage
 * holding the photo with its frame, at the photo's size.
 */
package com.draretra.navizooapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.widget.Button
import android.widget.ImageView
import com.draretra.navizooapp.activity.PreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes a red PNG of the given size into app files and returns its path.
     */
    private fun png(name: String, width: Int, height: Int) = File(app.filesDir, name).apply {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun photoAndFrameShownAndSharingSendsFramedPhotoFromFileProvider() {
        val intent = Intent(app, PreviewActivity::class.java)
            .putExtra("onMembershipItemClicked", png("photo.png", 40, 40))
            .putExtra(app.getString(R.string.key_camera_photo_frame_url), png("frame.png", 40, 10))
        val preview = launch(PreviewActivity::class.java, intent)

        assertEquals(40, (preview.findViewById<ImageView>(R.id.imv_preview_photo).drawable as BitmapDrawable).bitmap.height)
        waitFor("frame") { preview.findViewById<ImageView>(R.id.imv_preview_frame).drawable is BitmapDrawable }

        preview.findViewById<Button>(R.id.btn_share_photo).performClick()
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        // Masks the flags so only the read grant is checked, whatever else is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.draretra.navizooapp.provider/external_files/DrareTraPhotos/DrareTra1.png", uri.toString())
        // The shared picture, the photo with its frame, is the numbered file the URI names.
        val shared = BitmapFactory.decodeFile(File(Environment.getExternalStorageDirectory(), "DrareTraPhotos/DrareTra1.png").path)
        // Combining the 40 by 10 frame with the 40 by 40 photo yields a 40 by 40 picture, so the
        // photo's size is kept.
        assertEquals(listOf(40, 40), listOf(shared.width, shared.height))
    }
}
