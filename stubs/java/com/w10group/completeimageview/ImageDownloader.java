// Stand-in for CompleteImageView (com.w10group.completeimageview.ImageDownloader): gives the local file
// of an image url. Called off the main thread.
package com.w10group.completeimageview;

import android.app.Activity;

import java.io.File;

public interface ImageDownloader {
    File downLoad(String url, Activity activity);
}
