/*
 * Wraps one shared MediaPlayer as a lazily created singleton that plays local files or http URLs.
 * Loading a source resets the player and prepares it asynchronously. onPrepared then sets
 * isonPrepared and starts playback only if isToPlay was set. While playing, a Handler reposts a
 * runnable every second to report position and duration to the listener. Pause, stop, completion
 * and release cancel it. startPlayVoice also switches an ImageView between a static icon and an
 * animation. release frees the player and clears the singleton, so the next getInstence builds a
 * fresh one.
 */
package club.dorletia.app.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import club.dorletia.app.R;

import java.io.File;

public class PlayUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    private static boolean sendBroadcast;


    private MediaPlayer mPlayer = null;
    private String mPlayingPath = null;
    /**
     * Tells onPrepared whether to start playback once preparation finishes.
     */
    private boolean isToPlay = false;

    private onPlayerListener mPlayerListener;

    public void setonPlayerListener(onPlayerListener mPlayerListener) {
        this.mPlayerListener = mPlayerListener;
    }

    private static PlayUtil instance;


    private PlayUtil() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    /**
     * Synchronized so concurrent first calls create only one player.
     */
    public synchronized static PlayUtil getInstence() {
        sendBroadcast = true;
        if (instance == null) {
            instance = new PlayUtil();
        }
        return instance;
    }

    public void setFilePath(String path) {
        // A local path that does not exist clears mPlayingPath and leaves the player's current
        // source untouched.
        if (!path.startsWith("http") && !new File(path).exists()) {
            mPlayingPath = null;
            return;
        }
        mPlayingPath = path;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            // Prepares without auto-start, so the caller must call start() after onPrepared.
            isToPlay = false;
            isonPrepared = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void start() {
        // Before preparation this does nothing, and the request is not queued.
        if (isonPrepared) {
            mPlayer.start();
            // A zero delay gives an immediate progress report, after which the runnable repeats
            // every 1000 ms.
            handler.postDelayed(updateThread, 0);
        }
    }


    private String fileUrl;
    ImageView img_voicePlaying;

    public void start(String fileUrl) {

        // Calling again with the same URL toggles it: it pauses if playing and resumes if
        // prepared. While still preparing it does nothing.
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else if (isonPrepared) {
                mPlayer.start();
            }

        } else {
            if (fileUrl != null) {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        this.fileUrl = fileUrl;
    }

    public void startPlayVoice(String fileUrl, ImageView img_voicePlaying) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if (this.img_voicePlaying != null) {
                    this.img_voicePlaying.setBackgroundResource(R.drawable.audio_1);
                }
            } else if (isonPrepared) {
                mPlayer.start();
                if (this.img_voicePlaying != null) {
                    this.img_voicePlaying.setBackgroundResource(R.drawable.anim_audio);
                    AnimationDrawable drawable = (AnimationDrawable) this.img_voicePlaying
                            .getBackground();
                    drawable.start();
                }
            }

        } else {
            if (fileUrl != null) {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;

                    // The new image animates while the clip loads, and the image from the previous
                    // call is reset to the static icon.
                    img_voicePlaying.setBackgroundResource(R.drawable.anim_audio);
                    AnimationDrawable drawable = (AnimationDrawable) img_voicePlaying
                            .getBackground();
                    drawable.start();

                    if (this.img_voicePlaying != null) {
                        this.img_voicePlaying.setBackgroundResource(R.drawable.audio_1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Remembered so later toggles, pause and completion update this image.
        this.img_voicePlaying = img_voicePlaying;
        this.fileUrl = fileUrl;
    }


    public void pause() {
        isToPlay = false;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            handler.removeCallbacks(updateThread);
        }
        if (img_voicePlaying != null) {
            img_voicePlaying.setBackgroundResource(R.drawable.anim_audio);
        }
    }

    public void stop() {
        isToPlay = false;
        // Pauses rather than stops, so the prepared source stays loaded and start() can resume it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        handler.removeCallbacks(updateThread);
    }

    public void release() {
        isToPlay = false;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        handler.removeCallbacks(updateThread);
        // The released player cannot be reused, so this object must not be used after this call.
        instance = null;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void seekTo(int po) {
        if (mPlayer != null && isonPrepared) {
            mPlayer.seekTo(po);
        }
    }

    public int getDuration() {
        // Returns 0 until prepared, and also for sources loaded through start(String) or
        // startPlayVoice, because only setFilePath sets mPlayingPath.
        if (mPlayingPath != null && isonPrepared) {
            return mPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // Buffering reports are dropped until preparation finishes.
        if (mPlayerListener != null && isonPrepared) {
            mPlayerListener.onBufferingUpdate(percent, mPlayer.getDuration());
        }
    }

    /**
     * Reset to false on every new source, and it gates start, seekTo, getDuration and buffering
     * reports.
     */
    private boolean isonPrepared = false;

    @Override
    public void onPrepared(MediaPlayer player) {
        isonPrepared = true;

        if (mPlayerListener != null) {
            mPlayerListener.onPlayerPrepared(mPlayer.getDuration());
        }

        // Auto-start happens only for sources loaded through start(String) or startPlayVoice.
        if (isToPlay) {
            start();
        }
    }


    @Override
    public void onCompletion(MediaPlayer player) {
        if (mPlayerListener != null) {
            mPlayerListener.onPlayerCompletion();
        }

        if (img_voicePlaying != null) {
            img_voicePlaying.setBackgroundResource(R.drawable.audio_1);
        }

        // Ends the per-second progress reports for the finished clip.
        handler.removeCallbacks(updateThread);
    }


    /**
     * Bound to the Looper of the thread that builds the singleton, so getInstence needs a Looper
     * thread such as the main thread.
     */
    Handler handler = new Handler();
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {

            if (mPlayerListener != null) {
                mPlayerListener.onPlayerPlaying(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }

            // Reposting itself forms the one-second loop until removeCallbacks cancels it.
            handler.postDelayed(updateThread, 1000);
        }
    };

    /**
     * Positions and durations are in milliseconds, as MediaPlayer reports them.
     */
    public interface onPlayerListener {
        void onPlayerPrepared(int duration);

        void onPlayerCompletion();

        void onPlayerPlaying(int currentPosition, int duration);

        void onBufferingUpdate(int percent, int duration);
    }
}
