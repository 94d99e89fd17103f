/*
 * Tests of the more page's ride history and of paying out gift earnings. The history test pairs
 * Amy with 31 of Bob's offers through server calls. It then pages the list, marks the last ride
 * finished in the store, and checks the status icon after a refresh. The payout test moves
 * earnings through the profit and payout screens, binds an account and reads back the one
 * withdrawal record.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.server.Member;
import club.dorletia.server.MissionApi;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** My ride history and paying out gift earnings, from the more page. */
public class HistoryAndPayoutTest extends AppTestBase {

    @Test
    public void rideHistoryListsPairedRidesPageByPage() throws Exception {
        Member amy = profile("0933000001", "Amy");
        Member bob = profile("0933000002", "Bob").set("gender", "M");
        verifiedCar(bob, "BOB-1");
        for (int day = 1; day <= 31; day++) {
            // The day is padded to two digits, for example day 5 gives "20280105".
            call(bob, "api_mission/postDriverMission", "car_id", "BOB-1", "launch_date", "202801" + (day < 10 ? "0" : "")
                    + day, "launchtime_hour", "09", "launchtime_sec", "00", "comment_text", "ride " + day,
                    "place_from", "Taipei", "place_to", "Hsinchu", "location_from_lat", 25.04, "location_from_long",
                    121.51, "location_to_lat", 24.80, "location_to_long", 120.97);
            // The test takes the store's next mission id minus one as the id of the ride just
            // posted.
            String m_id = String.valueOf(server.store.nextId("mission") - 1);
            call(amy, "api_activity/acceptMission", "mission_type", 2, "m_id", m_id, "mission_member", bob.id);
            // Amy applies and Bob agrees, so each of the 31 rides becomes paired; agreeing must
            // return code 1.
            assertEquals(1, new JSONObject(call(bob, "api_activity/agreeMatch", "mission_type", "2", "m_id", m_id,
                    "mission_member", String.valueOf(amy.id))).getInt("code"));
        }

        MainActivity main = logIn(amy);
        Activity history = fromMorePage(main, R.id.ll_myroute);
        ExpandableListView list = history.findViewById(R.id.listView);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 30);
        assertTrue(texts(list).contains("Bob"));
        list.setSelection(29);
        settle();
        // At the last row a negative pull loads the second page, which takes the count from 30 to
        // 31.
        pull(history.findViewById(R.id.refreshLayout), -300);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 31);

        // a finished ride keeps its ended mark after its route is opened
        List<MissionApi.Ride> rides = server.store.area(MissionApi.State.class).rides;
        // The last ride in the store is marked finished, and then a pull from the top refreshes
        // the list. `ended` expects it in group 0.
        rides.get(rides.size() - 1).status = MissionApi.FINISHED;
        list.setSelection(0);
        settle();
        pull(history.findViewById(R.id.refreshLayout), 300);
        await(() -> ended(list));
        list.expandGroup(0);
        // The child view is built from the adapter, so its route button can be clicked without
        // waiting for the list to lay it out.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.tv_route).performClick();
        assertEquals(RouteGoogleActivity.class, startedActivity().getClass());
        assertTrue(ended(list));
    }

    private static boolean ended(ExpandableListView list) {
        // A group view built from the adapter is checked through the resource id its drawable was
        // created from.
        ImageView status = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.img_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_end_mission;
    }

    @Test
    public void giftEarningsArePaidOutToTheBoundPayPalAccount() throws Exception {
        // Amy starts with 120 in earnings, which the payout screen shows as "120" followed by the
        // `text_pickup` label.
        Member amy = profile("0933000003", "Amy").set("pickup_profit", "120");
        MainActivity main = logIn(amy);
        Activity wallet = fromMorePage(main, R.id.btn_my_wallet);
        click(root(wallet), R.id.fl_pickup_prifit);
        Activity profit = startedActivity();
        click(root(profit), R.id.btn_to_the_bank);
        Activity payout = startedActivity();
        assertTrue(texts(root(payout)).contains("120" + payout.getString(R.string.text_pickup)));

        // Paying out before an account is bound is refused with a toast.
        click(root(payout), R.id.ll_turn_out);
        await(() -> toasted("Please bind a payout account first"));
        click(root(payout), R.id.ll_bind);
        Activity bind = startedActivity();
        type(root(bind), R.id.et_account, "amy@example.com");
        click(root(bind), R.id.btn_paypal_save);
        // Saving the account closes the bind screen, and the server stores it in the member's
        // `account` field.
        await(bind::isFinishing);
        assertEquals("amy@example.com", amy.str("account"));

        click(root(payout), R.id.ll_turn_out);
        await(() -> toasted("Withdrawal requested"));
        // The withdrawal sets the earnings to 0, and the history shows a single row of "120 TWD".
        assertEquals("0", amy.str("pickup_profit"));
        click(root(payout), R.id.tv_transaction_history);
        Activity records = startedActivity();
        ListView rows = records.findViewById(R.id.listView);
        // The adapter may still be null while the records load, so its count is read only after it
        // exists.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        settle();
        assertTrue(texts(rows).contains("120 TWD"));
    }
}
