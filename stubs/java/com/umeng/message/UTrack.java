// Stand-in for Umeng push (com.umeng.message.UTrack): message statistics. There is no push server
// here, so a click is only written to the log.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        Log.i("UTrack", "message clicked: " + message.msg_id);
    }
}
