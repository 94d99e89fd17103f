// Stand-in for mediacodec4mp4 (com.jiangdg.mediacodec4mp4.utils.CameraManager): the preview size.
package com.jiangdg.mediacodec4mp4.utils;

public class CameraManager {
    public static final int PREVIEW_WIDTH = 1280;
    public static final int PREVIEW_HEIGHT = 720;
}
