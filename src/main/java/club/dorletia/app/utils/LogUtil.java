/*
 * Writes any object to the debug log under one fixed tag, with null printed as "null".
 */
package club.dorletia.app.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final String TAG = "dorletia";

    public static void print(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
