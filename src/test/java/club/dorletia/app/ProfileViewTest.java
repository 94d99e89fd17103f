/*
 * Views another member's profile from the ride hall and checks how daily view quotas are spent. It
 * also covers the lists of visitors and footprints and the member-number screen with its invite
 * reward. Fixtures are built on the test server through profile, call and direct edits to Member
 * fields, and then the app is logged in and driven through its screens. Quota checks read counters
 * on the server-side Member. Visit records are read from the server's MeApi state through visited,
 * where profile visits and video views share one list and are told apart by a flag.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.activity.VideoPlayActivity;
import club.dorletia.app.view.piechart.PieData;
import club.dorletia.server.MeApi;
import club.dorletia.server.Member;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Another member's profile (view quotas, intro video), my visitors, my footprints and my number. */
public class ProfileViewTest extends AppTestBase {

    /**
     * True only for a profile visit from visitor to visited; records flagged as video views are
     * ignored.
     */
    private static boolean visited(Member visitor, Member visited) {
        for (MeApi.Visit v : server.store.area(MeApi.State.class).visits) {
            if (v.visitor == visitor.id && v.visited == visited.id && !v.video) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void profileFromTheHallShowsItsDetailsAndIntroVideoWithinTheDailyViews() throws Exception {
        Member amy = profile("0944000001", "Amy");
        // The six evaluation counts are expected back in key order as the pie chart's slice
        // values.
        Member bob = profile("0944000002", "Bob").set("gender", "M").set("birth_year", "1990")
                .set("birth_month", "05").set("birth_day", "03").set("province", "Taiwan").set("city", "1")
                .set("height", "180").set("school", "NTU").set("career", "Engineer").set("relationship", "2")
                .set("character", "1,3").set("interest", "11,21").set("evaluation_starts", 4.5f)
                .set("evaluation_characters", "{\"1\":2,\"2\":0,\"3\":1,\"4\":0,\"5\":0,\"6\":3}");
        call(bob, "api_member_account/uploadPhoto", "type", 2, "photo", picture());
        call(bob, "api_member_account/uploadPhoto", "type", 2, "photo", picture());
        verifiedCar(bob, "BOB-44");
        // The video URL points at the test server's own port.
        String video = "http://127.0.0.1:" + server.getPort() + "/files/bob.mp4";
        bob.authInfo.put("video", video);
        bob.authInfo.put("video_status", "2");
        // Posting a driver ride puts the member in the viewer's hall.
        call(bob, "api_mission/postDriverMission", "car_id", "BOB-44", "launch_date", "20291231", "launchtime_hour",
                "08", "launchtime_sec", "30", "comment_text", "Bob drives to Hsinchu", "place_from", "Taipei",
                "place_to", "Hsinchu", "location_from_lat", 25.04, "location_from_long", 121.51, "location_to_lat",
                24.80, "location_to_long", 120.97);

        MainActivity main = logIn(amy);
        ExpandableListView rides = main.findViewById(R.id.ep_list_d);
        await(() -> texts(rides).contains("Bob drives to Hsinchu"));
        // Expanding group 0 reveals the rider's details with the look-at link.
        rides.performItemClick(rides.getChildAt(0), 0, 0);
        await(() -> rides.findViewById(R.id.tv_look_at) != null);
        assertTrue(texts(rides).contains("4.5 " + main.getString(R.string.text_getEvaluation_stars)));
        rides.findViewById(R.id.tv_look_at).performClick();
        UserInfoActivity profile = (UserInfoActivity) startedActivity();
        // answerYes confirms the quota dialog whose message is built with the same level and
        // counts.
        answerYes(main.getString(R.string.text_power_look_info, main.getString(R.string.text_vip_level_0), 3, 3));
        await(() -> texts(root(profile)).contains("Bob"));
        List<String> shown = texts(root(profile));
        for (String text : new String[]{"Taiwan \u53f0\u5317\u5e02", "1990/05/03", "180 cm", "NTU", "Engineer",
                "In a relationship", "Cheerful", "Punctual", "Running", "Pop",
                main.getString(R.string.text_video_authen_ok), main.getString(R.string.text_cars_authen_ok),
                main.getString(R.string.text_identify_authen_no), main.getString(R.string.lbl_warning_no_ncr)}) {
            assertTrue(text, shown.contains(text));
        }
        assertEquals(2, ((GridView) profile.findViewById(R.id.grid_view)).getAdapter().getCount());
        List<Float> counts = new ArrayList<>();
        // The pie values come from the chart's private pieData field through reflection.
        for (PieData slice : ReflectionHelpers.<List<PieData>>getField(profile.findViewById(R.id.pieChart), "pieData")) {
            counts.add(slice.getValue());
        }
        assertEquals("[2.0, 0.0, 1.0, 0.0, 0.0, 3.0]", counts.toString());
        // Opening the profile spends one daily view, leaving 2, and records a profile visit.
        assertEquals(2, amy.num("look_info"));
        assertTrue(visited(amy, bob));

        // the intro video spends one video view, then plays
        click(root(profile), R.id.tv_video_look_at);
        Activity player = awaitStarted();
        assertEquals(VideoPlayActivity.class, player.getClass());
        assertEquals(video, player.getIntent().getStringExtra("videoUrl"));
        assertFalse(player.findViewById(R.id.btn_record_again).isShown());
        // Watching the intro video spends a separate video view.
        assertEquals(2, amy.num("look_video"));

        // seen today: opening it again asks nothing and spends nothing
        profile.finish();
        rides.findViewById(R.id.tv_look_at).performClick();
        UserInfoActivity again = (UserInfoActivity) startedActivity();
        await(() -> texts(root(again)).contains("Bob"));
        assertEquals(2, amy.num("look_info"));
    }

    @Test
    public void visitorsAndFootprintsListWhoViewedWhomAndAVisitorNeedsAViewLeft() throws Exception {
        // The viewer has VIP level 2 until a day from now and a daily total of one profile view.
        Member amy = profile("0944000011", "Amy").set("vip", 2).set("vip_end_time", System.currentTimeMillis() / 1000 + 24 * 3600L).set("look_info_total", 1);
        Member bob = profile("0944000012", "Bob").set("gender", "M");
        Member carl = profile("0944000013", "Carl");
        Member dan = profile("0944000014", "Dan");
        // Two members view the viewer, and the viewer views a third member.
        call(bob, "api_member/getMemberEvalueInfoByID", "query_id", String.valueOf(amy.id));
        call(carl, "api_member/getMemberEvalueInfoByID", "query_id", String.valueOf(amy.id));
        call(amy, "api_member/getMemberEvalueInfoByID", "query_id", String.valueOf(dan.id));
        // After that single view the viewer has 0 views left out of the total of 1.
        assertEquals(0, amy.num("look_info"));

        MainActivity main = logIn(amy);
        Activity footprints = fromMorePage(main, R.id.ll_footprint);
        ListView viewed = footprints.findViewById(R.id.lv_footprint);
        await(() -> viewed.getCount() == 1);
        settle();
        assertTrue(texts(viewed).contains("Dan"));

        Activity visitors = fromMorePage(main, R.id.ll_visiting);
        ListView guests = visitors.findViewById(R.id.listView);
        await(() -> guests.getCount() == 2);
        // Pulling to refresh must reload the same two visitors without duplicates.
        pull(visitors.findViewById(R.id.refreshLayout), 300);
        settle();
        assertEquals(2, guests.getCount());
        List<String> rows = texts(guests);
        // The later visitor is listed above the earlier one.
        assertTrue(rows.toString(), rows.indexOf("Carl") >= 0 && rows.indexOf("Carl") < rows.indexOf("Bob"));

        // no profile views left today: the quota dialog, then the page closes without a visit
        guests.performItemClick(guests.getChildAt(0), 0, 0);
        UserInfoActivity profile = (UserInfoActivity) startedActivity();
        assertEquals(String.valueOf(carl.id), profile.getIntent().getStringExtra("member_id"));
        // The dialog reports level 2, a total of 1 and 0 left; confirming closes the profile
        // without recording a visit.
        answerYes(main.getString(R.string.text_power_look_info, main.getString(R.string.text_vip_level_2), 1, 0));
        await(profile::isFinishing);
        assertFalse(visited(amy, carl));
    }

    @Test
    public void myNumberIsSharedAndAnInvitersNumberIsRewardedOnce() throws Exception {
        Member amy = profile("0944000021", "Amy");
        Member bob = profile("0944000022", "Bob");
        MainActivity main = logIn(amy);
        Activity number = fromMorePage(main, R.id.ll_my_number);
        View screen = root(number);
        assertTrue(texts(screen).contains(amy.str("UID")));
        click(screen, R.id.ll_copy_url);
        ClipboardManager clipboard = (ClipboardManager) number.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text ends with the member's number.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(amy.str("UID")));
        await(() -> number.findViewById(R.id.ll_et_uid).isShown());

        // Entering one's own number is refused, and the input row stays visible.
        type(screen, R.id.et_uid, amy.str("UID"));
        click(screen, R.id.btn_confirm_the_input_number);
        await(() -> toasted("You cannot enter your own number"));
        assertTrue(number.findViewById(R.id.ll_et_uid).isShown());

        type(screen, R.id.et_uid, bob.str("UID"));
        click(screen, R.id.btn_confirm_the_input_number);
        // A valid inviter's number rewards both members with 10 points and hides the input row, so
        // it can be used only once.
        await(() -> toasted("You and Bob each received 10 pickup points"));
        assertFalse(number.findViewById(R.id.ll_et_uid).isShown());
        assertEquals("10", amy.str("pickup_point"));
        assertEquals("10", bob.str("pickup_point"));
    }
}
