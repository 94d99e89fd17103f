// Stand-in for TakePhoto 4.x (com.jph.takephoto.app.TakePhotoImpl): starts Android's own gallery
// (ACTION_PICK / ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) and turns the answer into files.
// A picked image is copied into the output file (the ...WithCrop calls; nothing is cropped) or into
// a temp file. With compression enabled, images above the limits are scaled down and re-encoded as
// JPEG into a copy. A file output Uri is handed to the camera app through the FileProvider
// "<package>.fileprovider".
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1003, RC_GALLERY = 1005, RC_MULTIPLE = 1008;
    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    /** The request waiting for its result (0: none), its output file Uri and its image limit. */
    private int requestCode;
    private Uri outPutUri;
    private int limit;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        outPutUri = null;
        // Opens the system picker with EXTRA_ALLOW_MULTIPLE, whereas TakePhoto opens its own album
        // screen capped at limit. This intent carries no limit, so the user can pick more, and
        // onActivityResult keeps only the first limit items of the ClipData.
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), RC_MULTIPLE);
    }

    @Override
    public void onPickFromGallery() {
        onPickFromGalleryWithCrop(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                RC_GALLERY);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Uri target = outPutUri;
        if ("file".equals(outPutUri.getScheme())) {
            File file = new File(outPutUri.getPath());
            file.getParentFile().mkdirs();
            Context context = contextWrap.getActivity();
            try {
                target = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (RuntimeException e) { // no such FileProvider in the manifest
                listener.takeFail(new TResult(new ArrayList<TImage>()), e.toString());
                return;
            }
        }
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION), RC_CAPTURE);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        onPickFromCapture(outPutUri);
    }

    /** showCompressDialog is not used: compression runs before takeSuccess, without a dialog. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("takephoto.requestCode");
            outPutUri = savedInstanceState.getParcelable("takephoto.outPutUri");
            limit = savedInstanceState.getInt("takephoto.limit");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // compressConfig is not saved here, whereas TakePhoto stores it in the Bundle. After
        // recreation it stays null, so no compression runs until onEnableCompress is called again.
        outState.putInt("takephoto.requestCode", requestCode);
        outState.putParcelable("takephoto.outPutUri", outPutUri);
        outState.putInt("takephoto.limit", limit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 || requestCode != this.requestCode) {
            return;
        }
        this.requestCode = 0;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            if (requestCode == RC_CAPTURE) {
                File file = new File(outPutUri.getPath());
                if (file.length() == 0) {
                    throw new IOException("the camera wrote no photo");
                }
                images.add(new TImage(file.getPath()));
            } else if (requestCode == RC_GALLERY) {
                images.add(copy(data.getData(), outPutUri != null ? new File(outPutUri.getPath()) : tempFile(0)));
            } else {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && i < limit; i++) {
                        images.add(copy(clip.getItemAt(i).getUri(), tempFile(i)));
                    }
                } else if (data.getData() != null) {
                    images.add(copy(data.getData(), tempFile(0)));
                }
            }
            if (images.isEmpty()) {
                throw new IOException("no image picked");
            }
            if (compressConfig != null) {
                for (TImage image : images) {
                    compress(image);
                }
            }
        } catch (Exception e) {
            listener.takeFail(new TResult(images), e.toString());
            return;
        }
        listener.takeSuccess(new TResult(images));
    }

    private void start(Intent intent, int code) {
        requestCode = code;
        try {
            if (contextWrap.getFragment() != null) {
                contextWrap.getFragment().startActivityForResult(intent, code);
            } else {
                contextWrap.getActivity().startActivityForResult(intent, code);
            }
        } catch (RuntimeException e) {
            requestCode = 0;
            listener.takeFail(new TResult(new ArrayList<TImage>()), e.toString());
        }
    }

    private File tempFile(int index) {
        return new File(contextWrap.getActivity().getCacheDir(),
                "takephoto/" + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    private TImage copy(Uri from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = contextWrap.getActivity().getContentResolver().openInputStream(from);
        if (in == null) {
            throw new IOException("cannot read " + from);
        }
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return new TImage(to.getPath());
    }

    /** Scales the image down by powers of two to maxPixel, then lowers the JPEG quality to maxSize. */
    private void compress(TImage image) throws IOException {
        File source = new File(image.getOriginalPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int maxPixel = compressConfig.getMaxPixel();
        if (side <= 0 || (source.length() <= compressConfig.getMaxSize() && side <= maxPixel)) {
            return;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / options.inSampleSize > maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (bytes.size() > compressConfig.getMaxSize() && quality > 10);
        bitmap.recycle();
        File target = new File(contextWrap.getActivity().getCacheDir(), "takephoto/compress_" + source.getName());
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        image.setCompressPath(target.getPath());
    }
}
