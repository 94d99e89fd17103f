/*
 * Tests of the main screen after login: each of its four tabs shows what was stored through the
 * server, the screen stops asking for locations once it is destroyed, and the more page and hall
 * buttons open their screens. `post` sends a fixed ride with any extra fields added after it. The
 * screen checks wait with `await` because the lists fill asynchronously.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import club.dorletia.app.activity.CarAuthenActivity;
import club.dorletia.app.activity.DriverFilterActivity;
import club.dorletia.app.activity.IDcardActivity;
import club.dorletia.app.activity.MyFootPrintActivity;
import club.dorletia.app.activity.MyNumberActivity;
import club.dorletia.app.activity.MyRouteActivity;
import club.dorletia.app.activity.MyWalletActivity;
import club.dorletia.app.activity.QA_Activity;
import club.dorletia.app.activity.SettingActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.activity.VideoActivity;
import club.dorletia.app.activity.WhoSeeMeActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.PassengerFilterActivity;
import club.dorletia.app.activity.PostTaskDriverActivity;
import club.dorletia.app.activity.PostTaskPassengerActivity;
import club.dorletia.server.Member;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** The main screen and its four tabs, after logging in. */
public class MainScreenTest extends AppTestBase {

    private static void post(Member as, String route, String comment, Object... more) throws Exception {
        // The fixed fields are 10 name/value pairs, 20 elements in all; the extra arguments are
        // added after them, so a `car_id` pair gives 22.
        Object[] ride = {"launch_date", "20271231", "launchtime_hour", "08", "launchtime_sec", "30",
                "place_from", "Taipei", "place_to", "Taichung", "location_from_lat", 25.04, "location_from_long", 121.51,
                "location_to_lat", 24.14, "location_to_long", 120.68, "comment_text", comment};
        Object[] fields = new Object[ride.length + more.length];
        System.arraycopy(ride, 0, fields, 0, ride.length);
        System.arraycopy(more, 0, fields, ride.length, more.length);
        // A post must return code 1.
        assertEquals(1, new org.json.JSONObject(call(as, route, fields)).getInt("code"));
    }

    @Test
    public void fourTabsShowWhatTheServerStored() throws Exception {
        Member me = profile("0922000001", "Amy");
        Member bob = profile("0922000002", "Bob");
        verifiedCar(bob, "ABC-123");
        post(bob, "api_mission/postDriverMission", "Driving to Taichung", "car_id", "ABC-123");
        post(bob, "api_mission/postPassengerMission", "Bob needs a ride");
        // Amy's own request is what her mission tab shows.
        post(me, "api_mission/postPassengerMission", "Amy needs a ride");
        say(bob, me, "See you at eight");

        MainActivity main = logIn(me);
        await(() -> texts(root(main)).contains("Driving to Taichung"));
        click(root(main), R.id.text_hall_passenger);
        await(() -> texts(root(main)).contains("Bob needs a ride"));
        click(root(main), R.id.tab_mission);
        await(() -> texts(root(main)).contains("Amy needs a ride"));
        click(root(main), R.id.tab_message);
        await(() -> texts(root(main)).contains("See you at eight"));
        click(root(main), R.id.tab_more);
        await(() -> texts(root(main)).contains("Amy"));
    }

    @Test
    public void aClosedMainScreenAsksForNoMoreLocations() throws Exception {
        logIn(profile("0922000004", "Dora"));
        settle();
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The count is taken after the first login, whose main screen still holds its listeners,
        // so the check below is relative to that count.
        int before = locations.getLocationUpdateListeners().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(locations.getLocationUpdateListeners().size() > before);
        // After pause, stop and destroy, the count returns exactly to its earlier value, so the
        // second screen has removed every listener it added.
        main.pause().stop().destroy();
        assertEquals(before, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void morePageAndHallScreensOpen() throws Exception {
        MainActivity main = logIn(profile("0922000003", "Cleo"));
        click(root(main), R.id.tab_more);
        // `entries` and `screens` are matched by index, so a new entry needs its screen at the
        // same place in both arrays.
        int[] entries = {R.id.btn_my_wallet, R.id.ll_authen_car, R.id.ll_authen_identify, R.id.ll_authen_video,
                R.id.ll_edit_userinfo, R.id.ll_footprint, R.id.ll_more_customer_service, R.id.ll_my_number,
                R.id.ll_myroute, R.id.ll_set_up, R.id.ll_visiting};
        Class<?>[] screens = {MyWalletActivity.class, CarAuthenActivity.class, IDcardActivity.class,
                VideoActivity.class, UserInfoActivity.class, MyFootPrintActivity.class, QA_Activity.class,
                MyNumberActivity.class, MyRouteActivity.class, SettingActivity.class, WhoSeeMeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(root(main), entries[i]);
            Activity screen = startedActivity();
            assertEquals(screens[i], screen.getClass());
            settle();
            // Each screen is finished so that the next click starts from the main screen again.
            screen.finish();
        }
        click(root(main), R.id.btn_vip_pass);
        // The VIP button opens no screen; it only shows the `text_waiting_develop` toast.
        assertEquals(main.getString(R.string.text_waiting_develop), toast());

        click(root(main), R.id.tab_hall);
        Class<?>[] expected = {PostTaskDriverActivity.class, DriverFilterActivity.class,
                PostTaskPassengerActivity.class, PassengerFilterActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // Switching to the passenger hall at index 2 makes indices 2 and 3 open the passenger
            // post and filter screens.
            if (i == 2) {
                click(root(main), R.id.text_hall_passenger);
            }
            // Even indices press post and odd indices press filter, which gives post, filter,
            // post, filter to match `expected`.
            click(root(main), i % 2 == 0 ? R.id.btn_hall_post : R.id.btn_hall_filter);
            Activity screen = startedActivity();
            assertEquals(expected[i], screen.getClass());
            settle();
            screen.finish();
        }
    }
}
