/*
 * Robolectric tests that drive the app's screens against an in-process test server, covering my
 * missions, the matching list and a ride's map and steps. Each test first builds rides through the
 * server API with post and accept, then signs in through the UI and checks both the screens and
 * the live Ride objects that the server store keeps. The store, the preferences and AppContext's
 * location are shared between a test's steps. Because post returns the last ride in the store,
 * each post must finish before the next ride is posted.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.view.MatchingListDialog;
import club.dorletia.server.Member;
import club.dorletia.server.MissionApi;
import club.dorletia.server.MissionApi.Ride;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My missions, the matching list and the ride map with its steps, for a driver and a passenger. */
public class MissionTest extends AppTestBase {
    /**
     * Latitude and longitude pairs; post reads index 0 as latitude and index 1 as longitude.
     */
    private static final double[] TAIPEI = {25.04, 121.51}, KAOHSIUNG = {22.63, 120.30}, TAICHUNG = {24.14, 120.68};
    /**
     * Four hundred days in milliseconds, which is 34,560,000,000 and well past the int range. The
     * leading 400L makes the whole product long, so it cannot overflow.
     */
    private static final long LATER = 400L * 24 * 3600 * 1000;
    private static final String DRIVER_RIDE = "api_mission/postDriverMission";
    private static final String PASSENGER_RIDE = "api_mission/postPassengerMission";

    private static Member person(String nickname, String gender) {
        // The login is "0955" followed by a per-call id padded to six digits, so id 7 gives
        // "0955000007". nextId keeps every person distinct, and the photo URL points at the
        // running test server.
        return member(String.format(Locale.US, "0955%06d", server.store.nextId("missionTest")), "pw")
                .set("nickname", nickname).set("gender", gender)
                .set("photo", "http://127.0.0.1:" + server.getPort() + "/files/none.png");
    }

    /** A driver with a verified car, whose plate is plate(driver). */
    private static Member driver() throws Exception {
        // The plate comes from the member's id, so plate(dan) always names the car that was
        // verified here.
        Member dan = person("Dan", "M");
        verifiedCar(dan, plate(dan));
        return dan;
    }

    private static String plate(Member driver) {
        return "DRV-" + driver.id;
    }

    /** Posts a ride from `from` to Taichung leaving `in` milliseconds from now; gives it as the server keeps it. */
    private static Ride post(Member as, String route, String comment, long in, double[] from, Object... more)
            throws Exception {
        // The 12-character stamp is split into an 8-character date, a 2-character hour and a
        // 2-character minute. Any seconds are dropped, so the ride is only accurate to the minute.
        String at = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(System.currentTimeMillis() + in));
        Object[] ride = {"launch_date", at.substring(0, 8), "launchtime_hour", at.substring(8, 10),
                "launchtime_sec", at.substring(10), "place_from", "Start", "place_to", "Taichung",
                "location_from_lat", from[0], "location_from_long", from[1], "location_to_lat", TAICHUNG[0],
                "location_to_long", TAICHUNG[1], "comment_text", comment};
        // Appends the caller's extra key and value pairs, such as car_id, after the fixed fields.
        Object[] fields = Arrays.copyOf(ride, ride.length + more.length);
        System.arraycopy(more, 0, fields, ride.length, more.length);
        // A code of 1 is the success reply; any other code fails the test here.
        assertEquals(1, new JSONObject(call(as, route, fields)).getInt("code"));
        // The server appends new rides, so the last one is the ride just posted. Tests keep this
        // live object and watch its fields change.
        List<Ride> rides = server.store.area(MissionApi.State.class).rides;
        return rides.get(rides.size() - 1);
    }

    private static void accept(Member as, Ride ride, Object... car) throws Exception {
        // The ride's own type, id and owner identify which posting is being accepted.
        Object[] fields = {"mission_type", ride.type, "m_id", String.valueOf(ride.id), "mission_member",
                String.valueOf(ride.owner)};
        fields = Arrays.copyOf(fields, fields.length + car.length);
        // Index 6 is the old fields.length, so the car pairs land right after the three fixed
        // pairs.
        System.arraycopy(car, 0, fields, 6, car.length);
        assertEquals(1, new JSONObject(call(as, "api_activity/acceptMission", fields)).getInt("code"));
    }

    /** A driver's ride leaving in ten minutes, the passenger paired into it. */
    private static Ride pairedRideSoon(Member dan, Member pia) throws Exception {
        // Leaving ten minutes from now, which keeps the paired ride current for the map's step
        // tests.
        Ride ride = post(dan, DRIVER_RIDE, "Leaving soon", 10 * 60 * 1000, TAIPEI, "car_id", plate(dan));
        accept(pia, ride);
        // The owner agrees to the passenger's acceptance. The reply is not checked; only later
        // screens show whether the pairing took.
        call(dan, "api_activity/agreeMatch", "mission_type", "2", "m_id", String.valueOf(ride.id),
                "mission_member", String.valueOf(pia.id));
        return ride;
    }

    /** Taps the ride showing the text in a list of rides and gives the row of actions that opens under it. */
    private static View actions(Activity screen, int listId, String text) throws Exception {
        ExpandableListView list = screen.findViewById(listId);
        // Waits until the ride is loaded, because the scan below assumes the row exists.
        await(() -> texts(list).contains(text));
        int at = 0;
        while (!texts(list.getChildAt(at)).contains(text)) {
            at++;
        }
        // The adapter position is the first visible position plus the child index, since child
        // views count only the rows on screen.
        list.performItemClick(list.getChildAt(at), list.getFirstVisiblePosition() + at, 0);
        // The expanded actions row sits directly under the tapped ride. Waiting for tv_route
        // ensures the buttons are drawn before the caller clicks them.
        int row = at + 1;
        await(() -> list.getChildCount() > row && list.getChildAt(row).findViewById(R.id.tv_route) != null);
        return list.getChildAt(row);
    }

    /** Signs in and opens the ride's map from its row on the passenger or driver page of my missions. */
    private static RouteGoogleActivity route(Member me, int page, String ride) throws Exception {
        MainActivity main = logIn(me);
        click(root(main), R.id.tab_mission);
        click(root(main), page);
        // The driver page lists rides in ep_list_m_d; any other page is treated as the passenger
        // page.
        click(actions(main, page == R.id.text_im_driver ? R.id.ep_list_m_d : R.id.ep_list_m_p, ride), R.id.tv_route);
        RouteGoogleActivity route = (RouteGoogleActivity) awaitStarted();
        // A filled name field means the ride's details have loaded into the map screen.
        await(() -> ((TextView) route.findViewById(R.id.tv_name)).length() > 0);
        return route;
    }

    /** The matching list on screen (its loads show a loading dialog over it). */
    private static MatchingListDialog matchingList() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog backwards, because a loading dialog may sit above the
        // list.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof MatchingListDialog) {
                return (MatchingListDialog) shown.get(i);
            }
        }
    }

    private static String statusLine(Activity route) {
        return ((TextView) route.findViewById(R.id.tv_statu)).getText().toString();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work that the click posts to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the status line, answers Yes, and waits for the server's step and the screen's line. */
    private static void step(Activity route, Ride ride, int status, String shown) throws Exception {
        click(root(route), R.id.tv_statu);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A null shown checks only the server's status and skips the screen text.
        await(() -> ride.status == status && (shown == null || shown.equals(statusLine(route))));
    }

    /** Types a plate into the plate dialog that a step opens and confirms it. */
    private static void enterPlate(String plate) {
        // Works on the dialog that is currently on top, which the step has just opened.
        View dialog = root(dialog());
        type(dialog, R.id.et_content, plate);
        click(dialog, R.id.btn_confirm);
    }

    @Test
    public void myMissionsListPostedAndAcceptedRidesSortAndCancel() throws Exception {
        // Each member both posts a ride and accepts the other's, so both rides appear on both
        // members' mission pages.
        Member dan = driver(), pia = person("Pia", "F");
        Ride far = post(dan, DRIVER_RIDE, "Dan from Kaohsiung", LATER, KAOHSIUNG, "car_id", plate(dan));
        accept(pia, far);
        Ride near = post(pia, PASSENGER_RIDE, "Pia from Taipei", LATER, TAIPEI);
        accept(dan, near, "car_id", plate(dan));

        MainActivity main = logIn(dan);
        click(root(main), R.id.tab_mission);
        click(root(main), R.id.text_im_driver);
        ExpandableListView driverPage = main.findViewById(R.id.ep_list_m_d);
        await(() -> texts(driverPage).containsAll(Arrays.asList("Dan from Kaohsiung", "Pia from Taipei")));

        // Places the device at Taipei before Pia signs in, giving the distance sort a reference
        // point. Kaohsiung is the far ride and Taipei the near one.
        AppContext.lat = TAIPEI[0];
        AppContext.lon = TAIPEI[1];
        main = logIn(pia);
        click(root(main), R.id.tab_mission);
        ExpandableListView passengerPage = main.findViewById(R.id.ep_list_m_p);
        await(() -> texts(passengerPage).containsAll(Arrays.asList("Dan from Kaohsiung", "Pia from Taipei")));
        // a page broadcast turns the pages as their tabs do
        ViewPager pages = main.findViewById(R.id.mission_viewPager);
        // The broadcasts switch the pager: the driver page is item 1 and the passenger page is
        // item 0.
        main.sendBroadcast(new Intent("select_mission_driver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        main.sendBroadcast(new Intent("select_mission_passenger"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getCurrentItem());
        click(root(main), R.id.btn_sort_mission);
        click(root(dialog()), R.id.ll_sort_far);
        // The default of 6 means the assertion fails if the choice was never saved; 3 is what
        // choosing far stores.
        assertEquals(3, PreferenceUtils.getInt("sort_mission", 6));
        // Sorted by distance from Taipei, the Kaohsiung ride must now come before the Taipei one.
        await(() -> texts(passengerPage).indexOf("Dan from Kaohsiung") >= 0
                && texts(passengerPage).indexOf("Dan from Kaohsiung") < texts(passengerPage).indexOf("Pia from Taipei"));

        click(actions(main, R.id.ep_list_m_p, "Pia from Taipei"), R.id.tv_cancel_the_task);
        click(root(dialog()), R.id.btn_determine);
        // Cancelling removes only the cancelled ride; the other stays listed.
        await(() -> near.cancelled && !texts(passengerPage).contains("Pia from Taipei"));
        assertTrue(texts(passengerPage).contains("Dan from Kaohsiung"));
        // the last one gone too: a refresh empties the page
        settle();
        // Marks the ride cancelled directly in the store, without the API, so only a refresh can
        // reveal the change.
        far.cancelled = true;
        // Pulls the refresh layout down by 300 to start a reload.
        pull(main.findViewById(R.id.refreshLayout_m_p), 300);
        await(() -> !texts(passengerPage).contains("Dan from Kaohsiung"));
    }

    @Test
    public void posterAgreesOrDeniesWhoAcceptedFromTheMatchingList() throws Exception {
        Member dan = driver(), pia = person("Pia", "F");
        Ride offer = post(dan, DRIVER_RIDE, "Dan offers a seat", LATER, TAIPEI, "car_id", plate(dan));
        accept(pia, offer);
        Ride request = post(pia, PASSENGER_RIDE, "Pia asks for a seat", LATER, TAIPEI);
        accept(dan, request, "car_id", plate(dan));

        MainActivity main = logIn(dan);
        // ep_list_d is the driver hall, not my missions; the open offer is listed there until it
        // is paired.
        click(actions(main, R.id.ep_list_d, "Dan offers a seat"), R.id.tv_see_matching);
        Dialog passengers = matchingList();
        ListView candidates = passengers.findViewById(R.id.listView);
        await(() -> texts(candidates).contains("Pia"));
        click(candidates.getChildAt(0), R.id.btn_agree);
        // Agreeing records Pia as the partner and closes the matching list.
        await(() -> offer.partner == pia.id && !passengers.isShowing());
        assertEquals(MissionApi.PAIRED, offer.status);
        // Checks that no receiver for the "refresh" broadcast still belongs to the dismissed list.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("refresh"))
                .toString().contains("MatchingListDialog")); // the closed list no longer listens
        ExpandableListView hall = main.findViewById(R.id.ep_list_d);
        await(() -> !texts(hall).contains("Dan offers a seat"));

        main = logIn(pia);
        click(root(main), R.id.text_hall_passenger);
        click(actions(main, R.id.ep_list_p, "Pia asks for a seat"), R.id.tv_see_matching);
        Dialog drivers = matchingList();
        ListView offers = drivers.findViewById(R.id.listView);
        await(() -> texts(offers).contains("Dan"));
        // The car icon shows because Dan's car was verified in driver().
        assertEquals(View.VISIBLE, offers.getChildAt(0).findViewById(R.id.img_car).getVisibility());
        // men only
        click(root(drivers), R.id.btn_sort_match);
        click(root(drivers), R.id.ll_sort_woman);
        click(root(drivers), R.id.btn_determine_the_filter);
        // The filter is saved as a comma-separated string in preferences.
        assertEquals("1,0,1,1,1,0,0", PreferenceUtils.getString("matching_select"));
        click(offers.getChildAt(0), R.id.btn_refused);
        // Refusing removes Dan from the request's applicants while the request stays open.
        await(() -> !request.applicants.containsKey(dan.id));
        assertEquals(MissionApi.OPEN, request.status);
    }

    @Test
    public void bothMembersStepThroughTheRideOnItsMapThenRateEachOther() throws Exception {
        Member dan = driver(), pia = person("Pia", "F");
        Ride ride = pairedRideSoon(dan, pia);

        RouteGoogleActivity route = route(pia, R.id.text_im_passenger, "Leaving soon");
        // A one-slot array, because the callback lambda can only write through an effectively
        // final reference.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // One polyline means the route between the two markers has been drawn.
        await(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // The first marker is the start and the second is Taichung, as post set them.
        assertEquals(new LatLng(TAIPEI[0], TAIPEI[1]), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(TAICHUNG[0], TAICHUNG[1]), map[0].getMarkers().get(1).getPosition());
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        assertEquals(TAIPEI[0], line.get(0).latitude, 1e-4);
        assertEquals(TAICHUNG[1], line.get(line.size() - 1).longitude, 1e-4);
        assertEquals(route.getString(R.string.text_mission_status_p7), statusLine(route));
        // Passenger steps 8, 11 and 19 come first; after them, the driver's screen opens on step
        // 19.
        step(route, ride, 8, route.getString(R.string.text_mission_status_p8));
        // Still exactly two markers after the step's reload.
        assertEquals(2, map[0].getMarkers().size()); // the reload draws the map again, not over it
        step(route, ride, 11, route.getString(R.string.text_mission_status_p11));
        step(route, ride, 19, route.getString(R.string.text_mission_status_p11_2));

        route = route(dan, R.id.text_im_driver, "Leaving soon");
        assertEquals(route.getString(R.string.text_mission_status_d19), statusLine(route));
        // Driver steps 13, STARTED and 17 follow, then the passenger's step 20, then the driver's
        // last step.
        step(route, ride, 13, route.getString(R.string.dialog_mission_status_d13));
        step(route, ride, MissionApi.STARTED, route.getString(R.string.text_reached_stination));
        step(route, ride, 17, route.getString(R.string.text_mission_status_d8));

        route = route(pia, R.id.text_im_passenger, "Leaving soon");
        assertEquals(route.getString(R.string.text_mission_status_p17), statusLine(route));
        step(route, ride, 20, route.getString(R.string.text_mission_status_p11_2));

        RouteGoogleActivity last = route(dan, R.id.text_im_driver, "Leaving soon");
        // The final step shows rating text, so no status line is checked.
        step(last, ride, MissionApi.FINISHED, null);
        // A touch at 78% of the bar's width must store 4 stars. Traits 2 and 5 appear as 1 in the
        // stored JSON, and every other trait as 0.
        rate(last, 0.78f, R.id.ll_character_2, R.id.ll_character_5);
        assertEquals(4f, ((Number) pia.info.get("evaluation_starts")).floatValue(), 0.01);
        assertEquals("{\"1\":0,\"2\":1,\"3\":0,\"4\":0,\"5\":1,\"6\":0}", new JSONObject(pia.str("evaluation_characters")).toString());

        // the passenger finds the finished ride in her missions until she has rated the driver
        post(pia, PASSENGER_RIDE, "Pia next week", LATER, TAIPEI);
        // The map is reached through the finished ride, which is still listed until she rates; a
        // touch at 98% must store 5 stars.
        rate(route(pia, R.id.text_im_passenger, "Leaving soon"), 0.98f, R.id.ll_character_1);
        assertEquals(5f, ((Number) dan.info.get("evaluation_starts")).floatValue(), 0.01);
        assertEquals("{\"1\":1,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0}", new JSONObject(dan.str("evaluation_characters")).toString());
        MainActivity main = logIn(pia);
        click(root(main), R.id.tab_mission);
        ExpandableListView passengerPage = main.findViewById(R.id.ep_list_m_p);
        // After rating, only the new ride remains on her passenger page.
        await(() -> texts(passengerPage).contains("Pia next week") && !texts(passengerPage).contains("Leaving soon"));
    }

    /** Gives the stars up to the fraction of the bar's width and the traits on the rating form, then sends them. */
    private static void rate(RouteGoogleActivity route, float fraction, int... traits) throws Exception {
        View stars = route.findViewById(R.id.rb);
        // The bar's width must be laid out before it is used, because the touch position is
        // derived from it.
        await(() -> route.findViewById(R.id.ll_comment).isShown() && stars.getWidth() > 0);
        float x = stars.getWidth() * fraction;
        // A down and an up at the same x set the rating as a single tap, at y=5 inside the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        for (int trait : traits) {
            click(root(route), trait);
        }
        click(root(route), R.id.btn_submit);
        // A successful submit closes the map screen and shows a success toast.
        await(route::isFinishing);
        assertEquals(route.getString(R.string.text_comment_success), toast());
    }

    @Test
    public void aPlateThePassengerDisputesGoesBackToTheDriver() throws Exception {
        Member dan = driver(), pia = person("Pia", "F");
        Ride ride = pairedRideSoon(dan, pia);

        RouteGoogleActivity route = route(pia, R.id.text_im_passenger, "Leaving soon");
        // Answering No to the passenger's step opens the plate dialog for the plate she saw.
        click(root(route), R.id.tv_statu);
        answer(AlertDialog.BUTTON_NEGATIVE);
        enterPlate("FAKE-1");
        // Status 16 stores the disputed plate so the driver's screen can show it.
        await(() -> ride.status == 16 && "FAKE-1".equals(ride.passengerPlate));

        RouteGoogleActivity driver = route(dan, R.id.text_im_driver, "Leaving soon");
        assertEquals(driver.getString(R.string.text_mission_status_d16, "FAKE-1"), statusLine(driver));
        click(root(driver), R.id.tv_statu);
        // The driver's No sends the ride back to status 7. His Yes then asks for his plate again
        // and moves the ride to status 10.
        answer(AlertDialog.BUTTON_NEGATIVE);
        await(() -> ride.status == 7 && driver.getString(R.string.text_mission_status_d7).equals(statusLine(driver)));
        click(root(driver), R.id.tv_statu);
        answer(AlertDialog.BUTTON_POSITIVE);
        enterPlate(plate(dan));
        await(() -> ride.status == 10
                && driver.getString(R.string.text_mission_status_d9, plate(dan)).equals(statusLine(driver)));

        route = route(pia, R.id.text_im_passenger, "Leaving soon");
        click(root(route), R.id.tv_statu);
        // Tapping the status line now asks the passenger to confirm the driver's re-entered plate.
        assertEquals(route.getString(R.string.dialog_mission_status_p10, plate(dan)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        // After Yes, a second dialog follows whose message is the p8 text; its Yes moves the ride
        // to status 11.
        assertEquals(route.getString(R.string.text_mission_status_p8),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Copied into a fresh local because route is reassigned, and the lambda needs an
        // effectively final variable.
        RouteGoogleActivity passenger = route;
        await(() -> ride.status == 11
                && passenger.getString(R.string.text_mission_status_p11).equals(statusLine(passenger)));
    }
}
