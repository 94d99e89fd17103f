/*
 * Holds app-wide state in static fields that are set up once, when the process starts. onCreate
 * first records the context and lays out the cache files, then registers the notification channel
 * on Android O and up, the RongIM listeners and the push service. The current user is one static
 * object mirrored as JSON in the preferences: getUserInfo loads it lazily, while saveUserInfo and
 * clearUserInfo keep memory and storage in step. createFile needs mContext to be set first, and
 * cleanFile empties the directories that createFile computed. The picker lists are filled in the
 * static initializer, when the class loads.
 */
package club.dorletia.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import club.dorletia.app.activity.ChatConflictActivity;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.MyExtensionModule;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.message.PushAgent;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 全局 Application：当前用户、位置、缓存文件、时间选择器的数据
 */
public class AppContext extends Application {

    /**
     * Preference key that saveUserInfo writes the user JSON under and getUserInfo reads it back
     * from.
     */
    private static final String KEY_USER_INFO = "user_info";

    /**
     * Assigned in onCreate; the static helpers and the IM callbacks below read it, so they depend
     * on onCreate having run.
     */
    public static Context mContext;

    /**
     * 当前登录用户，全应用共用一个对象；以 JSON 存在 prefs 里，重启后首次读取时载入
     */
    private static UserInfo userInfo;

    public static double lat;
    public static double lon;
    /**
     * 求救录音已录的毫秒数
     */
    public static int record_time = 0;
    public static String userid;
    /**
     * 正在进行的 APK 下载
     */
    public static HttpHandler<File> httphandler;
    public static String service_email = "service@dorletia.example";
    public static boolean showGift = true;
    public static int unreadNoticeNum = 0;

    /**
     * 时间选择器的条目：日期 "MM-dd" (从今天起 30 天)、小时 "00".."23"、分钟 "00".."59"
     */
    public static List<CharSequence> data = new ArrayList<>();
    public static List<CharSequence> hour = new ArrayList<>();
    public static List<CharSequence> sec = new ArrayList<>();

    /**
     * 缓存目录 (以分隔符结尾)：应用的外部文件目录，没有时用内部文件目录
     */
    public static String path;
    /**
     * Album and cover-photo subdirectories under path, each ending in the separator; createFile
     * creates both.
     */
    public static String path_album;
    public static String path_coverphoto;

    public static File mCropFile;//裁剪后的图片
    public static File mHeadFile;//头像
    public static File mCacheFile_bg;//封面
    /**
     * Four numbered image slots, file1.jpg to file4.jpg, in the cache directory.
     */
    public static File mFile1;
    public static File mFile2;
    public static File mFile3;
    public static File mFile4;
    public static File mMp4;//录制的视频

    static {
        // Zero-padded with Locale.US so the digits stay ASCII whatever the device locale: 0
        // becomes "00" and 9 becomes "09".
        for (int i = 0; i < 24; i++) {
            hour.add(String.format(Locale.US, "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            sec.add(String.format(Locale.US, "%02d", i));
        }
        // Dates start at today and advance one day per entry, so the 30 entries cover today and
        // the next 29 days. Calendar rolls over month ends, so 01-31 is followed by 02-01. The
        // list reflects the day the class was loaded, not the day the picker opens.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 30; i++) {
            data.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before createFile, which reaches the files directories through
        // mContext.
        mContext = this;
        createFile();

        // Channels exist only from API 26; older releases post notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Notifications",
                    getString(R.string.dlg_channel_notifications), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        RongIM.init(this);
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                // 同一账号在别的设备登录
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    // mContext is the Application, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // required to start an activity from it.
                    Intent intent = new Intent(mContext, ChatConflictActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        // 会话列表和聊天里对方的昵称和头像：先返回 null，向服务器要到后刷新融云的缓存
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public io.rong.imlib.model.UserInfo getUserInfo(final String userId) {
                // Asks the server for this member's nickname and photo, keyed by member_id.
                MyMultipartEntity entity = new MyMultipartEntity();
                entity.addPart("member_id", userId);
                new HttpUtil().send(AppConfig.URL_getMemberInfoForIm_android, entity, null, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 1 counts as success. Any other code, a JSON error or a
                            // failed request leaves RongIM's user cache untouched.
                            if (jsonObject.getInt("code") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getString throws when nickname is absent, which drops into the
                                // catch; photo is read with optString, so a missing photo does not
                                // stop the refresh.
                                RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(userId,
                                        data.getString("nickname"), Uri.parse(data.optString("photo"))));
                                // 消息页的会话列表随之显示新的名字与头像
                                sendBroadcast(new Intent("refresh_user_info"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                    }
                });
                // Returning null at once keeps this call from waiting on the network; the reply
                // arrives later through refreshUserInfoCache.
                return null;
            }
        }, true);
        // 会话扩展栏 ("+") 的插件
        RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());

        // Push messages are handed to MyPushIntentService.
        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * @return 当前用户，没有时为 null
     */
    public static UserInfo getUserInfo() {
        // Reads the stored JSON only while no user is in memory. An empty entry, or JSON that Gson
        // can't parse, leaves userInfo null, and the next call tries again.
        if (userInfo == null) {
            String json = PreferenceUtils.getString(KEY_USER_INFO);
            if (!StringUtils.isEmpty(json)) {
                try {
                    userInfo = new Gson().fromJson(json, UserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    /**
     * Replaces the in-memory user and writes it to the preferences in one step, so a later process
     * start reads back the same user.
     */
    public static void saveUserInfo(UserInfo user) {
        userInfo = user;
        PreferenceUtils.setString(KEY_USER_INFO, new Gson().toJson(user));
    }

    /**
     * Clears both copies; if the preference were left in place, the next getUserInfo would load
     * the old user again.
     */
    public static void clearUserInfo() {
        userInfo = null;
        PreferenceUtils.setString(KEY_USER_INFO, null);
    }

    /**
     * 建立缓存目录并指定各个缓存文件
     */
    public static void createFile() {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is the fallback.
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            root = mContext.getFilesDir();
        }
        // Each path ends in a separator so that file names can be appended directly, as in path +
        // "crop.jpg".
        path = root.getPath() + File.separator;
        path_album = path + "album" + File.separator;
        path_coverphoto = path + "coverphoto" + File.separator;
        // mkdirs creates any missing parents and leaves existing directories as they are.
        new File(path).mkdirs();
        new File(path_album).mkdirs();
        new File(path_coverphoto).mkdirs();

        // Only File objects are made here; the files themselves appear when something writes to
        // them.
        mCropFile = new File(path + "crop.jpg");
        mHeadFile = new File(path + "head.jpg");
        mCacheFile_bg = new File(path + "bg.jpg");
        mFile1 = new File(path + "file1.jpg");
        mFile2 = new File(path + "file2.jpg");
        mFile3 = new File(path + "file3.jpg");
        mFile4 = new File(path + "file4.jpg");
        mMp4 = new File(path + "video.mp4");
    }

    /**
     * 清除缓存：删除缓存目录、相册目录和封面目录里的文件 (子目录保留)
     */
    public static void cleanFile() {
        deleteFilesIn(path);
        deleteFilesIn(path_album);
        deleteFilesIn(path_coverphoto);
    }

    /**
     * A null dir (createFile not yet run) or a dir that listFiles can't read is skipped. Only
     * plain files are deleted, so the album and coverphoto subdirectories inside path survive the
     * first pass.
     */
    private static void deleteFilesIn(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
