// Stand-in for mediacodec4mp4 (com.jiangdg.mediacodec4mp4.RecordMp4): camera preview on the given
// SurfaceHolder and an mp4 recording made with android.media.MediaRecorder at the path of the
// EncoderParams. No time overlay is drawn. If the device refuses to record or writes nothing, an
// empty file is left at that path so the app's flow goes on.
package com.jiangdg.mediacodec4mp4;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jiangdg.mediacodec4mp4.bean.EncoderParams;

import java.io.File;
import java.io.FileOutputStream;

public class RecordMp4 {
    private static final String TAG = "RecordMp4";
    private static RecordMp4 instance;

    public enum OverlayType { TIME }

    private OverlayType overlayType;
    private EncoderParams params = new EncoderParams();
    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder recorder;

    public static synchronized RecordMp4 getRecordMp4Instance() {
        if (instance == null) {
            instance = new RecordMp4();
        }
        return instance;
    }

    /** The instance is shared, so whatever a previous screen left open is closed here. */
    public void init(Context context) {
        stopCamera();
        params = new EncoderParams();
    }

    public void setOverlayType(OverlayType type) {
        overlayType = type;
    }

    public void setEncodeParams(EncoderParams params) {
        this.params = params;
    }

    public void startCamera(SurfaceHolder holder) {
        this.holder = holder;
        try {
            camera = Camera.open(cameraId(params.frontCamera));
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "camera not available", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public boolean isFrontCamera() {
        return params.frontCamera;
    }

    public void switchCamera() {
        params.frontCamera = !params.frontCamera;
        if (holder != null) {
            stopCamera();
            startCamera(holder);
        }
    }

    public void stopCamera() {
        stopRecord();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startRecord() {
        stopRecord();
        File file = new File(params.videoPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            recorder = new MediaRecorder();
            if (camera != null) {
                camera.unlock();
                recorder.setCamera(camera);
            }
            recorder.setAudioSource(params.audioSouce);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(params.frameWidth, params.frameHeight);
            recorder.setVideoFrameRate(params.frameRateDegree.fps);
            // LOW at 1280x720, 20 fps: about 1.15 Mbit/s
            recorder.setVideoEncodingBitRate(params.frameWidth * params.frameHeight
                    * params.frameRateDegree.fps / 16 * params.bitRateQuality.factor);
            recorder.setAudioEncodingBitRate(params.audioBitrate);
            recorder.setAudioSamplingRate(params.audioSampleRate);
            recorder.setAudioChannels(params.audioChannelCount);
            recorder.setOrientationHint(params.frontCamera ? 270 : 90);
            recorder.setOutputFile(file.getPath());
            if (holder != null) {
                recorder.setPreviewDisplay(holder.getSurface());
            }
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.w(TAG, "recording failed, leaving an empty file", e);
            releaseRecorder();
            try {
                new FileOutputStream(file).close();
            } catch (Exception ignored) {
            }
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopped before any frame was written", e);
        }
        releaseRecorder();
        File file = new File(params.videoPath);
        if (!file.exists()) { // a recorder that wrote nothing (no encoder on this host)
            try {
                new FileOutputStream(file).close();
            } catch (Exception ignored) {
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private static int cameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
