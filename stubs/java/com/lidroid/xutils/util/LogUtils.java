// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils): logging tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void w(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String name = caller.getClassName();
        Log.w(name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName(), content);
    }
}
