package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.activity.GGRouteSettingActivity;
import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.server.AccountApi;
import club.dorletia.server.Member;
import club.dorletia.server.Request;
import club.dorletia.server.StandInServer;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        network(true);
    }

    /** Takes the network down, so that requests fail as with no connection, or brings it up again. */
    protected static void network(boolean up) {
        System.setProperty("dorletia.server", up ? "http://127.0.0.1:" + server.getPort() : "http://127.0.0.1:1");
    }

    @Before
    public void resetApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS);
        // a device's app is signed: the screens log the signature's hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0a0b")};
        network(true);
        AppManager.getAppManager().finishAllActivity();
        PreferenceUtils.clearPreference();
        AppContext.clearUserInfo();
    }

    /** Lets answers still under way land while their member is signed in. */
    @After
    public void drain() throws Exception {
        settle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** An image file as a gallery would hand it on. */
    protected static File picture() throws Exception {
        File file = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Lets the main looper and the HTTP calls run for a while. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 700;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The next activity that the app started, if any, opened as the system would. */
    protected static Activity startedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            name = info.activityInfo.name;
        }
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits for the app to start an activity and opens it. */
    protected static Activity awaitStarted() throws Exception {
        final Activity[] started = new Activity[1];
        await(() -> (started[0] = startedActivity()) != null);
        return started[0];
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The more page's row, and the screen it opens. */
    protected static Activity fromMorePage(Activity main, int row) throws Exception {
        click(root(main), R.id.tab_more);
        click(root(main), row);
        return startedActivity();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** A member the stand-in server knows, as registration leaves it (in place of one with that number). */
    protected static Member member(String mobile, String pass) {
        server.store.members.values().removeIf(m -> mobile.equals(m.mobile()));
        return AccountApi.register(server.store, mobile, pass, "");
    }

    /** A member with a profile, as the first profile screen leaves it. */
    protected static Member profile(String mobile, String nickname) {
        return member(mobile, "pw").set("nickname", nickname).set("gender", "F")
                .set("photo", "http://127.0.0.1:" + server.getPort() + "/files/none.png");
    }

    /** Gives the member a car (category 1) with this plate, verified as the stand-in server does at once. */
    protected static void verifiedCar(Member driver, String plate) throws Exception {
        File photo = picture();
        call(driver, "api_member_account/uploadCarAuth", "car_type", "1", "car_id", plate, "car_brand", "Toyota",
                "car_color", "red", "driver_license_pic1", photo, "driver_license_pic2", photo,
                "car_license_pic1", photo, "car_license_pic2", photo);
    }

    /** Picks a place in the place picker that the route screen opens with the given button. */
    protected static void pickPlace(Activity route, int button, String name, double[] at) {
        click(root(route), button);
        ShadowActivity.IntentForResult picker = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION, picker.intent.getAction());
        shadowOf(route).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_PLACE_ID, at[0] + "," + at[1]).putExtra(PlacePicker.EXTRA_NAME, name)
                .putExtra(PlacePicker.EXTRA_LATITUDE, at[0]).putExtra(PlacePicker.EXTRA_LONGITUDE, at[1]));
    }

    /** Opens the route screen from a screen that sets a route (ll_map_bg) and picks the start and the end. */
    protected static GGRouteSettingActivity routeScreen(Activity caller, String fromName, double[] from,
                                                        String toName, double[] to) throws Exception {
        // a device with Play services answers the place picker's intent
        ComponentName picker = new ComponentName("com.google.android.gms", "PlacePickerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(PlacePicker.ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        click(root(caller), R.id.ll_map_bg);
        GGRouteSettingActivity route = (GGRouteSettingActivity) startedActivity();
        settle();
        pickPlace(route, R.id.fl_picker_start, fromName, from);
        pickPlace(route, R.id.fl_picker_end, toName, to);
        await(() -> texts(root(route)).stream().filter(t -> t.equals(fromName) || t.equals(toName)).count() == 2);
        return route;
    }

    /** Saves the route and hands its result back to the screen that asked for it, as the system does. */
    protected static void saveRoute(Activity caller, Activity route) {
        click(root(route), R.id.btn_save);
        assertTrue(route.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        shadowOf(caller).receiveResult(request.intent, shadowOf(route).getResultCode(), shadowOf(route).getResultIntent());
    }

    /** Logs in through the sign-in dialog and returns the main screen that opens. */
    protected static MainActivity logIn(Member me) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = open(LoginActivity.class);
        click(root(login), R.id.ibtn_phone_sign_in);
        View signIn = root(dialog());
        type(signIn, R.id.et_phone, me.mobile());
        type(signIn, R.id.et_password, me.pass());
        click(signIn, R.id.btn_sign_in);
        return (MainActivity) awaitStarted();
    }

    /** Sends a text as the member would from his phone (the IM connected as him). */
    protected static void say(Member from, Member to, String text) throws Exception {
        RongIMClient.connect(from.str("imtoken"), null);
        shadowOf(Looper.getMainLooper()).idle();
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id),
                TextMessage.obtain(text), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    /** Taps the row of a list that shows the text. */
    protected static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Answers yes in the latest confirmation. */
    /** Waits for the quota dialog with this message and answers yes. */
    protected static void answerYes(String message) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog()
                .isShowing() && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void yes() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over a view: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
    protected static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a cell of a list or grid. */
    protected static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible view that shows the given text. */
    protected static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Calls the stand-in server as the app does, signed in as the given member. */
    protected static String call(Member as, String route, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put("identity", "SYS").put("mobile", as.mobile()).put("pass", as.pass());
        MultipartEntity body = new MultipartEntity();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof File) {
                body.addPart((String) fields[i], new FileBody((File) fields[i + 1]));
            } else {
                json.put((String) fields[i], fields[i + 1]);
            }
        }
        body.addPart("json", new StringBody(Request.encrypt(json.toString())));
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.getPort() + "/index.php/" + route).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", body.getContentType());
        body.writeTo(connection.getOutputStream());
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast showed the text in this test (answers may arrive out of order). */
    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Texts of the visible TextViews under a view, as a person would read them. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
