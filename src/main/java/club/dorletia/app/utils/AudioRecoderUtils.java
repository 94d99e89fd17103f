package club.dorletia.app.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import club.dorletia.app.AppContext;

import java.io.File;

/**
 * Records AMR audio from the microphone into AppContext.path + "record/<fileName>", where the
 * help chat uploads it from (the FileProvider paths must cover it). While recording, onUpdate
 * reports every 100 ms the loudness in decibels (0 to about 90) and the elapsed milliseconds;
 * stopRecord ends it and onStop gets the file path.
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(int db, long time);

        void onStop(String filePath);
    }

    private String fileName = "record.amr";
    private String recordingPath;
    private String filePath;
    private MediaRecorder mediaRecorder;
    private long startTime;
    private OnAudioStatusUpdateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            int amplitude = mediaRecorder.getMaxAmplitude();
            int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (listener != null) {
                listener.onUpdate(db, System.currentTimeMillis() - startTime);
            }
            handler.postDelayed(this, 100);
        }
    };

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    /** Path of the last finished recording, null before one was made. */
    public String getFilePath() {
        return filePath;
    }

    public void startRecord() {
        if (mediaRecorder != null) {
            return;
        }
        File dir = new File(AppContext.path, "record");
        dir.mkdirs();
        recordingPath = new File(dir, fileName).getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordingPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTime = System.currentTimeMillis();
            handler.post(updater);
        } catch (Exception e) {
            // e.g. no microphone permission
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        handler.removeCallbacks(updater);
        try {
            mediaRecorder.stop();
            filePath = recordingPath;
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded; the file is unusable.
            new File(recordingPath).delete();
            filePath = null;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (filePath != null && listener != null) {
            listener.onStop(filePath);
        }
    }
}
