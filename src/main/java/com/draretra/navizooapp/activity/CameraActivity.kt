/*
 * Runs a full-screen camera screen with a square picture size, tap-to-focus, a four-state flash
 * button and a front/back switch. On capture it writes the JPEG to one fixed app-private file and
 * opens PreviewActivity with that path and the frame URL it received. onCreate builds the listener
 * and buttons; onResume attaches the listener, restores flash from StorageUtils and opens the
 * camera; takePicture then delivers onPictureTaken, which mirrors front-camera shots through
 * mirrorImage and saves through createFileInternal. onPause detaches the listener and closes the
 * camera, and onDestroy destroys it. StorageUtils holds shared state: the last flash mode as an
 * enum ordinal and the orientation reported by the camera.
 */
package com.draretra.navizooapp.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.draretra.navizooapp.R
import com.draretra.navizooapp.utils.ConvertUtils
import com.draretra.navizooapp.utils.StorageUtils
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelector
import com.otaliastudios.cameraview.size.SizeSelectors

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class CameraActivity : AppCompatActivity() {

    /**
     * Built once in onCreate, added to the CameraView in onResume and removed in onPause, so
     * picture and orientation callbacks arrive only between those two calls.
     */
    private lateinit var cameraListener: CameraListener
    private lateinit var convertUtils: ConvertUtils
    /**
     * Holds the persisted flash ordinal and the latest orientation; it is set in onCreate before
     * any listener or onResume can use it.
     */
    internal lateinit var storageUtils: StorageUtils
    /**
     * Stays empty unless the launching intent carries the frame URL extra; it is forwarded to
     * PreviewActivity and loaded into the bottom frame image.
     */
    internal var photoFrameUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView adds content, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_camera)

        storageUtils = StorageUtils(this.applicationContext)
        convertUtils = ConvertUtils()


        cameraListener = object : CameraListener() {


            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)

                // The photo file is written below; this later callback only reads it back.
                CameraUtils.decodeBitmap(result.data, object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        // Rebuilds the same path createFileInternal writes, instead of using the
                        // decoded bitmap, and stores it on this activity's own intent.
                        val filePath = File(File(filesDir, "DrareTraPhotos"), "DrareTraBitmap.jpg").absolutePath
                        intent.putExtra("onMembershipItemClicked", filePath)
                        val uri = Uri.fromFile(File(filePath))
                        Log.e("KOKOT ", getImageAngle(uri, filePath).toString())
                    }
                })



                // Created before the branch so either camera path can attach the saved file path
                // under the same key.
                val previewIntent = Intent(applicationContext, PreviewActivity::class.java)

               // Front-camera pictures are mirrored left-to-right by mirrorImage before saving.
               // Back-camera data is saved exactly as decoded.
               if (findViewById<CameraView>(R.id.camera).facing == Facing.FRONT) {
                       val mirroredJpeg =  mirrorImage(result.data)
                       val imageBitmap = BitmapFactory.decodeByteArray(mirroredJpeg, 0, mirroredJpeg.size)
                       val filePath = createFileInternal(imageBitmap)
                       previewIntent.putExtra("onMembershipItemClicked", filePath)
                       val uri = Uri.fromFile(File(filePath))
                       Log.e("Orientation ", getImageAngle(uri, filePath).toString())
               } else {
                   // BACK CAMERA
                   if (result.data != null) {

                       // When result.data is null this branch sets no extra, and PreviewActivity
                       // starts without a file path.
                       val bitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.size)

                       previewIntent.putExtra(
                           "onMembershipItemClicked",
                           createFileInternal(bitmap)
                       )

                   }

               }


                // The URL is forwarded even when empty, so the preview always receives this key.
                previewIntent.putExtra(getString(R.string.key_camera_photo_frame_url), photoFrameUrl)
                // Started only after the file has been written, so the preview can read it at
                // once.
                startActivity(previewIntent)
            }


            // CameraView reports the orientation in degrees, and each report overwrites the stored
            // value, so storage keeps only the latest one.
            override fun onOrientationChanged(orientation: Int) {
                super.onOrientationChanged(orientation)
                Log.e("CAMERA Orientation ", orientation.toString())
                storageUtils.storeCapturedPhotoOrientation(orientation)

            }

       }

        // A tap on the preview runs autofocus, and the default marker is drawn where focus was
        // requested.
        findViewById<CameraView>(R.id.camera).mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
        findViewById<CameraView>(R.id.camera).setAutoFocusMarker(DefaultAutoFocusMarker())
        val displayMetrics = DisplayMetrics()
        // The screen size in pixels bounds the preferred picture size below.
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels

        // prefer a 1:1 picture size that fits the screen, otherwise any 1:1 size
        val dimensionSelectors: SizeSelector = SizeSelectors.and(
            SizeSelectors.maxWidth(width),
            SizeSelectors.maxHeight(height)
        )
        // A tolerance of 0f accepts only exact 1:1 sizes. Example: on a 1080x2340 screen a
        // 1440x1440 size fails maxWidth and is dropped, while 1080x1080 passes.
        val ratio11Selector: SizeSelector = SizeSelectors.and(
            SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0f),
            dimensionSelectors
        )
        val anyRatio11Selector = SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0f)
        // or returns the first selector's result when that result is non-empty, so
        // anyRatio11Selector, which drops the screen bounds, is used only when no square size fits
        // the screen.
        val sizeSelector: SizeSelector = SizeSelectors.or(
            ratio11Selector,
            anyRatio11Selector
        )


        findViewById<CameraView>(R.id.camera).setPictureSize(sizeSelector)

        // Each tap moves OFF to ON to AUTO to TORCH and back to OFF, updating the icon and storing
        // the new ordinal so onResume can restore it.
        findViewById<ImageButton>(R.id.btn_flash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Identity comparison works here because Flash values are enum constants.
                if (findViewById<CameraView>(R.id.camera).flash === Flash.OFF) {
                    findViewById<CameraView>(R.id.camera).flash = Flash.ON
                    findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_on)

                    storageUtils.storeCameraFlashStatus(Flash.ON.ordinal)


                } else if (findViewById<CameraView>(R.id.camera).flash === Flash.ON) {
                    findViewById<CameraView>(R.id.camera).flash = Flash.AUTO
                    findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_auto)

                    storageUtils.storeCameraFlashStatus(Flash.AUTO.ordinal)

                }

                else if (findViewById<CameraView>(R.id.camera).flash === Flash.AUTO) {
                    findViewById<CameraView>(R.id.camera).flash = Flash.TORCH
                    findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_torch)

                    storageUtils.storeCameraFlashStatus(Flash.TORCH.ordinal)

                }


                else if (findViewById<CameraView>(R.id.camera).flash === Flash.TORCH) {
                    findViewById<CameraView>(R.id.camera).flash = Flash.OFF
                    findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_off)

                    storageUtils.storeCameraFlashStatus(Flash.OFF.ordinal)

                }



            }
        })



        findViewById<ImageButton>(R.id.btn_capture).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(applicationContext, getString(R.string.camera_creating_image_preview), Toast.LENGTH_LONG).show()
                // The result arrives later in onPictureTaken, so the toast covers the wait. Only a
                // picture, not a snapshot, takes the size chosen by setPictureSize.
                findViewById<CameraView>(R.id.camera).takePicture()
            }
        })

        // Toggles between FRONT and BACK; the facing at the moment of capture decides whether
        // onPictureTaken mirrors the picture.
        findViewById<ImageButton>(R.id.btn_switch_cameras).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {


                if (findViewById<CameraView>(R.id.camera).facing === Facing.FRONT) {

                    findViewById<CameraView>(R.id.camera).facing = Facing.BACK

                } else if (findViewById<CameraView>(R.id.camera).facing === Facing.BACK) {

                    findViewById<CameraView>(R.id.camera).facing = Facing.FRONT

                }
            }
        })

        // Read at the end of onCreate, before onResume first loads the frame image.
        if (intent.hasExtra(getString(R.string.key_camera_photo_frame_url))) {
            photoFrameUrl = intent.getStringExtra(getString(R.string.key_camera_photo_frame_url)) as String

        }




    }

    /**
     * Every call writes to the same app-private file DrareTraPhotos/DrareTraBitmap.jpg, so each
     * capture replaces the previous one. The returned absolute path is what PreviewActivity
     * receives.
     */
    fun createFileInternal(bmp: Bitmap?): String {
        // lateinit lets the finally block and the return use values that are assigned inside try.
        lateinit var outputStream: FileOutputStream
        lateinit var finalFile: File
        try {
            val externalDirectory = Environment.getExternalStorageDirectory()
            val directory = File(this.filesDir, "DrareTraPhotos")
            // mkdir creates only this one folder under filesDir and simply returns false when it
            // already exists.
            directory.mkdir()
            finalFile = File(directory, "DrareTraBitmap.jpg")
            try {
                // createNewFile leaves an existing file alone; the stream opened next truncates
                // it, so the old image is replaced.
                finalFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }


            outputStream = FileOutputStream(finalFile)

            // Quality 100 is the highest JPEG quality; with a null bitmap nothing is written and
            // the file is left empty.
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)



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



        // The path is returned whether or not the write succeeded, because errors are only
        // printed.
        return finalFile.absolutePath
    }




    override fun onResume() {
        super.onResume()
        // Pairs with removeCameraListener in onPause, so the listener is attached once for each
        // visible period.
        findViewById<CameraView>(R.id.camera).addCameraListener(cameraListener)


        // -1 means no flash mode has been stored yet, so the first run sets ON, shows the ON icon
        // and stores ON.
        if (storageUtils.cameraFlashStatus == -1) {
            findViewById<CameraView>(R.id.camera).flash = Flash.ON
            findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_on)
            storageUtils.storeCameraFlashStatus(Flash.ON.ordinal)
        } else {
            // Otherwise the stored ordinal is applied to the camera and to the button icon.
            setCameraFlashImageResource(storageUtils.cameraFlashStatus)
        }

        // The same drawable is shown while the frame URL loads and when loading fails.
        Glide.with(applicationContext).load(photoFrameUrl)
            .apply(RequestOptions().placeholder(R.drawable.atest).error(R.drawable.atest))
            .into(findViewById<ImageView>(R.id.imv_photo_bottom_frame))

        try {
            // Opening here and closing in onPause limits camera use to the foreground; a failure
            // to open is only logged.
            findViewById<CameraView>(R.id.camera).open()

        } catch (e: java.lang.Exception) {
            Log.e("CAMERA: ", e.message)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // destroy releases the CameraView for good, after onPause has already closed it.
        findViewById<CameraView>(R.id.camera).destroy()
    }

    override fun onPause() {
        super.onPause()

        findViewById<CameraView>(R.id.camera).removeCameraListener(cameraListener)
        findViewById<CameraView>(R.id.camera).close()
    }

    /**
     * Maps a stored ordinal back to a Flash mode and icon, then writes the same ordinal again; a
     * value that matches no branch leaves flash and icon unchanged.
     */
    private fun setCameraFlashImageResource(flash: Int) {
        if (flash == Flash.OFF.ordinal) {

            val cameraView = findViewById<CameraView>(R.id.camera)
            cameraView.setFlash(Flash.OFF)
            findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_off)

            storageUtils.storeCameraFlashStatus(Flash.OFF.ordinal)


        } else if (flash == Flash.ON.ordinal) {

            val cameraView = findViewById<CameraView>(R.id.camera)
            cameraView.setFlash(Flash.ON)
            findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_on)

            storageUtils.storeCameraFlashStatus(Flash.ON.ordinal)

        } else if (flash == Flash.AUTO.ordinal) {
            val cameraView = findViewById<CameraView>(R.id.camera)
            cameraView.setFlash(Flash.AUTO)
            findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_auto)

            storageUtils.storeCameraFlashStatus(Flash.AUTO.ordinal)

        } else if (flash == Flash.TORCH.ordinal) {
            val cameraView = findViewById<CameraView>(R.id.camera)
            cameraView.setFlash(Flash.TORCH)
            findViewById<ImageButton>(R.id.btn_flash).setImageResource(R.drawable.btn_flash_torch)

            storageUtils.storeCameraFlashStatus(Flash.TORCH.ordinal)

        }
    }


    /**
     * Decodes the JPEG, draws it through a matrix that scales x by -1 and re-encodes it at quality
     * 100. A null source throws at the !! before any decoding.
     */
    fun mirrorImage(source: ByteArray?): ByteArray {

        val imageBitmap = BitmapFactory.decodeByteArray(source, 0, source!!.size)
        val matrix =  Matrix()
        // preScale(-1, 1) flips left and right; createBitmap moves the result back into the source
        // bounds, so width and height stay the same.
        matrix.preScale(-1f, +1f)

        // Mirror the bitmap horizontally
        val mirroredBitmap = Bitmap.createBitmap(
            imageBitmap,
            0,
            0,
            imageBitmap.width,
            imageBitmap.height,
            matrix,
            true
        )

        // Encode the mirrored bitmap as JPEG

        val stream = ByteArrayOutputStream()
        mirroredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        return stream.toByteArray()
    }

    /**
     * Chooses a reader by API level, then turns the EXIF orientation code into degrees. Example:
     * ORIENTATION_ROTATE_180 gives 180; NORMAL, unreadable files and the flip or transpose codes
     * all give 0.
     */
    fun getImageAngle(uri: Uri, imagePath: String): Int {
        val orientation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the file Uri is read as a stream through the content resolver.
            getOrientation(uri)
        } else {
            getOrientationLegacy(imagePath)
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                90
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                180
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                270
            }
            else -> 0
        }
    }

    /**
     * Returns ORIENTATION_NORMAL when the stream can't be opened or parsed, because exif then
     * stays null.
     */
    fun getOrientation(uri: Uri): Int {
        var exif: ExifInterface? = null
        var input: InputStream? = null
        try {
            input = contentResolver.openInputStream(uri)
            exif = if (input != null) {
                ExifInterface(input)
            } else null
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // The stream is closed whether or not parsing succeeded.
                input?.close()
            } catch (e: IOException) {
                // ignore
            }
        }
        return getExifAttributeInt(exif)
    }

    // Method for Android < 24
    fun getOrientationLegacy(imagePath: String): Int {
        // The path-based constructor serves older API levels; an IOException leaves exif null.
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(imagePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return getExifAttributeInt(exif)
    }

    /**
     * A missing tag and a null exif both fall back to ORIENTATION_NORMAL, which getImageAngle
     * reports as 0.
     */
    fun getExifAttributeInt(exif: ExifInterface?): Int {
        return if (exif != null) {
            exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
        } else {
            ExifInterface.ORIENTATION_NORMAL
        }
    }

}
