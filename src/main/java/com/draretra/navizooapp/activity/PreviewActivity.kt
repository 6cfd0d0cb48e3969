/*
 * Shows a captured photo with a frame image on top, and shares the two combined as one PNG.
 * onCreate decodes the photo from the path in the "onMembershipItemClicked" extra and keeps it in
 * the photo field. Glide loads the frame into its ImageView. On a tap, sharePhoto takes the frame
 * bitmap back from that view, overlay combines it with the photo, and createFile writes the result
 * under the next stored index. sharePhoto then rebuilds the same file path from that index, so the
 * write must come first.
 */
package com.draretra.navizooapp.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.draretra.navizooapp.R
import com.draretra.navizooapp.utils.StorageUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Shows the photo CameraActivity captured with the chosen frame over its bottom edge, and shares
 * the framed photo through GenericFileProvider.
 */
class PreviewActivity : AppCompatActivity() {

    private lateinit var storageUtils: StorageUtils
    /**
     * This stays null if the file cannot be decoded, and sharePhoto then does nothing.
     */
    private var photo: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_preview)

        storageUtils = StorageUtils(applicationContext)
        // This must come after setContentView, because it looks up the share button.
        checkChineseLanguage()

        photo = BitmapFactory.decodeFile(intent.getStringExtra("onMembershipItemClicked"))
        findViewById<ImageView>(R.id.imv_preview_photo).setImageBitmap(photo)
        Glide.with(applicationContext).load(intent.getStringExtra(getString(R.string.key_camera_photo_frame_url)))
            .into(findViewById<ImageView>(R.id.imv_preview_frame))

        findViewById<Button>(R.id.btn_share_photo).setOnClickListener { sharePhoto() }
    }

    /**
     * Writes the photo with the frame drawn over its bottom edge to the next numbered file and
     * offers it to other apps. Without a loaded frame the plain photo is shared.
     */
    private fun sharePhoto() {
        val photo = photo ?: return
        // The frame is taken from what the view shows, so it depends on Glide having finished
        // loading.
        val frame = findViewById<ImageView>(R.id.imv_preview_frame).drawable as? BitmapDrawable
        createFile(if (frame != null) overlay(frame.bitmap, photo) else photo)
        // This path must match the folder and name pattern in createFile, and it reads the index
        // only after createFile has stored the new one.
        val file = File(
            File(Environment.getExternalStorageDirectory(), "DrareTraPhotos"),
            "DrareTra" + storageUtils.currentPhotoFileIndex + ".png"
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/png"
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(this, "com.draretra.navizooapp.provider", file)
        )
        // This lets the receiving app read the content URI without any storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(shareIntent)
    }

    /**
     * Writes to external storage under a numbered name, one past the stored index. For example, a
     * stored index of 4 writes DrareTra5.png. The new index is stored before the write, so a failed
     * write still uses up that number.
     */
    fun createFile(bmp: Bitmap) {
        lateinit var outputStream: FileOutputStream
        try {
            val externalDirectory = Environment.getExternalStorageDirectory()
            val directory = File(externalDirectory, "DrareTraPhotos")
            // mkdir returns false when the folder already exists, which is the usual case after
            // the first share.
            directory.mkdir()
            val photoIndex = storageUtils.currentPhotoFileIndex + 1
            val finalFile =
                File(directory, "DrareTra" + photoIndex + ".png")
            storageUtils.storeCurrentPhotoFileIndex(photoIndex)
            try {
                // A failure here is only logged; FileOutputStream below creates the file itself if
                // needed.
                finalFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            outputStream = FileOutputStream(finalFile)
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)


        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()

                Log.e("FILE ", "CREATED")


            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The result has the photo's size and config. The frame is scaled to fit inside the photo,
     * drawn at x = 0 and pushed down so that its bottom edge meets the photo's. For example, a
     * 500x200 frame on a 1000x2000 photo is scaled by 2 to 1000x400 and drawn at y = 1600.
     */
    fun overlay(pictureFrame: Bitmap, capturedImage: Bitmap): Bitmap {
        val bmOverlay: Bitmap =  Bitmap.createBitmap(
            capturedImage.width,
            capturedImage.height,
            capturedImage.config
        )
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(capturedImage, 0f, 0f, null)
        val photoFrameImage =
            scaleBitmapAndKeepRatio(pictureFrame, canvas.height, canvas.width)

        // draw the frame aligned to the bottom edge
        canvas.drawBitmap(
            photoFrameImage, 0f, ((canvas.height).toFloat()-photoFrameImage.height), Paint()
        )
        return bmOverlay
    }

    /**
     * The height comes before the width here. ScaleToFit.CENTER picks one scale, the smaller of
     * the two ratios. Bitmap.createBitmap moves the mapped result back to the origin, so the
     * centering offset is dropped and only the scaled size counts.
     */
    fun scaleBitmapAndKeepRatio(
        bitmap: Bitmap,
        reqHeightInPixels: Int,
        reqWidthInPixels: Int
    ): Bitmap {

        val matrix =  Matrix()
        matrix.setRectToRect(
            RectF(
                0f,
                0f,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            ),
            RectF(
                0f, 0f, reqWidthInPixels.toFloat(),
                reqHeightInPixels.toFloat()
            ),
            Matrix.ScaleToFit.CENTER
        )
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    /**
     * Only the share button gets the CJK font, and only when the default locale's language is
     * "zh".
     */
    private fun checkChineseLanguage() {
        if (Locale.getDefault().language == "zh") {
            val typeface: Typeface? =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            findViewById<Button>(R.id.btn_share_photo).typeface = typeface
        }
    }
}
