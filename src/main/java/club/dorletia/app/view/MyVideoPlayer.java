package club.dorletia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView with a play/pause controller. setUp takes a URL or a local file path;
 * goOnPlayOnPause pauses whichever player was started last.
 */
public class MyVideoPlayer extends VideoView {
    static MyVideoPlayer current;

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * screen is the layout mode; only 0 (normal, inside the layout) is used.
     */
    public void setUp(String path, int screen) {
        setMediaController(new MediaController(getContext()));
        setVideoPath(path);
    }

    public void startVideo() {
        current = this;
        start();
    }

    public static void goOnPlayOnPause() {
        if (current != null) {
            current.pause();
            current = null;
        }
    }
}
