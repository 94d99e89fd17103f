/*
 * Reads device facts from the Android framework: locale text, a device identifier, the app version
 * name, network state and whether a package is installed. Several methods take their context from
 * AppContext rather than from a parameter.
 */
package club.dorletia.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import club.dorletia.app.AppContext;

import java.util.Locale;

/**
 * 设备信息
 */
public class TDevice {

    /**
     * 系统语言，小写，语言_地区，例如 "zh_tw"、"zh_cn"、"en_us"；没有地区时只有语言
     */
    public static String getSystemLang() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        return country.length() > 0 ? lang + "_" + country : lang;
    }

    /**
     * 设备标识：有电话权限且系统允许时为 IMEI，否则为 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = AppContext.getContext();
        String imei = null;
        // From Android 10 (Q) on, ordinary apps cannot read getDeviceId, so the IMEI path is
        // skipped there. It is also skipped when READ_PHONE_STATE is not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                // Any failure reading the IMEI is printed, and the code falls back to ANDROID_ID
                // below.
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getVersionName(Context context) {
        try {
            // This is null when the manifest sets no versionName; "" comes only from a failed
            // lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否连着网络
     */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connecting counts too, so this can be true before the network is usable.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // On Android 11 and later, a package hidden by package-visibility rules also throws
            // NameNotFoundException and reports false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
