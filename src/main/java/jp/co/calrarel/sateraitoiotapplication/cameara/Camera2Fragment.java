/*
 * Turns the photo fragment into a video recorder. startRecordingVideo opens the camera through the
 * inherited openBackCamera. The overriding onCameraOpened prepares a MediaRecorder that writes
 * MPEG-4 with H.264 video at 1280x720, 30 fps and 10000000 bit/s plus AAC microphone audio into
 * file. It then drives the recorder's surface with a repeating record request. The recording and
 * stopRequested flags, guarded by the fragment's lock, settle a stop call that races the camera
 * thread's start.
 */
package jp.co.calrarel.sateraitoiotapplication.cameara;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;

/**
 * 動画撮影（camera2）
 * startRecordingVideo records from the first back-facing camera into the file through a
 * MediaRecorder; stopRecordingVideo stops it and ends the activity with the file's path and the
 * command in its result. A stop that comes before the recording has started takes effect as soon as
 * it starts.
 */
public class Camera2Fragment extends Camera2BasicFragment {
    private static final String TAG = Camera2Fragment.class.getSimpleName();

    private CameraCaptureSession captureSession;
    private MediaRecorder mediaRecorder;
    /**
     * Read and written only inside blocks synchronized on this fragment.
     */
    private boolean recording = false;
    private boolean stopRequested = false;

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    public void startRecordingVideo() {
        openBackCamera();
    }

    @Override
    protected void onCameraOpened() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // With a SURFACE video source, frames come from the camera session through
            // mediaRecorder.getSurface().
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // Sources must be set before the output format, and the format before the file, size
            // and encoders; MediaRecorder throws IllegalStateException otherwise.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(1280, 720);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // getSurface is only valid after prepare, so prepare comes before the session that
            // uses the surface.
            mediaRecorder.prepare();
            cameraDevice.createCaptureSession(Collections.singletonList(mediaRecorder.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            captureSession = session;
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                                builder.addTarget(mediaRecorder.getSurface());
                                // The repeating request keeps frames flowing to the recorder's
                                // surface until the session closes; the recorder starts once the
                                // request is queued.
                                session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                                mediaRecorder.start();
                                Log.d(TAG, "recording:" + file.getPath());
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "record:" + e.getMessage());
                                finishCamera();
                                return;
                            }
                            // A stop that arrived earlier left stopRequested true. Once recording
                            // is set, it is carried out below at once; otherwise the method
                            // returns and a later stop does the work.
                            synchronized (Camera2Fragment.this) {
                                recording = true;
                                if (!stopRequested) {
                                    return;
                                }
                            }
                            // Called after the lock is released; stopRecordingVideo takes the lock
                            // itself and now finds recording true.
                            stopRecordingVideo();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            finishCamera();
                        }
                    }, backgroundHandler);
        } catch (IOException | CameraAccessException e) {
            Log.e(TAG, "startSession:" + e.getMessage());
            finishCamera();
        }
    }

    public void stopRecordingVideo() {
        synchronized (this) {
            // Before the recording has started, a stop only sets stopRequested. After a real stop,
            // recording is false again, so a second call just sets the flag and returns.
            if (!recording) {
                stopRequested = true;
                return;
            }
            recording = false;
        }
        // Closing the session first ends the repeating request before the recorder is stopped and
        // released.
        captureSession.close();
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        finishCamera();
    }
}
