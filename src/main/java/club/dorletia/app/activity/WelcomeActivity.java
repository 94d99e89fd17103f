/*
 * Splash screen that logs the app's signing key hash and checks seven runtime permissions for
 * camera, storage, phone state, location and audio. If all of them are already granted, it goes on
 * to the next screen. Otherwise it requests them, and the result callback routes the user whatever
 * was chosen, also calling AppContext.createFile and getLocation. Routing waits 3 s, then sends a
 * user with a nickname and a photo to the RongIM conversation list. Other users go to login, or to
 * the terms screen if the terms have not been agreed.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        printKeyHash(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // All seven permissions must be granted to skip the request; a single missing one asks for
        // the whole set again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)==
                PackageManager.PERMISSION_GRANTED) {
            goLogin();
        }else {
            // Request code 1; onRequestPermissionsResult below does not check the code.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.RECORD_AUDIO},1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any grant outcome, since grantResults is not read.
        AppContext.createFile();
        goLogin();
        getLocation();
    }

    private void goLogin(){
        // The 3000 ms delay keeps this screen visible; the task runs on the Timer's own thread and
        // closes this activity after it opens the next screen.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a user with both a nickname and a photo counts as set up; a null userInfo
                // or either field empty goes to login or terms instead.
                if(userInfo!=null&&!StringUtils.isEmpty(userInfo.getNickname())&&!StringUtils.isEmpty(userInfo.getPhoto())){
                    Map<String,Boolean> map=new HashMap<>();
                    // Lists private conversations, passing false as the flag for that type.
                    map.put(Conversation.ConversationType.PRIVATE.getName(),false);
                    RongIM.getInstance().startConversationList(WelcomeActivity.this,map);
                }else {
                    // agree_terms defaults to false, so a first run shows TermsActivity with
                    // terms_type 1 before login.
                    if(PreferenceUtils.getBoolean("agree_terms",false)){
                        openActivity(LoginActivity.class);
                    }else {
                        Bundle bundle=new Bundle();
                        bundle.putInt("terms_type",1);
                        openActivity(TermsActivity.class,bundle);
                    }
                }
                finish();
            }
        },3000);
    }

    /**
     * Logs, for each signing certificate, the Base64 of its "SHA" (SHA-1) digest. Base64.DEFAULT
     * appends a newline. It returns the last hash, or null if the lookup throws.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        // Stays null when the signatures array is empty.
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
              packageInfo = context.getPackageManager().getPackageInfo(packageName,
                      PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {

                // A new digest is made for each signature, so each hash covers only that
                // certificate's bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
                LogUtil.print(key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            // Any other failure is only logged, and the method still returns whatever key holds at
            // that point.
            Log.e("Exception", e.toString());
        }

        return key;
    }

    public interface UpdateListener{
        void finish();
    }
}
