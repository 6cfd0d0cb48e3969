// Stand-in for the CameraView library's com.otaliastudios.cameraview.CameraView: the camera device.
// There is no camera here; the current frame is the image file named by the system property
// FRAME_PROPERTY (navizoo.camera.frame) or, when it is unset or unreadable, a plain grey frame of
// the picture size that the size selector picks from SENSOR_SIZES. A picture taken with an opened
// camera encodes the frame as JPEG and hands it to the camera listeners on the main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.otaliastudios.cameraview.size.SizeSelector;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    public static final String FRAME_PROPERTY = "navizoo.camera.frame";

    static final List<Size> SENSOR_SIZES = Arrays.asList(
            new Size(640, 480), new Size(1280, 720), new Size(480, 480));

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Facing facing = Facing.BACK;

    private Flash flash = Flash.OFF;

    private SizeSelector pictureSizeSelector;

    private boolean opened;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    // There is no lens to focus, so gestures and the focus marker change nothing.
    public boolean mapGesture(Gesture gesture, GestureAction action) {
        return true;
    }

    public void setAutoFocusMarker(DefaultAutoFocusMarker marker) {
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSizeSelector = selector;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                currentFrame().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                PictureResult result = new PictureResult(jpeg.toByteArray());
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(result);
                }
            }
        });
    }

    private Bitmap currentFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null) {
            Size size = pictureSize();
            frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        return frame;
    }

    private Size pictureSize() {
        List<Size> chosen = pictureSizeSelector == null
                ? SENSOR_SIZES : pictureSizeSelector.select(SENSOR_SIZES);
        return chosen.isEmpty() ? SENSOR_SIZES.get(0) : chosen.get(0);
    }
}
