// Stand-in for TakePhoto 4.x (com.jph.takephoto.app.TakePhoto): pick or take a photo through Android's
// own gallery and camera apps.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {
    /** Picks up to limit images from the gallery; each is copied to a temp file. */
    void onPickMultiple(int limit);

    /** Picks one image from the gallery into a temp file. */
    void onPickFromGallery();

    /** Picks one image from the gallery into outPutUri (a file Uri); no cropping is done. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Takes a photo with the camera app into outPutUri (a file Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** As onPickFromCapture; no cropping is done. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
