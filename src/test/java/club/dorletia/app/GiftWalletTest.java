/*
 * Robolectric tests that drive the app's gift and wallet screens against the in-process server
 * that the base class provides. The helpers put members and rides straight into the server's
 * store, and then each test logs in and taps through the screens. Each test checks two things: the
 * texts the screens show, and the point fields the server keeps on each member. Point amounts are
 * stored as strings, so the checks compare them with `str()` as text.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import club.dorletia.app.activity.GiftExplainActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.view.PickupExplainDialog;
import club.dorletia.server.Member;
import club.dorletia.server.MissionApi;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Gifts between two members, the gift records and earnings, the wallet and its top-up plans. */
public class GiftWalletTest extends AppTestBase {

    /** A member the hall lets give gifts (identity, phone and emergency contact on record). */
    private static Member giver(String mobile, String nickname, int points) {
        // The points are stored as a string because `str("pickup_point")` reads them back as text,
        // for example "80" becomes "30" after a 50-point gift.
        Member m = profile(mobile, nickname).set("pickup_point", String.valueOf(points));
        m.authInfo.put("natureid_status", "2");
        m.authInfo.put("mobile", mobile);
        m.authInfo.put("emergent_contact_name", "Mum");
        return m;
    }

    /** A ride offered by a driver with a verified car, posted through the server. */
    private static MissionApi.Ride offer(Member driver, String comment) throws Exception {
        // The car id is built from the member id, so each driver gets his own verified car and the
        // `car_id` sent with the post below matches it.
        verifiedCar(driver, "CAR-" + driver.id);
        call(driver, "api_mission/postDriverMission", "car_id", "CAR-" + driver.id, "comment_text", comment,
                "launch_date", "20271231", "launchtime_hour", "08", "launchtime_sec", "30", "place_from", "Taipei",
                "place_to", "Taichung", "location_from_lat", 25.04, "location_from_long", 121.51,
                "location_to_lat", 24.14, "location_to_long", 120.68);
        // The post reply is not read for an id. The ride is found by its comment instead, so
        // comments must be unique among the stored rides; otherwise the first match is returned.
        for (MissionApi.Ride ride : server.store.area(MissionApi.State.class).rides) {
            if (comment.equals(ride.post.get("comment_text"))) {
                return ride;
            }
        }
        throw new AssertionError(comment);
    }

    /** Opens the list row that shows the text and taps one of the buttons it unfolds. */
    private static void tapInRow(ExpandableListView list, String text, int button) {
        // Only the rows currently laid out are searched. Adding `getFirstVisiblePosition()` turns
        // the child index into the list's flat position for the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                // Idling the main looper lets the expansion lay out, so the unfolded row exists as
                // the child directly below the tapped one (`i + 1`).
                shadowOf(Looper.getMainLooper()).idle();
                click(list.getChildAt(i + 1), button);
                return;
            }
        }
        fail("no row " + text);
    }

    /** The gift screen the explanation opens the first time, with its gifts loaded. */
    private static GridView giftsAfterExplanation() throws Exception {
        // The explanation screen is asserted first because it must come up before the gift screen,
        // and its button leads on to the gifts.
        Activity explain = startedActivity();
        assertEquals(GiftExplainActivity.class, explain.getClass());
        click(root(explain), R.id.btn_go_to_give_gifts);
        GridView gifts = startedActivity().findViewById(R.id.grid_view);
        // The grid must hold all four gifts before tests tap positions 0 to 3.
        await(() -> gifts.getChildCount() == 4);
        return gifts;
    }

    private static Activity wallet(MainActivity main) throws Exception {
        return fromMorePage(main, R.id.btn_my_wallet);
    }

    @Test
    public void giftFromTheHallPaysTheDriverAndAcceptsHisRide() throws Exception {
        Member amy = giver("0944000001", "Amy", 80);
        Member bob = profile("0944000002", "Bob");
        MissionApi.Ride ride = offer(bob, "Bob drives to Taichung");
        MainActivity main = logIn(amy);
        ExpandableListView hall = main.findViewById(R.id.ep_list_d);
        await(() -> texts(hall).contains("Bob drives to Taichung"));
        tapInRow(hall, "Bob drives to Taichung", R.id.tv_gift);
        GridView gifts = giftsAfterExplanation();
        // The balance text is the label, a colon and the number, for example the label followed by
        // ":80" for Amy's starting points.
        String balance = main.getString(R.string.text_p_coins_surplus) + ":";
        assertTrue(texts(root((Activity) gifts.getContext())).contains(balance + "80"));

        // Gift 2 costs 50 points here: Amy goes from 80 to 30, and Bob's earnings go from nothing
        // to 50.
        tap(gifts, 2);
        // A gift for a ride not yet accepted asks with `dialog_comfirm_buy_gift`; the later gift,
        // after acceptance, asks with `dialog_comfirm_buy_gift2` instead.
        assertTrue(texts(root(dialog())).contains(main.getString(R.string.dialog_comfirm_buy_gift)));
        yes();
        // The wait is on the server's applicant map because buying this gift also applies to Bob's
        // ride for Amy.
        await(() -> ride.applicants.containsKey(amy.id));
        assertEquals("30", amy.str("pickup_point"));
        assertEquals("50", bob.str("pickup_profit"));
        assertTrue(texts(root((Activity) gifts.getContext())).contains(balance + "30"));

        // the ride is accepted now; a gift dearer than the points left is refused
        tap(gifts, 3);
        // Gift 3 costs more than the 30 points left, so the server refuses it and neither member's
        // figure moves.
        assertTrue(texts(root(dialog())).contains(main.getString(R.string.dialog_comfirm_buy_gift2)));
        yes();
        await(() -> toasted("Not enough pickup points"));
        assertEquals("30", amy.str("pickup_point"));
        assertEquals("50", bob.str("pickup_profit"));
    }

    @Test
    public void giftForMyPairedRideIsOnlySentAndListedAmongMySentGifts() throws Exception {
        Member amy = giver("0944000003", "Amy", 100);
        Member bob = profile("0944000004", "Bob");
        MissionApi.Ride ride = offer(bob, "Bob's ride home");
        // Amy applies and Bob agrees before the login, so the ride is already paired when it
        // appears on Amy's mission tab.
        call(amy, "api_activity/acceptMission", "mission_type", 2, "m_id", ride.id, "mission_member", bob.id);
        call(bob, "api_activity/agreeMatch", "mission_type", "2", "m_id", ride.id, "mission_member", amy.id);
        MainActivity main = logIn(amy);
        click(root(main), R.id.tab_mission);
        ExpandableListView mine = main.findViewById(R.id.ep_list_m_p);
        await(() -> texts(mine).contains("Bob's ride home"));
        tapInRow(mine, "Bob's ride home", R.id.tv_gift);
        GridView gifts = giftsAfterExplanation();

        // Gift 0 costs 10 points: Amy's 100 becomes 90, and Bob earns 10.
        tap(gifts, 0);
        assertTrue(texts(root(dialog())).contains(main.getString(R.string.dialog_comfirm_buy_gift2)));
        yes();
        // The wait is on the server value because sending the gift finishes asynchronously after
        // the dialog closes.
        await(() -> "90".equals(amy.str("pickup_point")));
        assertEquals("10", bob.str("pickup_profit"));

        click(root(wallet(main)), R.id.btn_give_gift);
        ListView sent = startedActivity().findViewById(R.id.listView);
        await(() -> texts(sent).contains("Bob"));
        // Tapping the first row's gift area opens a dialog that names the gift as sent and shows
        // its value, here "10 P".
        click(sent.getChildAt(0), R.id.ll_gift);
        assertTrue(texts(root(dialog())).containsAll(Arrays.asList(main.getString(R.string.text_send_gift), "10 P")));
    }

    @Test
    public void receivedGiftsAreListedAndTheirEarningsMoveToTheWallet() throws Exception {
        Member amy = profile("0944000005", "Amy").set("pickup_point", "100");
        Member bob = profile("0944000006", "Bob").set("pickup_point", "5");
        // Gift 2 is sent without any ride, which credits Bob 30 in earnings and leaves his own 5
        // points untouched; the wallet shows both numbers.
        call(amy, "api_me/sendGift_nomission", "to_userid", bob.id, "gift_id", 2);
        MainActivity main = logIn(bob);
        Activity wallet = wallet(main);
        await(() -> texts(root(wallet)).containsAll(Arrays.asList("30", "5")));

        click(root(wallet), R.id.btn_receive_gift);
        ListView received = startedActivity().findViewById(R.id.listView);
        await(() -> texts(received).contains("Amy"));
        click(received.getChildAt(0), R.id.ll_gift);
        assertTrue(texts(root(dialog())).containsAll(
                Arrays.asList(main.getString(R.string.text_received_gift), "30 P")));

        // Moving the earnings adds them to Bob's points: 5 + 30 = 35, and the earnings drop to 0.
        click(root(wallet), R.id.fl_pickup_prifit);
        Activity profit = startedActivity();
        assertTrue(texts(root(profit)).contains("30 P"));
        click(root(profit), R.id.btn_to_the_wallet);
        yes();
        await(() -> toasted("30 points moved to your wallet"));
        assertTrue(texts(root(profit)).contains("0 P"));
        assertEquals("35", bob.str("pickup_point"));
        assertEquals("0", bob.str("pickup_profit"));
        // With nothing left to move, the toast appears at once without a confirm dialog, which is
        // why the toast is read right after the click with no `yes()`.
        click(root(profit), R.id.btn_to_the_wallet);
        assertEquals(main.getString(R.string.text_need_pickup_profit), toast());
    }

    @Test
    public void topUpListsThePointPackagesButTheStoreLeavesThemUnpaid() throws Exception {
        Member amy = profile("0944000007", "Amy").set("pickup_point", "20");
        // the Play Store's billing service is on the device
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        // The billing intent registered above resolves to a component, so the app's bind to the
        // store's billing service finds one.
        MainActivity main = logIn(amy);
        click(root(wallet(main)), R.id.btn_stored_value_pig);
        Activity recharge = startedActivity();
        ListView plans = recharge.findViewById(R.id.listView);
        // The plan list shows four point packages.
        await(() -> texts(plans).containsAll(Arrays.asList("100", "300", "1000", "1490")));
        click(root(recharge), R.id.tv_question);
        assertTrue(dialog() instanceof PickupExplainDialog);
        click(root(dialog()), R.id.btn_close);

        // Plan 1 is chosen and payment is pressed. No screen starts, and the balance stays at 20
        // on the screen and on the server.
        tap(plans, 1);
        click(root(recharge), R.id.btn_choose_pay);
        settle();
        assertNull(startedActivity());
        assertTrue(texts(root(recharge)).contains(main.getString(R.string.text_p_coins_surplus) + ":20"));
        assertEquals("20", amy.str("pickup_point"));
    }
}
