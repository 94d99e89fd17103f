// Stand-in for mediacodec4mp4 (com.jiangdg.mediacodec4mp4.model.H264EncodeConsumer): only the
// quality and frame-rate choices the app uses.
package com.jiangdg.mediacodec4mp4.model;

public class H264EncodeConsumer {
    public enum Quality {
        LOW(1);

        /** bits per second for each pixel per frame */
        public final int factor;

        Quality(int factor) {
            this.factor = factor;
        }
    }

    public enum FrameRate {
        _20fps(20);

        public final int fps;

        FrameRate(int fps) {
            this.fps = fps;
        }
    }
}
