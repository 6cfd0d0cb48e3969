/*
 * Checks the photo booth's frame list and the two image adapters it relies on. Frames are small
 * red PNG files in app storage, and their paths are served as frame URLs. The first test steps
 * through three users in turn. A user without membership or free time gets nothing. A member loads
 * the server's frames and they are cached. A user within free time sees the cache and taps rows to
 * reach the camera through the storage permission. The second test binds one row holder of each
 * adapter to a slow server picture and then to a quick local one, and checks that the late picture
 * never replaces the newer one.
 */
package com.draretra.navizooapp

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.CameraActivity
import com.draretra.navizooapp.activity.PhotoBoothActivity
import com.draretra.navizooapp.adapter.PhotoFramesAdapter
import com.draretra.navizooapp.adapter.PuzzleAdapter
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.interfacy.LoadCameraActivityInterface
import com.draretra.navizooapp.interfacy.PuzzleClickListener
import com.draretra.navizooapp.realm.model.PhotoFrameRealmModel
import com.draretra.navizooapp.utils.StorageUtils
import io.realm.Realm
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhotoBoothTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes an 8 by 4 red PNG into the app's files directory and returns its path, which the
     * tests pass wherever a frame URL is expected.
     */
    private fun frameFile(name: String) = File(app.filesDir, name).apply {
        val bmp = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * Lays the frame list out at a fixed size so its view holders exist and can be looked up by
     * position.
     */
    private fun frames(booth: PhotoBoothActivity) = booth.findViewById<RecyclerView>(R.id.rv_photo_frames)
        .apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    @Test
    fun framesFromServerShownCachedAndTapOpensCameraOnlyForMemberOrFreeTime() {
        val lion = frameFile("lion.png")
        val zebra = frameFile("zebra.png")
        TestServer.serve("frames" to """{"status_code":200,"message":"success","data":[
            {"id":1,"url":"$lion","title":"Lion","datetime":"2020-01-01"},
            {"id":2,"url":"$zebra","title":"Zebra","datetime":"2020-01-02"}]}""")
        val storage = StorageUtils(app)
        storage.storeCurrentMinutes(1800000)

        // Free time used up and no membership: nothing is loaded.
        storage.storeCurrentUser(User("7", "Ann", "Lee", "", "ann@zoo.sk", "hash", 0, 0, 0, 0))
        val closed = launch(PhotoBoothActivity::class.java)
        assertEquals(app.getString(R.string.photo_booth_no_membership_yes_data), ShadowToast.getTextOfLatestToast())
        assertNull(closed.findViewById<RecyclerView>(R.id.rv_photo_frames).adapter)
        // No request at all shows that the booth decides before contacting the server.
        assertTrue(TestServer.requested("frames").isEmpty())

        // A member gets the server's frames, shown and stored.
        storage.storeCurrentUser(User("7", "Ann", "Lee", "", "ann@zoo.sk", "hash", 1, 0, 0, 0))
        val booth = launch(PhotoBoothActivity::class.java)
        waitFor("frames") { booth.findViewById<RecyclerView>(R.id.rv_photo_frames).adapter?.itemCount == 2 }
        // The cache keeps the server's order, lion then zebra.
        assertEquals(listOf(lion, zebra), PhotoFrameRealmModel().getAllPhotoFrames(Realm.getDefaultInstance()).map { it.url })
        val row = frames(booth).findViewHolderForAdapterPosition(1)!!.itemView
        // Row images load separately from the list, so the row's background only becomes a bitmap
        // later.
        waitFor("frame image") { row.background is BitmapDrawable }

        // Back within the free time, the cached frames are shown without asking the server.
        TestServer.serve()
        storage.removeCurrentMinutes()
        storage.storeCurrentUser(User("7", "Ann", "Lee", "", "ann@zoo.sk", "hash", 0, 0, 0, 0))
        val cached = launch(PhotoBoothActivity::class.java)
        assertEquals(2, cached.findViewById<RecyclerView>(R.id.rv_photo_frames).adapter!!.itemCount)
        assertTrue(TestServer.requested("frames").isEmpty())

        // A tap before the storage permission asks for it; the grant then opens the camera.
        frames(cached).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Without the permission, the tap only starts the system permission request; the camera is
        // not opened yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted()!!.action)
        val asked = shadowOf(cached).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Result 0 is PackageManager.PERMISSION_GRANTED; the booth then opens the camera for the
        // row tapped before the request.
        cached.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        val camera = nextStarted()!!
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        // The camera receives the tapped row's frame path, here the second frame's.
        assertEquals(zebra, camera.getStringExtra(app.getString(R.string.key_camera_photo_frame_url)))

        // With the permission, a tap opens the camera straight away.
        frames(cached).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // With the permission held, tapping the first row goes straight to the camera with that
        // row's frame path.
        assertEquals(lion, nextStarted()!!.getStringExtra(app.getString(R.string.key_camera_photo_frame_url)))
    }

    @Test
    fun aReboundRowShowsItsNewFrameOrPieceNotTheLateOneItAskedForBefore() {
        // The row first asks for an 8 px wide picture that comes late, then for a 5 px wide one.
        TestServer.serve("slow" to MockResponse().setBody(Buffer().write(File(frameFile("slow.png")).readBytes()))
            .setBodyDelay(1, TimeUnit.SECONDS))
        val fast = File(app.filesDir, "fast.png").apply {
            outputStream().use { Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        // Position 0 of each adapter points at a slow server path, and position 1 points at the 5
        // px wide local file.
        val frames = PhotoFramesAdapter(app, arrayListOf(PhotoFrame(1, TestServer.server.url("/slow-frame").toString(), "S", ""),
            PhotoFrame(2, fast, "F", "")), object : LoadCameraActivityInterface { override fun loadCameraActivity(url: String) {} })
        // A single holder per adapter is bound to both positions in turn, as a recycled row would
        // be.
        val frameRow = frames.onCreateViewHolder(FrameLayout(app), 0)
        val pieces = PuzzleAdapter(app, arrayListOf(PuzzleImage(1, TestServer.server.url("/slow-piece").toString()),
            PuzzleImage(2, fast)), object : PuzzleClickListener { override fun onPuzzleItemClicked(adapterPosition: Int) {} })
        val pieceRow = pieces.onCreateViewHolder(FrameLayout(app), 0)
        for (position in 0..1) {
            frames.onBindViewHolder(frameRow, position)
            pieces.onBindViewHolder(pieceRow, position)
        }
        val shown = listOf(frameRow.photoFrameImageView, pieceRow.puzzleImagePartImageView)
        waitFor("new pictures") { shown.all { it.background is BitmapDrawable } }
        // Running past the one-second delay lets the slow answer arrive. Both images must still be
        // 5 px wide, so a late result for an earlier binding is dropped.
        runFor(1500)
        assertEquals(listOf(5, 5), shown.map { (it.background as BitmapDrawable).bitmap.width })
    }
}
