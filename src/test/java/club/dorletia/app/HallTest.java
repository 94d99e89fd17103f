/*
 * Robolectric tests of the main screen's two ride halls: paging, pull-to-refresh, filters by
 * gender, time and route, and accepting and cancelling rides. Before each test the ride list is
 * emptied and two fresh members are made: Dan, who has the verified car ABC-123, and Pia, who has
 * no car. Rides are posted through the server route with today's date, so the time wheels of the
 * filters can reach them. `switchTo` closes all open screens before logging in as the other
 * member. Assertions compare the rows in the hall with the server's `Ride` records, such as their
 * applicants and their cancelled flags.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import club.dorletia.app.activity.CarAuthenActivity;
import club.dorletia.app.activity.DriverFilterActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.PassengerFilterActivity;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.StringScrollPicker;
import club.dorletia.server.Member;
import club.dorletia.server.MissionApi;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The two ride halls of the main screen: driver offers and passenger requests. */
public class HallTest extends AppTestBase {
    /** Taipei Main Station and Taichung Station; Kaohsiung and Tainan. */
    private static final double[] TAIPEI = {25.0478, 121.5170}, TAICHUNG = {24.1372, 120.6869},
            KAOHSIUNG = {22.6273, 120.3014}, TAINAN = {22.9999, 120.2270};
    /**
     * The counter is static because JUnit builds a new instance for each test; it gives each test
     * new mobile numbers, for example "0933000003" and "0944000003" for the third test.
     */
    private static int members;
    private Member dan, pia;

    /** The halls hold only this test's rides. */
    @Before
    @After
    public void noRides() {
        // This runs both before and after each test, so rides from other test classes are gone
        // before this test posts and this class's rides do not stay for later ones.
        server.store.area(MissionApi.State.class).rides.clear();
    }

    @Before
    public void twoMembers() throws Exception {
        // `++members` runs only here; Pia's number reuses the same value with a different prefix.
        dan = hallMember(String.format("0933%06d", ++members), "Dan", "M");
        pia = hallMember(String.format("0944%06d", members), "Pia", "F");
        // Only Dan gets a car. The last test relies on Pia having none.
        verifiedCar(dan, "ABC-123");
    }

    private static Member hallMember(String mobile, String nickname, String gender) {
        // The gender is what the men-only and women-only filters match.
        Member m = profile(mobile, nickname).set("gender", gender);
        // identity the hall asks for before accepting
        m.authInfo.put("natureid_status", "2");
        m.authInfo.put("mobile", mobile);
        m.authInfo.put("emergent_contact_name", "Mum");
        return m;
    }

    /** Logs in afresh, the other member's screens closed. */
    private static MainActivity switchTo(Member me) throws Exception {
        // Closing every activity first means that the next `startedActivity()` and the lists found
        // afterwards belong to the new login.
        AppManager.getAppManager().finishAllActivity();
        return logIn(me);
    }

    /** "yyyyMMddHHmm" of today at the given time. */
    private static String today(String hhmm) {
        // The result is split again by `post`, for example "...1300" gives hour "13" and minutes
        // "00".
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + hhmm;
    }

    /** Posts a ride through the server as the app does; north: Taipei to Taichung, else Kaohsiung to Tainan. */
    private static void post(Member as, String route, String comment, String launch, boolean north) throws Exception {
        // Both ends follow `north`, and so do the city names below, which match the cities that
        // the filters pick later.
        double[] from = north ? TAIPEI : KAOHSIUNG, to = north ? TAICHUNG : TAINAN;
        // Every post sends `car_id` ABC-123, even a passenger request, and must return code 1.
        assertEquals(1, new JSONObject(call(as, route, "car_id", "ABC-123", "comment_text", comment,
                "launch_date", launch.substring(0, 8), "launchtime_hour", launch.substring(8, 10),
                "launchtime_sec", launch.substring(10), "place_from", "A", "place_to", "B",
                "place_from_city", north ? "台北市" : "高雄市", "place_to_city", north ? "台中市" : "台南市",
                "location_from_lat", from[0], "location_from_long", from[1],
                "location_to_lat", to[0], "location_to_long", to[1])).getInt("code"));
    }

    /**
     * The ride is looked up by its comment, as in the other tests, so comments must be unique
     * within a test.
     */
    private static MissionApi.Ride ride(String comment) {
        for (MissionApi.Ride ride : server.store.area(MissionApi.State.class).rides) {
            if (comment.equals(ride.post.get("comment_text"))) {
                return ride;
            }
        }
        throw new AssertionError(comment);
    }

    /**
     * Counting groups in the adapter includes the rows scrolled off screen, unlike
     * `getChildCount()`.
     */
    private static int rows(ExpandableListView list) {
        return list.getExpandableListAdapter().getGroupCount();
    }

    /** A finger drag on a view, from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // The down, move and up events carry increasing times (0, 10, 20) and a fixed x. Idling
        // afterwards lets the refresh layout react to the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a date/time wheel that lies `rows` below the selected one. */
    private static void wheel(Activity screen, int picker, int rows) {
        View wheel = root(screen).findViewById(picker);
        // The wheel is treated as five equal rows, with the selected one in the middle (row 2).
        // For example, a height of 500 and `rows` 2 give y = 100 × 4 + 1 = 401, just inside the
        // row two below the middle.
        float y = wheel.getHeight() / 5f * (2 + rows) + 1;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /**
     * Scrolls the hall to the row that shows the text, opens it and taps one of the buttons it unfolds
     * (again if a reload folds the row up first).
     */
    private static void tapInRow(ExpandableListView list, String text, int button) throws Exception {
        // The whole search runs inside `await`, so it starts again if a reload collapses the row
        // before its button is clicked.
        await(() -> {
            for (int group = 0; group < rows(list); group++) {
                // Selecting each group scrolls it into view, because only laid-out rows can be
                // searched for the text.
                list.setSelectedGroup(group);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        int flat = list.getFirstVisiblePosition() + i;
                        list.performItemClick(list.getChildAt(i), flat, 0);
                        // The flat position is turned back into its group, and that group's first
                        // child is scrolled into view so that its buttons are laid out.
                        list.setSelectedChild(ExpandableListView.getPackedPositionGroup(
                                list.getExpandableListPosition(flat)), 0, true);
                        shadowOf(Looper.getMainLooper()).idle();
                        // Any laid-out row that holds the button is clicked. This assumes the
                        // tapped row is the only one expanded.
                        for (int j = 0; j < list.getChildCount(); j++) {
                            if (list.getChildAt(j).findViewById(button) != null) {
                                click(list.getChildAt(j), button);
                                return true;
                            }
                        }
                    }
                }
            }
            // Returning false makes `await` try again.
            return false;
        });
    }

    @Test
    public void driverHallPagesRefreshesFiltersAcceptsAndCancelsOffers() throws Exception {
        // 31 offers are posted, and one page holds 30 rows. The first page already shows "Offer
        // 31", so "Offer 1" is the one left for the second page.
        for (int i = 1; i <= 31; i++) {
            post(dan, "api_mission/postDriverMission", "Offer " + i, "202712310830", true);
        }
        MainActivity main = switchTo(pia);
        ExpandableListView list = main.findViewById(R.id.ep_list_d);
        View pull = main.findViewById(R.id.refreshLayout_driver);
        await(() -> rows(list) == 30 && texts(list).contains("Offer 31"));
        // the next page arrives when the list is pulled up at its end
        list.setSelectedGroup(29);
        settle();
        // Dragging from the bottom upward at the last row loads the next page, which takes the
        // count from 30 to 31.
        drag(pull, pull.getHeight() - 10, 10);
        await(() -> rows(list) == 31);
        list.setSelectedGroup(30);
        await(() -> texts(list).contains("Offer 1"));

        post(dan, "api_mission/postDriverMission", "Soon", today("1300"), true);
        post(dan, "api_mission/postDriverMission", "Soon in the south", today("1330"), false);
        list.setSelectedGroup(0);
        settle();
        // Dragging down at the top reloads the first page, which now holds the two offers for
        // today.
        drag(pull, 10, 300);
        await(() -> texts(list).contains("Soon") && rows(list) == 30);

        // men only, leaving today from noon (the wheels' start) to two, from Taipei to Taichung
        click(root(main), R.id.btn_hall_filter);
        DriverFilterActivity filter = (DriverFilterActivity) startedActivity();
        // Only Dan, who is male, posts offers, so the men-only choice keeps his rides; it is the
        // time and the route that narrow the result.
        click(root(filter), R.id.text_man);
        wheel(filter, R.id.picker_hour_l, 2);
        // the label shows the day and time that the filter takes, with its weekday
        String day = AppContext.data.get(0).toString();
        assertEquals(day + " 14:00  " + StringUtils.getWeek(StringUtils.yearOf(day) + "-" + day),
                ((TextView) filter.findViewById(R.id.tv_latest)).getText().toString());
        saveRoute(filter, routeScreen(filter, "Station", TAIPEI, "Station", TAICHUNG));
        assertEquals("台北市 Station", ((TextView) filter.findViewById(R.id.tv_from)).getText());
        click(root(filter), R.id.btn_find_drivers);
        // Only "Soon" is left: it leaves today at 13:00, before the 14:00 limit, on the north
        // route. "Soon in the south" fails the route, and the 31 offers fail the time.
        await(() -> rows(list) == 1 && texts(list).contains("Soon"));
        // the filter comes back with its route; closing it lists every offer again
        click(root(main), R.id.btn_hall_filter);
        filter = (DriverFilterActivity) startedActivity();
        assertTrue(texts(root(filter)).contains("台北市 Station"));
        click(root(filter), R.id.btn_close_filter);
        await(() -> rows(list) == 30 && texts(list).contains("Soon in the south"));
        // up to the wheel's last day, a month on and maybe in the next year
        Calendar last = Calendar.getInstance();
        // The last day is today plus `size() - 1` days, the final entry of the day wheel.
        last.add(Calendar.DAY_OF_YEAR, AppContext.data.size() - 1);
        post(dan, "api_mission/postDriverMission", "A month on", new SimpleDateFormat("yyyyMMdd").format(last.getTime())
                + "0900", true);
        click(root(main), R.id.btn_hall_filter);
        filter = (DriverFilterActivity) startedActivity();
        ((StringScrollPicker) filter.findViewById(R.id.picker_l)).setSelectedPosition(AppContext.data.size() - 1);
        click(root(filter), R.id.btn_find_drivers);
        // Three rows are expected: this offer and the two posted for today.
        await(() -> rows(list) == 3 && texts(list).contains("A month on"));
        click(root(main), R.id.btn_hall_filter);
        click(root(startedActivity()), R.id.btn_close_filter);
        await(() -> rows(list) == 30);

        tapInRow(list, "Soon", R.id.tv_accept_the_task);
        assertTrue(texts(root(dialog())).contains(main.getString(R.string.text_accept_mission_driver)));
        click(root(dialog()), R.id.btn_determine);
        await(() -> toasted(main.getString(R.string.text_accept_mission_success)));
        // The accepted offer leaves Pia's hall, while the count stays at 30 because older offers
        // fill the page.
        await(() -> rows(list) == 30 && !texts(list).contains("Soon"));
        // The server's match list for the accepted ride must name Pia as its applicant.
        JSONArray matches = new JSONObject(call(dan, "api_activity/getDriverMatchList", "m_id", ride("Soon").id))
                .getJSONArray("data");
        assertEquals(String.valueOf(pia.id), matches.getJSONObject(0).getString("member_id"));

        // the driver cancels his own offer
        MainActivity driver = switchTo(dan);
        ExpandableListView mine = driver.findViewById(R.id.ep_list_d);
        await(() -> texts(mine).contains("Soon in the south"));
        // The driver's own offer unfolds a cancel button instead of an accept button.
        tapInRow(mine, "Soon in the south", R.id.tv_cancel_the_task);
        click(root(dialog()), R.id.btn_determine);
        await(() -> ride("Soon in the south").cancelled && !texts(mine).contains("Soon in the south"));
    }

    @Test
    public void passengerHallFiltersAcceptsWithMyCarAndCancelsRequests() throws Exception {
        // Three requests are Pia's and one is Dan's. All four show in Dan's hall, his own
        // included.
        post(pia, "api_mission/postPassengerMission", "Pia to Taichung", today("1500"), true);
        post(pia, "api_mission/postPassengerMission", "Pia early", today("1300"), true);
        post(pia, "api_mission/postPassengerMission", "Pia to Tainan", today("1500"), false);
        post(dan, "api_mission/postPassengerMission", "Dan needs a ride", today("1500"), true);
        MainActivity main = switchTo(dan);
        click(root(main), R.id.text_hall_passenger);
        ExpandableListView list = main.findViewById(R.id.ep_list_p);
        await(() -> rows(list) == 4);

        // women only, from two o'clock today, from Taipei to Taichung
        click(root(main), R.id.btn_hall_filter);
        PassengerFilterActivity filter = (PassengerFilterActivity) startedActivity();
        // Women only from 14:00, taken together with the two cities, keeps only "Pia to Taichung":
        // "Pia early" leaves at 13:00, "Pia to Tainan" fails the route, and Dan's request fails
        // the gender.
        click(root(filter), R.id.text_woman);
        wheel(filter, R.id.picker_hour, 2);
        click(root(filter), R.id.ll_choose_city_from);
        click(root(dialog()), R.id.cb_taibei);
        click(root(dialog()), R.id.btn_comfirm);
        click(root(filter), R.id.ll_choose_city_to);
        click(root(dialog()), R.id.cb_taizhong);
        click(root(dialog()), R.id.btn_comfirm);
        assertTrue(texts(root(filter)).contains("台中市"));
        click(root(filter), R.id.btn_start_looking);
        await(() -> rows(list) == 1 && texts(list).contains("Pia to Taichung"));
        click(root(main), R.id.btn_hall_filter);
        filter = (PassengerFilterActivity) startedActivity();
        assertTrue(texts(root(filter)).contains("台北市"));
        click(root(filter), R.id.btn_close_filter);
        await(() -> rows(list) == 4);

        // accepting asks for one of my verified cars
        tapInRow(list, "Pia to Taichung", R.id.tv_accept_the_task);
        View accept = root(dialog());
        // Confirming before a car is picked only shows the `text_choose_car` toast.
        click(accept, R.id.btn_determine);
        assertEquals(main.getString(R.string.text_choose_car), toast());
        // The car list loads asynchronously, so the chooser is opened again until ABC-123 appears.
        await(() -> {
            click(accept, R.id.rl_choose_car);
            return texts(accept).contains("ABC-123");
        });
        click(accept, R.id.rl_car_1);
        click(accept, R.id.btn_determine);
        await(() -> toasted(main.getString(R.string.text_accept_mission_success)));
        // The accepted request leaves the hall, so the count drops from 4 to 3, because this hall
        // has no further page to fill it.
        await(() -> rows(list) == 3 && !texts(list).contains("Pia to Taichung"));
        // The applicant record on the server keeps the car that was chosen.
        assertEquals("ABC-123", ride("Pia to Taichung").applicants.get(dan.id).get("car_id"));

        tapInRow(list, "Dan needs a ride", R.id.tv_cancel_the_task);
        click(root(dialog()), R.id.btn_determine);
        // Dan cancels his own request, which leaves Pia's two other requests.
        await(() -> ride("Dan needs a ride").cancelled && rows(list) == 2);
    }

    @Test
    public void aRefreshThatFindsNoRidesEmptiesBothHalls() throws Exception {
        post(dan, "api_mission/postDriverMission", "Last offer", today("1300"), true);
        post(dan, "api_mission/postPassengerMission", "Last request", today("1300"), true);
        MainActivity main = switchTo(pia);
        ExpandableListView offers = main.findViewById(R.id.ep_list_d);
        await(() -> texts(offers).contains("Last offer"));
        // `settle()` lets the first load finish before the store is changed directly.
        settle();
        // The ride is cancelled in the store, not through the app, so only the refresh can drop
        // the row from the list.
        ride("Last offer").cancelled = true;
        drag(main.findViewById(R.id.refreshLayout_driver), 10, 300);
        await(() -> !texts(offers).contains("Last offer"));

        click(root(main), R.id.text_hall_passenger);
        ExpandableListView requests = main.findViewById(R.id.ep_list_p);
        await(() -> texts(requests).contains("Last request"));
        settle();
        ride("Last request").cancelled = true;
        drag(main.findViewById(R.id.refreshLayout_pass), 10, 300);
        await(() -> !texts(requests).contains("Last request"));
    }

    @Test
    public void acceptingARequestWithoutAVerifiedCarAsksToVerifyOne() throws Exception {
        // Pia has no verified car, so accepting Dan's request must ask her to verify one.
        post(dan, "api_mission/postPassengerMission", "Dan needs a ride", today("1500"), true);
        MainActivity main = switchTo(pia);
        click(root(main), R.id.text_hall_passenger);
        ExpandableListView list = main.findViewById(R.id.ep_list_p);
        await(() -> texts(list).contains("Dan needs a ride"));
        tapInRow(list, "Dan needs a ride", R.id.tv_accept_the_task);
        AlertDialog ask = (AlertDialog) dialog();
        assertTrue(texts(root(ask)).contains(main.getString(R.string.dlg_authen_info2)));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarAuthenActivity.class, startedActivity().getClass());
        // Following the prompt opens the car screen and records no applicant on the ride.
        assertTrue(ride("Dan needs a ride").applicants.isEmpty());
    }
}
