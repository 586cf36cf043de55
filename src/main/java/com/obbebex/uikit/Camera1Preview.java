/*
 * Shows a live preview from android.hardware.Camera on a SurfaceView and captures JPEG photos.
 * initCamera opens the first camera facing the requested way and records its preview size.
 * openCamera marks the preview as wanted, and the preview starts only once a camera is open, the
 * surface exists and the preview is wanted, so whichever of openCamera or surfaceCreated completes
 * that set starts it. takePicture hands the saving to the handler made by startBackgroundThread
 * when one exists. stop, release and surfaceDestroyed stop the preview; release also frees the
 * camera.
 */
package com.obbebex.uikit;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.NotificationCenter;

import java.io.File;
import java.io.IOException;

/**
 * Preview over android.hardware.Camera on a SurfaceView. Without a camera it shows nothing.
 */
@SuppressWarnings("deprecation")
public class Camera1Preview extends CameraPreview implements SurfaceHolder.Callback {
    private Camera camera;
    private UIImagePickerControllerCameraDevice cameraDevice;
    /**
     * Defaults kept when no camera with the wanted facing is found or opening fails; otherwise
     * initCamera replaces them with the camera's preview size.
     */
    private int previewWidth = 640, previewHeight = 480;
    /**
     * surfaceReady follows the surface callbacks; previewWanted is set by openCamera and cleared
     * by stop.
     */
    private boolean surfaceReady, previewWanted;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    @Override
    protected View initAndroidWidget() {
        SurfaceView surfaceView = new SurfaceView(AndroidContext.activity());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void initCamera(UIImagePickerControllerCameraDevice cameraDevice) {
        this.cameraDevice = cameraDevice;
        // Front maps to a front-facing camera; any other value, null included, looks for a
        // back-facing one.
        int facing = cameraDevice == UIImagePickerControllerCameraDevice.Front
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                return;
            }
        }
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    public void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets saves already queued finish before the looper stops; the handler is
            // dropped so takePicture falls back to its own handler.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public void openCamera() {
        previewWanted = true;
        startPreview();
    }

    private void startPreview() {
        // All three conditions must hold; openCamera, surfaceCreated and refresh each call this,
        // and only the call that completes the set starts the preview.
        if (camera == null || !surfaceReady || !previewWanted) {
            return;
        }
        try {
            // The display is turned 90 degrees for portrait; the captured JPEG's rotation is set
            // only for the rear camera.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (cameraDevice == UIImagePickerControllerCameraDevice.Rear) {
                parameters.setRotation(90);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(((SurfaceView) widget).getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JPEG is written to files/images/camera.jpg on the background thread; the notification is
     * posted on the main thread.
     */
    @Override
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, Camera c) {
                // Without a background thread the save runs through a Handler bound to the thread
                // that delivers this callback.
                final Handler handler = backgroundHandler != null ? backgroundHandler : new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        File path = new File(AndroidContext.activity().getFilesDir(), "images");
                        path.mkdirs();
                        // Every photo is written to the same camera.jpg, replacing the previous
                        // one.
                        final File pictureFile = new File(path, "camera.jpg");
                        Data.bytes(bytes, bytes.length).writeToFile_atomically(pictureFile.getPath(), true);
                        // The notification is posted back on the UI thread, so observers receive
                        // it there rather than on the saving thread.
                        AndroidContext.activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.Default().post_name_object(UIImagePickerController.TAKE_PICTURE_SUCCESS,
                                        new NSString(pictureFile.getPath(), null));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        startPreview();
    }

    @Override
    public void stop() {
        // Clearing previewWanted keeps a later surfaceCreated or refresh from restarting the
        // preview until openCamera is called again.
        previewWanted = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; surfaceCreated restarts the preview if it is still wanted.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
