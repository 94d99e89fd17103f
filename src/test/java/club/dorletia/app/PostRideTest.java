/*
 * Drives the ride-posting flow through Robolectric. Each test logs a member in, opens the post
 * screen from the hall, and fills its pickers, dialogs and route screen. It then presses post and
 * checks both the ride the test server stored and the row that shows up in the hall. The helpers
 * simulate finger input: wheel sends one down, move and up gesture to a ScrollPickerView, and
 * record holds the record button while a file is written under it. departure picks the latest
 * offered departure and returns its date so expected values can be built from it. Each test logs
 * in with its own mobile number, and lastRide and posted read the server store the base class
 * exposes.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dorletia.app.activity.GGRouteSettingActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.view.ScrollPickerView;
import club.dorletia.server.Member;
import club.dorletia.server.MissionApi;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Posting a ride offer or request from the hall, with its route. */
public class PostRideTest extends AppTestBase {
    /** Taipei Main Station and Taichung Station. */
    private static final double[] FROM = {25.0478, 121.5170}, TO = {24.1372, 120.6869};

    /** The post screen that the hall's post button opens (passenger hall when asked). */
    private static Activity postScreen(MainActivity main, boolean passenger) throws Exception {
        // Tapping the passenger tab first switches the hall, so the post button then opens the
        // passenger form; with false the hall is left as it is.
        if (passenger) {
            click(root(main), R.id.text_hall_passenger);
        }
        click(root(main), R.id.btn_hall_post);
        // settle runs before returning, so callers get the new screen after its pending startup
        // work has run.
        Activity post = startedActivity();
        settle();
        return post;
    }

    /** Drags a wheel to the item at the given position, as a finger would. */
    private static void wheel(View root, int id, int position) {
        ScrollPickerView picker = root.findViewById(id);
        // rows is signed: a positive count drags the finger upward to move forward, a negative one
        // drags it down.
        int rows = position - picker.getSelectedPosition();
        // The drag length assumes five visible rows per picker height. For example, a height of
        // 500 and rows of 3 drag from y 250 to 250 - 3 * 500 / 5 = -50.
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, to = y - rows * picker.getHeight() / 5f;
        // All three events share down time t and are spaced 0, 50 and 100 ms after it, so the
        // picker treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0)}) {
            picker.dispatchTouchEvent(e);
        }
        // Idling runs the picker's queued scroll work, so the new selection is in place before the
        // caller reads it or moves another wheel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the departure wheels to the wheel's last day (30 days on, maybe in the next year) at 23:59,
     * shown with that day's weekday; returns its date as "yyyyMMdd".
     */
    private static String departure(Activity post) {
        // The last index of AppContext.data is the furthest day the wheel offers, and the calendar
        // below treats index n as today plus n days.
        int day = AppContext.data.size() - 1;
        wheel(root(post), R.id.picker, day);
        wheel(root(post), R.id.picker_hour, 23);
        wheel(root(post), R.id.picker_sec, 59);
        // Adding to DAY_OF_YEAR rolls over into the next year, so a last day past December still
        // gets the right weekday and year.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_YEAR, day);
        String label = ((TextView) root(post).findViewById(R.id.tv_starttime)).getText().toString();
        // The label must contain both the wheel's own day text followed by 23:59 and the weekday
        // name in the default locale; a failure prints the label.
        assertTrue(label, label.contains(AppContext.data.get(day) + " 23:59")
                && label.contains(new SimpleDateFormat("EEEE", Locale.getDefault()).format(last.getTime())));
        // Locale.US keeps the digits ASCII whatever the device locale is, so the string can be
        // compared with the stored launch_date.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(last.getTime());
    }

    private static GoogleMap map(GGRouteSettingActivity route) {
        // The one-element array lets the lambda hand the map out. It is read only after the main
        // looper is idled, so a callback posted by getMapAsync has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static MissionApi.Ride lastRide() {
        // The newest ride is last in the server's list, so this returns the one just posted; an
        // empty list throws.
        List<MissionApi.Ride> rides = server.store.area(MissionApi.State.class).rides;
        return rides.get(rides.size() - 1);
    }

    /** Holds the record button for 2.3 s while the microphone gives the given bytes (none: unplayable). */
    private static void record(Activity post, byte[] sound) throws Exception {
        View button = root(post).findViewById(R.id.btn_record);
        // This path is the recorder's output file. The test overwrites it with the given bytes
        // before releasing the button.
        File file = new File(new File(AppContext.path, "record"), "record.amr");
        // Only non-empty sound registers the file's content URI with ShadowMediaPlayer as 2300 ms
        // long. An empty sound registers nothing, so the player has no media info for it.
        if (sound.length > 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post, FileProvider.getUriForFile(post,
                post.getPackageName() + ".fileprovider", file)), new ShadowMediaPlayer.MediaInfo(2300, 0));
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The fake clock advances 2.3 s while the button is down, running any timers the recording
        // screen scheduled in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        // The bytes are written after the hold and before the release, so they are in place when
        // the screen handles the end of the recording.
        Files.write(file.toPath(), sound);
        // The UP event's time of t + 2300 pairs with the DOWN above. The passenger test expects
        // this length to be shown as 3 s.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2300, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible TextView showing the text, or null. */
    private static View shows(View view, String text) {
        // Hidden subtrees are skipped entirely, so text inside a GONE or INVISIBLE view or any of
        // its descendants never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, including spanned text, without needing
        // toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first over the children in order and returns the first match; for a
        // view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the ride's posted values in the order the keys are given, as a List string such as
     * "[a, null, b]", so one assertEquals covers many fields.
     */
    private static String posted(MissionApi.Ride ride, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(ride.post.get(key));
        }
        return values.toString();
    }

    private static Member driverWithCar(String mobile) throws Exception {
        // Adds a verified car with the given plate to a male profile, so the driver form's car
        // chooser has an entry.
        Member me = profile(mobile, "Dan").set("gender", "M");
        verifiedCar(me, "ABC-123");
        return me;
    }

    @Test
    public void routeSettingReturnsNamesCitiesAndCoordinates() throws Exception {
        MainActivity main = logIn(profile("0955000001", "Ann").set("gender", "F"));
        Activity post = postScreen(main, true);
        // routeScreen opens the route screen from the post form with the two named places and
        // coordinates.
        GGRouteSettingActivity route = routeScreen(post, "Taipei Main Station", FROM, "Taichung Station", TO);
        // The first point of the drawn polyline must match the start latitude, and the last point
        // the end longitude, within 1e-5.
        await(() -> !map(route).getPolylines().isEmpty());
        List<LatLng> line = map(route).getPolylines().get(0).getPoints();
        assertEquals(FROM[0], line.get(0).latitude, 1e-5);
        assertEquals(TO[1], line.get(line.size() - 1).longitude, 1e-5);

        // Saving sets the result that the post form reads: both names, both city names and both
        // LatLng parcelables.
        click(root(route), R.id.btn_save);
        Intent result = shadowOf(route).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());
        assertEquals("Taipei Main Station", result.getStringExtra("from_name"));
        assertEquals("\u53f0\u5317\u5e02", result.getStringExtra("from_city_name"));
        assertEquals("Taichung Station", result.getStringExtra("to_name"));
        assertEquals("\u53f0\u4e2d\u5e02", result.getStringExtra("to_city_name"));
        assertEquals(new LatLng(FROM[0], FROM[1]), result.getParcelableExtra("from"));
        assertEquals(new LatLng(TO[0], TO[1]), result.getParcelableExtra("to"));
    }

    @Test
    public void driverPostsRideOfferThatShowsInDriverHall() throws Exception {
        Member me = driverWithCar("0955000002");
        MainActivity main = logIn(me);
        Activity post = postScreen(main, false);
        View screen = root(post);

        // Choosing the first car puts its plate on the form, and the posted car_id is that plate.
        click(screen, R.id.rl_choose_car);
        click(screen, R.id.rl_car_1);
        assertTrue(texts(screen).contains("ABC-123"));
        click(screen, R.id.text_woman);

        click(screen, R.id.tv_age);
        View ages = root(dialog());
        // The age wheels start at 18, so position 20 - 18 = 2 selects 20 and 12 selects 30. The
        // height wheels start at 130 in the same way.
        wheel(ages, R.id.picker_min, 20 - 18);
        wheel(ages, R.id.picker_max, 30 - 18);
        click(ages, R.id.btn_save);
        click(screen, R.id.tv_height);
        View heights = root(dialog());
        wheel(heights, R.id.picker_min, 150 - 130);
        wheel(heights, R.id.picker_max, 190 - 130);
        click(heights, R.id.btn_save);
        assertTrue(texts(screen).contains("20 to 30 years"));
        assertTrue(texts(screen).contains("150 to 190cm"));

        // Departure is set on the furthest day at 23:59, which keeps it in the future whenever the
        // test runs.
        String date = departure(post);
        type(screen, R.id.et_comment, "Room for two, no pets");
        saveRoute(post, routeScreen(post, "Taipei Main Station", FROM, "Taichung Station", TO));
        assertTrue(texts(screen).contains("Taipei Main Station"));
        // Posting closes the form once the server has accepted it; the success toast is checked
        // after it finishes.
        click(screen, R.id.btn_post);
        await(post::isFinishing);
        assertEquals(post.getString(R.string.text_posttask_success), toast());

        MissionApi.Ride ride = lastRide();
        assertEquals(MissionApi.DRIVER, ride.type);
        assertEquals(me.id, ride.owner);
        // Expected fields: the plate, F from the woman choice, the bounds from the dialogs, the
        // launch date with hour 23 and minute 59, the comment, both places with their city names,
        // and only the start latitude and end longitude.
        assertEquals("[ABC-123, 1, F, 20, 30, 150, 190, " + date + ", 23, 59, Room for two, no pets, "
                + "Taipei Main Station, \u53f0\u5317\u5e02, Taichung Station, \u53f0\u4e2d\u5e02, "
                + FROM[0] + ", " + TO[1] + "]", posted(ride, "car_id", "car_type", "gender", "years_start", "years_end",
                "height_from", "height_to", "launch_date", "launchtime_hour", "launchtime_sec", "comment_text",
                "place_from", "place_from_city", "place_to", "place_to_city", "location_from_lat", "location_to_long"));

        // The hall shows month/day from characters 4 to 5 and 6 to 7 of the yyyyMMdd date,
        // followed by the time.
        String shown = date.substring(4, 6) + "/" + date.substring(6) + " 23:59";
        await(() -> texts(root(main)).contains("Room for two, no pets") && texts(root(main)).contains(shown));
    }

    @Test
    public void passengerPostsRideRequestThatShowsInPassengerHall() throws Exception {
        Member me = profile("0955000003", "Eve").set("gender", "F");
        MainActivity main = logIn(me);
        Activity post = postScreen(main, true);
        View screen = root(post);
        // Choosing man makes the posted gender M.
        click(screen, R.id.text_man);
        String date = departure(post);
        // Switches the comment to a voice recording before the two record attempts.
        click(screen, R.id.radio_record);
        // An empty recording gives no playable media, and the screen must stay open afterwards.
        record(post, new byte[0]);
        assertFalse(post.isFinishing());
        record(post, "amr voice".getBytes("UTF-8"));
        // The 2300 ms recording is shown as "3 s" next to the play label.
        assertTrue(texts(screen).contains("3 s " + post.getString(R.string.text_click_playing)));
        saveRoute(post, routeScreen(post, "Taipei Main Station", FROM, "Taichung Station", TO));
        click(screen, R.id.btn_post);
        await(post::isFinishing);
        assertEquals(post.getString(R.string.text_posttask_success), toast());

        MissionApi.Ride ride = lastRide();
        assertEquals(MissionApi.PASSENGER, ride.type);
        assertEquals(me.id, ride.owner);
        // Pickers left untouched keep their defaults of ages 18 to 70 and heights 130 to 220; no
        // car and no text comment are posted as null.
        assertEquals("[null, M, 18, 70, 130, 220, " + date + ", 23, 59, null, Taipei Main Station, Taichung Station]",
                posted(ride, "car_id", "gender", "years_start", "years_end", "height_from", "height_to", "launch_date",
                        "launchtime_hour", "launchtime_sec", "comment_text", "place_from", "place_to"));
        // comment_voice is a path whose last segment names the uploaded file in the server store,
        // and that file must hold the recorded bytes.
        String voice = (String) ride.post.get("comment_voice");
        assertEquals("amr voice", new String(server.store.files.get(voice.substring(voice.lastIndexOf('/') + 1)), "UTF-8"));

        String shown = date.substring(4, 6) + "/" + date.substring(6) + " 23:59";
        // The hall row is found by its visible date text, then found again because the lambda's
        // result is not kept.
        await(() -> shows(root(main), shown) != null);
        View row = shows(root(main), shown);
        // Walks up the parents until a view holds the audio icon, which is the hall row that
        // contains the date.
        while (row.findViewById(R.id.iv_audio) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_audio).getVisibility());
    }

    @Test
    public void postAndRouteAreRefusedWithoutCarFutureDepartureOrPlaces() throws Exception {
        MainActivity main = logIn(profile("0955000004", "Fay").set("gender", "F"));
        // A member with no car opens the driver form, and posting is refused with the choose-car
        // toast.
        Activity driver = postScreen(main, false);
        click(root(driver), R.id.btn_post);
        assertEquals(driver.getString(R.string.text_choose_car), toast());
        // Finishing the driver form lets the next postScreen start a fresh passenger form.
        driver.finish();

        Activity post = postScreen(main, true);
        View screen = root(post);
        type(screen, R.id.et_comment, "Anyone?");
        // Setting hour 0 on the default day gives a departure the form rejects with the need-later
        // toast.
        wheel(screen, R.id.picker_hour, 0);
        click(screen, R.id.btn_post);
        assertEquals(post.getString(R.string.text_need_later), toast());
        // With a valid departure in place, the next refusal is for the missing route.
        departure(post);
        click(screen, R.id.btn_post);
        assertEquals(post.getString(R.string.text_route_plan_edit), toast());

        // The route screen is opened with no places; saving is refused and the screen stays open.
        click(screen, R.id.ll_map_bg);
        Activity route = startedActivity();
        click(root(route), R.id.btn_save);
        assertEquals(post.getString(R.string.text_need_route), toast());
        assertFalse(route.isFinishing());
    }
}
