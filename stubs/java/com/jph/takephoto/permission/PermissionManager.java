// Stand-in for TakePhoto 4.x (com.jph.takephoto.permission.PermissionManager): the permissions a
// TakePhoto call needs (CAMERA to take a photo; storage only before Android 10), requested from the
// user when missing.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final int REQUEST_CODE = 2000;

    public enum TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    /** GRANTED or NOT_NEED when the call may go on; else asks for the permissions and gives WAIT. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        if (!name.startsWith("onPick")) {
            return TPermissionType.NOT_NEED;
        }
        List<String> needed = new ArrayList<>();
        if (name.contains("Capture")) {
            needed.add(Manifest.permission.CAMERA);
        }
        // Storage is asked for only below Android 10 in this stub; TakePhoto asks for it on every
        // Android version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (needed.isEmpty()) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        String[] request = missing.toArray(new String[0]);
        if (contextWrap.getFragment() != null) {
            contextWrap.getFragment().requestPermissions(request, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
        }
        return TPermissionType.WAIT;
    }

    /** GRANTED or DENIED for the request made by checkPermission; WAIT for any other request. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.WAIT;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return grantResults.length > 0 ? TPermissionType.GRANTED : TPermissionType.DENIED;
    }

    /** Replays the held-back call once granted; reports takeFail when denied. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (TPermissionType.GRANTED.equals(type) && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (InvocationTargetException e) {
                listener.takeFail(new TResult(new ArrayList<TImage>()), e.getCause().toString());
            } catch (IllegalAccessException e) {
                listener.takeFail(new TResult(new ArrayList<TImage>()), e.toString());
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "permission denied");
        }
    }
}
