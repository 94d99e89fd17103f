/*
 * Loads a bitmap decoded from the app's packaged assets and writes a bitmap to a file as JPEG at
 * quality 90. Each method opens its own stream and closes it in a finally block. On failure it
 * prints the stack trace and returns null or false.
 */
package club.dorletia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读写
 */
public class BitmapUtils {

    /**
     * 读取 assets 里的图片，读不到时返回 null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Declared outside the try so the finally block can close it. It stays null when open()
        // throws, and the null check covers that case.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // decodeStream returns null for data it cannot decode, so a null result can mean a
            // missing asset or an unreadable image.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把图片以 JPEG 存到文件
     *
     * @return 成功为 true
     */
    public static boolean saveBitmapFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The boolean from compress is returned as is; 90 is on the 0–100 quality scale.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
