/*
 * Records audio to a new timestamped file for as long as the service lives, and shows a silent
 * notification with the elapsed time. onCreate starts the recorder and posts the first handler
 * tick. Each tick adds 100 ms to the shared AppContext.record_time counter and posts the next
 * tick. onDestroy stops the recorder, cancels notification 101 and sets stop, so the next tick
 * ends the loop.
 */
package club.dorletia.app.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.AudioRecoderUtils;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.StringUtils;

public class RecordService extends Service {

    AudioRecoderUtils recoderUtils;

    // Ticks every 100 ms: refreshes the notification and broadcasts the elapsed time once per second
    Handler handler = new Handler() {
        // The counter is increased before stop is checked, so the one tick that runs after
        // onDestroy still adds 100 ms. Both callbacks run on the main thread, so that tick always
        // sees stop as true.
        @Override
        public void handleMessage(Message msg) {
            // Elapsed time is counted in ticks, not read from the clock, so delays in the message
            // queue make it run slow. AskForHelpActivity sets it to 0 before it starts this
            // service.
            AppContext.record_time += 100;
            if (stop) {
                return;
            }
            // The next tick is posted before the notification work, so the 100 ms delay starts
            // counting from here.
            handler.sendEmptyMessageDelayed(1, 100);

            Intent intent = new Intent();
            // Integer division floors to whole seconds: at 2300 ms this shows 2. The notification
            // is rebuilt on every tick and replaces the last one because id 101 is reused.
            showNotifications(RecordService.this, getString(R.string.text_help), getString(R.string.text_recording) + StringUtils.postionToTime1(AppContext.record_time / 1000), null, intent);
            // The counter starts at 0 and only ever grows by 100, so it lands exactly on 1000,
            // 2000 and so on. A broadcast goes out on every tenth tick.
            if (AppContext.record_time % 1000 == 0) {
                intent = new Intent();
                intent.setAction("record_time");
                intent.putExtra("record_time", AppContext.record_time);
                intent.putExtra("fileName", fileName);
                sendBroadcast(intent);
            }
        }
    };
    String fileName;
    boolean stop = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recoderUtils = new AudioRecoderUtils();
        // The millisecond suffix gives each start of the service its own file name, so an earlier
        // recording is not overwritten.
        fileName = "record_for_help" + System.currentTimeMillis() + ".amr";
        recoderUtils.setFileName(fileName);
        LogUtil.print("fileName" + fileName);
        recoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(int db, long time) {

            }

            @Override
            public void onStop(String filePath) {

            }
        });
        recoderUtils.startRecord();
        handler.sendEmptyMessage(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        // stop is only read by the next queued tick, and that tick runs after this method returns,
        // so the notification is not posted again once it has been cancelled here.
        recoderUtils.stopRecord();
        mNotificationManager.cancel(101);
        stop = true;
        super.onDestroy();
    }

    NotificationManager mNotificationManager;
    Notification notification;

    /**
     * Builds and posts a new notification on every call. A null content or ticker is left off the
     * notification. Vibration is given as a one-element zero pattern and the sound is null, so the
     * ten updates a second stay quiet. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent and replaces its extras each time.
     */
    public void showNotifications(Context context, String title, String content, String ticker, Intent intent) {

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        if (content != null)
            builder.setContentText(content);

        if (ticker != null)
            builder.setTicker(ticker);
        builder.setVibrate(new long[]{0});
        builder.setSound(null);

        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(Color.parseColor("#41b5ea"))
                .setAutoCancel(true); // set auto cancel
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知栏的内容点击intent
        builder.setContentIntent(contentIntent);

        notification = builder.build();
        // Id 101 must match the id cancelled in onDestroy, or the notification would stay after
        // recording stops.
        mNotificationManager.notify(101, notification);
    }
}
