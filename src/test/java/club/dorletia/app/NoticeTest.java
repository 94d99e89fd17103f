/*
 * Robolectric tests for the official notice list, reporting a member, and the black list, with
 * members prepared through the test server. Each test acts through the UI, then reads the server's
 * API or the MeApi.State area of its store to confirm what was stored. The black-list test edits
 * the store's bans directly, so that pull-to-refresh must pick the change up.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.dorletia.app.activity.BlackListActivity;
import club.dorletia.app.activity.OfficialNoticeActivity;
import club.dorletia.app.activity.ReportActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.server.MeApi;
import club.dorletia.server.Member;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Official notices, reporting a member and the black list. */
public class NoticeTest extends AppTestBase {

    /** Clicks a view and returns the screen it opens. */
    private static Activity next(Activity from, int id) throws Exception {
        // Returns the activity that the click started.
        click(root(from), id);
        return startedActivity();
    }

    private static int unread(Member m) throws Exception {
        // The unread count is the data field of the server's reply.
        return new JSONObject(call(m, "api_me/getUnreadNoticeNum")).getInt("data");
    }

    @Test
    public void noticesTellWhatHappenedAndAreReadDeletedAndRewarded() throws Exception {
        Member amy = profile("0988000001", "Amy");
        // Bob is given 100 pickup points so he can send a gift without a mission; the gift leaves
        // a notice for Amy.
        Member bob = profile("0988000002", "Bob").set("pickup_point", "100");
        call(bob, "api_me/sendGift_nomission", "to_userid", String.valueOf(amy.id), "gift_id", "1");

        // More > Settings > Help > VIP pass > member rights
        Activity main = logIn(amy);
        click(root(main), R.id.tab_more);
        // The nested calls run from the inside out: set up, help, img_3, then the rights gift
        // icon.
        Activity notices = next(next(next(next(main, R.id.ll_set_up), R.id.ll_setting_help), R.id.img_3),
                R.id.img_rights_gift);
        assertEquals(OfficialNoticeActivity.class, notices.getClass());
        ListView list = notices.findViewById(R.id.listview);
        await(() -> texts(list).containsAll(Arrays.asList("Earn pickup points", "Bob sent you a gift")));
        assertEquals(2, unread(amy));

        // Tapping a row expands it and marks its notice read, so the unread count drops from 2 to
        // 1.
        tapRow(list, "Bob sent you a gift");
        assertTrue(texts(list).contains("Rose: 10 pickup points added to your gift earnings"));
        await(() -> unread(amy) == 1);

        tapRow(list, "Earn pickup points");
        // The task list is looked up in the first child row of the notice list.
        ListView missions = list.getChildAt(0).findViewById(R.id.listView);
        assertEquals(Arrays.asList("Add a photo and a nickname", "+10 P", "Fill in your interests", "+10 P",
                "Verify yourself with a video", "+20 P"), texts(missions));
        // Claiming the first task grants 10 points; the server stores them as the string "10", and
        // the row's icon switches to the received one.
        missions.performItemClick(missions.getChildAt(0), 0, 0);
        await(() -> toasted("You received 10 pickup points"));
        assertEquals("10", amy.str("pickup_point"));
        assertEquals(R.drawable.ic_received_new,
                shadowOf(((ImageView) missions.getChildAt(0).findViewById(R.id.img_status)).getDrawable())
                        .getCreatedFromResId());
        // a task not done yet opens the screen where it is done
        missions.performItemClick(missions.getChildAt(1), 1, 0);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started screen receives page 2, and the notice screen closes behind it.
        assertEquals(2, details.getIntExtra("page", 0));
        assertTrue(notices.isFinishing());

        // deleting the gift notice; the reward is a notice of its own now
        notices = Robolectric.buildActivity(OfficialNoticeActivity.class).setup().get();
        ListView again = notices.findViewById(R.id.listview);
        await(() -> texts(again).contains("Reward received"));
        View gift = null;
        int giftRow = 0, missionRow = 0;
        // Remembers the child positions of the gift and mission rows for the view-reuse checks
        // below.
        for (int i = 0; i < again.getChildCount(); i++) {
            if (texts(again.getChildAt(i)).contains("Bob sent you a gift")) {
                gift = again.getChildAt(i);
                giftRow = i;
            } else if (texts(again.getChildAt(i)).contains("Earn pickup points")) {
                missionRow = i;
            }
        }
        // a row's view bound again to another notice, as scrolling does
        ListAdapter rows = again.getAdapter();
        // Binds the gift notice into a view first built for the mission notice, so the delete icon
        // must be switched back on.
        View reused = rows.getView(giftRow, rows.getView(missionRow, null, again), again);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.img_delect).getVisibility());
        // Binding row 0 into the last row's view must show the top line again.
        reused = rows.getView(0, rows.getView(rows.getCount() - 1, null, again), again);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.line_long_top).getVisibility());
        click(gift, R.id.img_delect);
        yes();
        await(() -> !texts(again).contains("Bob sent you a gift"));
        // The deletion is stored on the server, not only removed from the screen.
        assertFalse(call(amy, "api_me/getMyNotice").contains("Bob sent you a gift"));
    }

    @Test
    public void reportingAMemberPutsHimOnTheBlackListUntilUnblocked() throws Exception {
        Member amy = profile("0944000011", "Amy");
        Member bob = profile("0944000012", "Bob");
        Activity main = logIn(amy);
        // The profile is opened through an intent that carries Bob's id as a string.
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra("member_id", String.valueOf(bob.id))).setup().get();
        // An alert appears first when the profile opens; it is answered Yes before the profile is
        // shown.
        await(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        yes();
        await(() -> texts(root(profile)).contains("Bob"));
        ReportActivity report = (ReportActivity) next(profile, R.id.btn_report);
        ListView reasons = report.findViewById(R.id.listView);
        await(() -> reasons.getCount() == 12);

        // confirming without a reason only asks for one
        click(root(report), R.id.btn_send_a_report);
        // With no reason ticked, confirming only shows a toast and sends nothing.
        click(root(dialog()), R.id.btn_comfirm);
        assertEquals(report.getString(R.string.text_need_report_reason), toast());
        // the 12th reason is ticked, and only it
        reasons.performItemClick(null, 11, 0);
        assertEquals(Arrays.asList(R.drawable.ic_no_report_selected, R.drawable.ic_choose_report), Arrays.asList(
                tick(reasons, 1), tick(reasons, 11)));
        // Reasons 0 and 11 together are what reports() expects to find stored as
        // "Other,Harassment".
        reasons.performItemClick(null, 0, 0);
        // cancelling sends nothing
        click(root(report), R.id.btn_send_a_report);
        click(root(dialog()), R.id.btn_cancel);
        settle();
        // Both the stored report count and the black list are still zero.
        assertEquals(0, reports(amy));
        network(false); // a report that cannot go out says so
        click(root(report), R.id.btn_send_a_report);
        click(root(dialog()), R.id.btn_comfirm);
        // With the network off, sending shows the network-failure toast; the test waits for it
        // before restoring the network.
        await(() -> toasted(report.getString(R.string.toast_network_fail)));
        network(true);
        click(root(report), R.id.btn_send_a_report);
        click(root(dialog()), R.id.btn_comfirm);
        await(report::isFinishing);
        assertEquals(report.getString(R.string.text_report_success), toast());
        // The report is stored, and reports() also confirms that it put Bob on the black list.
        assertEquals(1, reports(amy));

        click(root(main), R.id.tab_more);
        BlackListActivity blackList = (BlackListActivity) next(next(main, R.id.ll_set_up), R.id.ll_setting_blocklist);
        ListView rows = blackList.findViewById(R.id.listView);
        await(() -> texts(rows).contains("Bob"));
        // a refresh that finds the list emptied elsewhere empties it here too
        List<int[]> bans = server.store.area(MeApi.State.class).bans.get(amy.id);
        int[] ban = bans.remove(0);
        pull(blackList.findViewById(R.id.refreshLayout), 300);
        await(() -> !texts(rows).contains("Bob"));
        bans.add(ban);
        pull(blackList.findViewById(R.id.refreshLayout), 300);
        await(() -> texts(rows).contains("Bob"));
        click(rows.getChildAt(0), R.id.btn_unblock);
        yes();
        await(() -> rows.getCount() == 0);
        assertEquals(0, new JSONObject(call(amy, "api_me/myBlackList")).getJSONArray("data").length());
    }

    /** The check mark a reason row shows. */
    private static int tick(ListView reasons, int position) {
        // A newly built row, not an on-screen child, so the result reflects the adapter's state.
        View row = reasons.getAdapter().getView(position, null, reasons);
        return shadowOf(((ImageView) row.findViewById(R.id.iv_selection)).getDrawable()).getCreatedFromResId();
    }

    /** Reports the member made, checking what was stored: the reasons and the ban. */
    private static int reports(Member m) throws Exception {
        List<Object[]> all = server.store.area(MeApi.State.class).reports;
        int n = 0;
        for (Object[] report : all) {
            // Counts reports whose first element is this member's id; each must carry the two
            // picked reasons at index 2.
            if (report[0].equals(m.id)) {
                assertEquals("Other,Harassment", report[2]);
                n++;
            }
        }
        JSONArray bans = new JSONObject(call(m, "api_me/myBlackList")).getJSONArray("data");
        // Each report must have added exactly one ban to the member's black list.
        assertEquals(n, bans.length());
        return n;
    }
}
