/*
 * Runs one still capture through camera2. takePicture makes a one-image JPEG ImageReader at
 * 1280x960 and opens a camera. onCameraOpened then builds a session on the reader's surface and
 * sends a single still-capture request. The reader's listener copies the JPEG into file, and the
 * save and each error path end in finishCamera, which returns file's path and command to the
 * activity. setValue has to come before takePicture, because file is read in the capture log, the
 * save and the result. Camera2Fragment reuses openBackCamera and finishCamera and replaces
 * onCameraOpened.
 */
package jp.co.calrarel.sateraitoiotapplication.cameara;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * 写真撮影（camera2）
 * takePicture opens the first back-facing camera, captures one JPEG still into the file, then ends
 * the activity with the file's path and the command in its result.
 */
public class Camera2BasicFragment extends Fragment {
    private static final String TAG = Camera2BasicFragment.class.getSimpleName();
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 960;

    /**
     * Protected so Camera2Fragment works on the same file, command, camera and handler.
     */
    protected File file;
    protected String command;
    protected Handler backgroundHandler;
    protected CameraDevice cameraDevice;
    private HandlerThread backgroundThread;
    private ImageReader imageReader;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    public void setValue(File file, String command) {
        this.file = file;
        this.command = command;
    }

    public void takePicture() {
        // With maxImages 1 the reader holds a single image at a time, which saveImage closes after
        // copying.
        imageReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.JPEG, 1);
        openBackCamera();
    }

    /**
     * Opens the first back-facing camera, or the first camera when none faces back, on a thread of
     * its own; onCameraOpened follows there.
     */
    protected void openBackCamera() {
        // The camera, session and reader callbacks registered below all use this handler, so they
        // run in turn on this thread.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // Falls back to the first id. If the only camera is a front one, its id is used; with
            // no cameras id stays null, and the throw below lands in the same catch as an access
            // failure.
            String id = ids.length > 0 ? ids[0] : null;
            for (String candidate : ids) {
                // LENS_FACING can be absent from a camera's characteristics, so null is checked
                // before unboxing.
                Integer facing = manager.getCameraCharacteristics(candidate).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    id = candidate;
                    break;
                }
            }
            if (id == null) {
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "no camera");
            }
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    onCameraOpened();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect only closes the device; unlike onError, it does not call
                    // finishCamera, so the activity is not ended here.
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error:" + error);
                    camera.close();
                    finishCamera();
                }
            }, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // openCamera throws SecurityException when the camera permission is missing; like an
            // access failure, it ends the activity through finishCamera.
            Log.e(TAG, "openCamera:" + e.getMessage());
            finishCamera();
        }
    }

    protected void onCameraOpened() {
        // The listener is registered before the session exists, so it is in place before any frame
        // can reach the reader.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                saveImage(reader.acquireNextImage());
            }
        }, backgroundHandler);
        try {
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                                builder.addTarget(imageReader.getSurface());
                                // No capture callback is given; the only sign of a finished
                                // capture is the reader's listener calling saveImage.
                                session.capture(builder.build(), null, backgroundHandler);
                                Log.d(TAG, "capture:" + file.getPath());
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "capture:" + e.getMessage());
                                finishCamera();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            finishCamera();
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createCaptureSession:" + e.getMessage());
            finishCamera();
        }
    }

    private void saveImage(Image image) {
        // A JPEG Image has one plane. Its bytes are copied out before close, since the buffer
        // belongs to the image and is invalid after it.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();
        // A failed write is only logged, and finishCamera still reports the path.
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "save:" + e.getMessage());
        }
        finishCamera();
    }

    /**
     * Closes the camera and ends the activity with the file's path and the command.
     */
    protected void finishCamera() {
        // Each resource is nulled after closing so a second call closes nothing twice.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // The result carries the extras "file" and "command"; file must be set here, as
            // getPath is called on it.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("file", file.getPath()).putExtra("command", command));
            activity.finish();
        }
        if (backgroundThread != null) {
            // quitSafely lets messages already queued on the background thread run before its
            // looper stops.
            backgroundThread.quitSafely();
        }
    }
}
