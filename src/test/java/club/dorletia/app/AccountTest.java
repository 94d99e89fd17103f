/*
 * Robolectric tests that drive the login screen's dialogs by view id to register, log in and reset
 * a password. They also check that location fixes from two screens reach the server and that the
 * update check offers only a newer version. Each test checks its outcome in server.store, in the
 * app's user info or in the next started activity. All of them rely on AppTestBase's open, click,
 * type, dialog and await, which keep the main looper running while HTTP answers arrive.
 */
package club.dorletia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.activity.CheckUpdateActivity;
import club.dorletia.app.activity.EmergencyHelpActivity;
import club.dorletia.app.activity.FirstLoginActivity;
import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.server.Member;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Register, log in and reset the password from the login screen, against the stand-in server. */
public class AccountTest extends AppTestBase {

    /**
     * The phone button opens a dialog; this returns the decor view of the latest dialog.
     */
    private View signInDialog(LoginActivity login) {
        click(root(login), R.id.ibtn_phone_sign_in);
        return root(dialog());
    }

    /**
     * Waits until the server has recorded an SMS for this number and returns its code, so the test
     * never needs to know how codes are made.
     */
    private String sendCode(View dialog, String phone) throws Exception {
        type(dialog, R.id.et_phone, phone);
        click(dialog, R.id.btn_send_msg);
        await(() -> server.store.lastSms(phone) != null);
        return server.store.lastSms(phone);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(signInDialog(login), R.id.btn_register);
        View register = root(dialog());
        String code = sendCode(register, "0911000002");
        // The test picks a code that is sure to differ from the real one: 222222 if the real code
        // is 111111, and 111111 otherwise.
        type(register, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
        type(register, R.id.et_password, "pw1");
        type(register, R.id.et_password_again, "pw1");
        click(register, R.id.btn_register);
        await(() -> toasted("Wrong verification code"));

        // The register dialog stays open after the failed attempt, so the same fields are filled
        // in again.
        type(register, R.id.et_verification_code, code);
        click(register, R.id.btn_register);
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
        assertEquals("pw1", server.store.memberByMobile("0911000002").pass());
        assertEquals("0911000002", AppContext.getUserInfo().getMobile());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        member("0911000001", "secret");
        // Setting this before the screen opens makes the terms icon start unticked; the click on
        // iv_terms ticks it before signing in.
        PreferenceUtils.setBoolean("agree", false); // the terms unticked on an earlier launch
        LoginActivity login = open(LoginActivity.class);
        assertEquals(R.drawable.ic_no_filter_selection, shadowOf(((ImageView) login.findViewById(R.id.iv_terms))
                .getDrawable()).getCreatedFromResId());
        click(root(login), R.id.iv_terms);
        View signIn = signInDialog(login);
        type(signIn, R.id.et_phone, "0911000001");
        type(signIn, R.id.et_password, "wrong");
        click(signIn, R.id.btn_sign_in);
        await(() -> toasted("Wrong password"));

        // Only the password is typed in this dialog; the test relies on the phone number still
        // being there from the first attempt.
        signIn = signInDialog(login);
        type(signIn, R.id.et_password, "secret");
        click(signIn, R.id.btn_sign_in);
        // no photo or nickname yet: the first profile comes next
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        member("0911000003", "old");
        LoginActivity login = open(LoginActivity.class);
        click(signInDialog(login), R.id.btn_forgot_password);
        View reset = root(dialog());
        String code = sendCode(reset, "0911000003");
        type(reset, R.id.et_verification_code, code);
        type(reset, R.id.et_password, "new");
        // The second password differs from the first, so the mismatch toast is expected and the
        // reset must not go through yet.
        type(reset, R.id.et_password_again, "nwe");
        click(reset, R.id.btn_sign_in);
        await(() -> toasted(login.getString(R.string.text_password_equals)));
        // the same code again, once the typing mistake is mended
        type(reset, R.id.et_password_again, "new");
        click(reset, R.id.btn_sign_in);
        // the sign-in dialog comes back
        await(() -> root(dialog()).findViewById(R.id.btn_forgot_password) != null && dialog().isShowing());
        assertEquals("new", server.store.memberByMobile("0911000003").pass());

        View signIn = root(dialog());
        type(signIn, R.id.et_phone, "0911000003");
        type(signIn, R.id.et_password, "new");
        click(signIn, R.id.btn_sign_in);
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
    }

    @Test
    public void locationMovesReachTheServer() throws Exception {
        // The same check runs on two screens. EmergencyHelpActivity needs an ActivityInfo under
        // the "data" extra.
        movesAlongOneAxisReachTheServer(CheckUpdateActivity.class, new Intent());
    }

    @Test
    public void emergencyScreenPostsLocationMoves() throws Exception {
        movesAlongOneAxisReachTheServer(EmergencyHelpActivity.class, new Intent().putExtra("data", new ActivityInfo()));
    }

    private void movesAlongOneAxisReachTheServer(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Zeroing the app-wide position makes the first simulated fix a change.
        AppContext.lat = AppContext.lon = 0;
        // The number depends on the member count, e.g. 3 members give "0911000013", so repeated
        // runs use different numbers.
        Member member = member("09110000" + (10 + server.store.members.size()), "pw");
        // Stored credentials plus an empty UserInfo make the screen act as signed in.
        PreferenceUtils.setString("mobile", member.mobile());
        PreferenceUtils.setString("pass", "pw");
        AppContext.saveUserInfo(new UserInfo());
        Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        settle();
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        locations.simulateLocation(here);
        // Waits for the server's copy of the member to carry the first fix.
        await(() -> member.lat == 25.03 && member.lon == 121.56);
        // a move along one axis only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Copying the first fix leaves its latitude and time stamps. The fresh time and
        // elapsed-realtime values mark this fix as later than the first.
        Location east = new Location(here);
        east.setLongitude(121.60);
        east.setTime(System.currentTimeMillis());
        east.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(east);
        await(() -> member.lon == 121.60);
    }

    @Test
    public void updateCheckOffersNewerVersionOnly() throws Exception {
        CheckUpdateActivity screen = open(CheckUpdateActivity.class);
        String offer = screen.getString(R.string.dialog_update);
        // The test expects 1.0 not to be offered and 1.1 to be.
        server.store.latestVersion = "1.0";
        click(root(screen), R.id.btn_check_updates);
        settle();
        assertNotEquals(offer, alertMessage());

        server.store.latestVersion = "1.1";
        click(root(screen), R.id.btn_check_updates);
        await(() -> offer.equals(alertMessage()));
        // accepting downloads the package and hands it to the installer
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer must get exactly the bytes the server holds for apk/sample.apk.
        assertArrayEquals(server.store.files.get("apk/sample.apk"),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /**
     * Reads the message text of the latest alert dialog.
     */
    private static String alertMessage() {
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
