/*
 * Handles Umeng push messages. onMessage reads the JSON "body" extra into a UMessage and shows a
 * system notification only when the logged-in user's allow_push_notification setting is "Y". It
 * then reports the click to UTrack. Any exception along the way, whether from parsing, a null user
 * or building the notification, is caught and logged, and the remaining steps are skipped.
 */
package club.dorletia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import club.dorletia.app.utils.LogUtil;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * This is initialised to "" and never reassigned in this class, so the switch in onMessage
     * always takes its default branch.
     */
    private String messageType = "";

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            // A missing extra or malformed JSON makes parsing throw, which skips both the
            // notification and the click tracking.
            String message = intent.getStringExtra("body");
            UMessage uMessage = new UMessage(new JSONObject(message));

            LogUtil.print("umemg收到消息 " + message);
            Intent clickIntent = new Intent();
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If getUserInfo() is null, this throws. The catch below then
            // drops the message, and the click is not tracked. The setting must be exactly "Y",
            // case-sensitive.
            LogUtil.print("显示通知？ " + AppContext.getUserInfo().getAllow_push_notification().equals("Y"));

            if (AppContext.getUserInfo().getAllow_push_notification().equals("Y")) {
                switch (messageType) {
                    default:
                        showNotifications(context, uMessage, clickIntent);
                        break;
                }
            }
            // Runs whether or not a notification was shown, but only when no earlier step threw.
            UTrack.getInstance(getApplicationContext()).trackMsgClick(uMessage);
        } catch (Exception e) {
            // getMessage can return null, in which case only "null" is logged.
            LogUtil.print(e.getMessage());
        }
    }

    public void showNotifications(Context context, UMessage uMessage, Intent clickIntent) {
        // Because the id is fixed, each new push replaces the previous notification rather than
        // stacking, so at most one is visible.
        final int NOTIFY_ID = 102;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        {
            // On Android 8.0 and later, the notification is posted only if a channel with id
            // "Notifications" exists. setAutoCancel removes the notification when it is tapped,
            // and DEFAULT_ALL applies the default sound, vibration and lights.
            Notification mNotification = new NotificationCompat.Builder(this, "Notifications")
                    .setContentTitle(uMessage.title)
                    .setContentText(uMessage.text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            mNotificationManager.notify(NOTIFY_ID, mNotification);
        }
    }
}
