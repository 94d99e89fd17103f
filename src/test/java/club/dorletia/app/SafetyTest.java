package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.Service.RecordService;
import club.dorletia.app.activity.AskForHelpActivity;
import club.dorletia.app.activity.BlackListActivity;
import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.activity.SettingNoticeActivity;
import club.dorletia.app.activity.SettingSecurifyActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.view.SosDialog;
import club.dorletia.server.Member;

import com.umeng.message.PushAgent;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Emergency help, asking for help, the emergency contact, settings and push notifications. */
public class SafetyTest extends AppTestBase {

    private static void moveTo(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    @Test
    public void emergencyHelpFromTheRideMapSendsAnSosToMyContact() throws Exception {
        Member amy = profile("0944000001", "Amy");
        amy.authInfo.put("emergent_contact_phone", "+886900000009");
        Member bob = profile("0944000002", "Bob").set("gender", "M");
        verifiedCar(bob, "BOB-2");
        call(bob, "api_mission/postDriverMission", "car_id", "BOB-2", "launch_date", "20280105", "launchtime_hour",
                "09", "launchtime_sec", "00", "comment_text", "to Hsinchu", "place_from", "Taipei", "place_to", "Hsinchu",
                "location_from_lat", 25.04, "location_from_long", 121.51, "location_to_lat", 24.80,
                "location_to_long", 120.97);
        String m_id = String.valueOf(server.store.nextId("mission") - 1);
        call(amy, "api_activity/acceptMission", "mission_type", 2, "m_id", m_id, "mission_member", bob.id);
        call(bob, "api_activity/agreeMatch", "mission_type", "2", "m_id", m_id, "mission_member", amy.id);

        logIn(amy);
        RouteGoogleActivity map = Robolectric.buildActivity(RouteGoogleActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), RouteGoogleActivity.class).putExtra("m_id", m_id).putExtra("mission_type", 2))
                .setup().get();
        await(() -> map.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE);
        click(root(map), R.id.floatingActionButton);
        Activity help = startedActivity();
        assertTrue(texts(root(help)).toString().contains("BOB-2"));
        settle();
        moveTo(25.04, 121.51);
        await(() -> ((TextView) help.findViewById(R.id.tv_address)).getText().toString().contains("25.04000"));
        click(root(help), R.id.btn_any_security_concern);
        await(() -> dialog() instanceof SosDialog && dialog().isShowing());
        assertTrue(server.store.lastSms("+886900000009").startsWith("SOS from Amy"));
        assertTrue(server.store.lastSms("+886900000009").contains("25.04000"));
    }

    @Test
    public void askForHelpTrialRecordsThenSendsHelpToMyOwnPhone() throws Exception {
        Member amy = profile("0944000003", "Amy");
        logIn(amy);
        AppContext.record_time = 60000; // as an earlier recording left it; this one counts from 0
        AskForHelpActivity help = Robolectric.buildActivity(AskForHelpActivity.class,
                new Intent().putExtra("is_test", "Y")).setup().get();
        Intent recording = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), recording.getComponent().getClassName());
        Robolectric.buildService(RecordService.class, recording).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", ((TextView) help.findViewById(R.id.tv_record_time)).getText().toString());

        // nothing is sent before the trial's three pages are read
        click(root(help), R.id.ll_sendhelpsms);
        settle();
        assertNull(server.store.lastSms(amy.mobile()));
        click(root(help), R.id.tv_help4);
        click(root(help), R.id.tv_help5);
        click(root(help), R.id.tv_help6);
        // with no network, each request says that it failed
        network(false);
        for (int button : new int[]{R.id.ll_sendhelpsms, R.id.ll_sendhelploc}) {
            ShadowToast.reset();
            click(root(help), button);
            await(() -> toasted(help.getString(R.string.toast_network_fail)));
        }
        network(true);
        click(root(help), R.id.ll_sendhelpsms);
        await(() -> toasted(help.getString(R.string.text_sendhelpsms_ok)));
        assertEquals("[Trial] Amy (0944000003) asks for help", server.store.lastSms(amy.mobile()));
        amy.lat = 25.04;
        amy.lon = 121.51;
        click(root(help), R.id.ll_sendhelploc);
        await(() -> toasted(help.getString(R.string.text_sendhelploc_ok)));
        assertTrue(server.store.lastSms(amy.mobile()).contains("25.04000"));
        click(root(help), R.id.btn_i_am_save);
        assertTrue(help.isFinishing());
        assertEquals(RecordService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** Two contacts, 7 and 8, as the phone book hands them on by the picked uri or the contact id. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            String id = args != null ? args[0] : uri.getLastPathSegment();
            cursor.addRow(id.equals("7") ? new Object[]{"7", "Mom", "+886 912 345 678"} : new Object[]{"8", "Dad", "+886912700801"});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void emergencyContactIsSavedAndShownAgain() throws Exception {
        Member amy = profile("0944000004", "Amy");
        logIn(amy);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class, new Intent().putExtra("page", 0))
                .setup().get();
        click(root(edit), R.id.btn_tab_authen_base);
        click(root(edit), R.id.ll_authen_contact);
        Activity helper = startedActivity();
        // each pick shows that contact's own name and number
        for (String id : new String[]{"8", "7"}) {
            click(root(helper), R.id.btn_set_up_contacts);
            shadowOf(helper).receiveResult(shadowOf(helper).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
            assertEquals(id.equals("8") ? "Dad +886912700801" : "Mom +886912345678", texts(root(helper)).get(2));
        }
        click(root(helper), R.id.btn_fillin);
        await(helper::isFinishing);
        assertEquals("+886912345678", amy.authInfo.get("emergent_contact_phone"));

        click(root(edit), R.id.ll_authen_contact);
        assertEquals("Mom +886912345678", texts(root(startedActivity())).get(2));
        // security settings load the verification data, contact included, from the server
        amy.authInfo.put("emergent_contact_phone", "+886900000001");
        Robolectric.buildActivity(SettingSecurifyActivity.class).setup();
        await(() -> "+886900000001".equals(AppContext.getUserInfo().getAuthInfo().getEmergent_contact_phone()));
    }

    @Test
    public void settingsKeepNoticeSwitchesAndSignOut() throws Exception {
        Member amy = profile("0944000005", "Amy").set("allow_push_notification", "Y");
        MainActivity main = logIn(amy);
        Activity settings = fromMorePage(main, R.id.ll_set_up);
        click(root(settings), R.id.ll_setting_notice);
        Activity notices = startedActivity();
        assertEquals(SettingNoticeActivity.class, notices.getClass());
        settle();
        click(root(notices), R.id.ll_selection1);
        await(() -> "N".equals(amy.str("allow_push_notification")));
        // with no network the switch is set back and the user told
        network(false);
        click(root(notices), R.id.ll_selection1);
        await(() -> toasted(notices.getString(R.string.toast_network_fail)));
        assertEquals(R.drawable.ic_turn_off, shadowOf(((ImageView) notices.findViewById(R.id.iv_selection1))
                .getDrawable()).getCreatedFromResId());
        network(true);
        notices.finish();
        click(root(settings), R.id.ll_setting_blocklist);
        assertEquals(BlackListActivity.class, startedActivity().getClass());
        click(root(settings), R.id.ll_setting_help);
        assertEquals(GuideActivity.class, startedActivity().getClass());

        click(root(settings), R.id.btn_sign_out);
        clickText(root(dialog()), settings.getString(R.string.btn_yes));
        assertEquals(LoginActivity.class, startedActivity().getClass());
        assertNull(AppContext.getUserInfo());
    }

    @Test
    public void pushBecomesANotificationOnlyWhenAllowed() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (String allowed : new String[]{"N", "Y"}) {
            logIn(profile("094400001" + allowed.length() + (allowed.equals("Y") ? "1" : "0"), "Amy")
                    .set("allow_push_notification", allowed));
            Intent push = new Intent(RuntimeEnvironment.getApplication(),
                    PushAgent.getInstance(RuntimeEnvironment.getApplication()).getPushIntentServiceClass())
                    .putExtra("body", new JSONObject().put("body", new JSONObject().put("title", "Ride")
                            .put("text", "Your driver has arrived")).toString());
            Robolectric.buildIntentService(PushAgent.getInstance(RuntimeEnvironment.getApplication())
                    .getPushIntentServiceClass(), push).create().handleIntent();
            assertEquals(allowed.equals("Y") ? 1 : 0, shadowOf(notifications).size());
        }
        assertEquals("Your driver has arrived", shadowOf(shadowOf(notifications).getNotification(102))
                .getContentText().toString());
    }
}
