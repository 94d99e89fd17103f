/*
 * Drives the VIP pass under Robolectric, from logging a member in to paying for a plan. Each test
 * reaches the pass through the More page's help guide, opens a tier's sheet with buy, and answers
 * the payment screen with pay. PaymentActivity's static paid flag is shared by all tests, and
 * stopPaying resets it after each one. The first test checks that a plan is granted only after a
 * reported payment and is dropped once it expires. The second checks which tiers the sheet refuses
 * and that a recreated pass keeps each page's tier.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.QA_Activity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.activity.VIPPassActivity;
import club.dorletia.app.bean.VipPlans;
import club.dorletia.app.view.BuyVIPDialog;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.VipExplainUtil;
import club.dorletia.server.Member;

import java.lang.reflect.Field;
import java.util.Arrays;

import mobilesdk.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The VIP pass: each tier's plans, the buy dialog's checks, and paying for a plan. */
public class VipTest extends AppTestBase {

    /** Whether the payment stand-in's customer pays (it never does unless a test says so). */
    private static void paying(boolean paid) throws Exception {
        // paid is static, so it is set with a null target; setAccessible lets the test reach it
        // without a setter.
        Field field = PaymentActivity.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /**
     * Runs after every test, so a test that switched paying on cannot make the next test's
     * payments succeed.
     */
    @After
    public void stopPaying() throws Exception {
        paying(false);
    }

    /** More, settings, help: the guide's third picture opens the VIP pass. */
    private static VIPPassActivity vipPass(MainActivity main) throws Exception {
        click(root(fromMorePage(main, R.id.ll_set_up)), R.id.ll_setting_help);
        click(root(startedActivity()), R.id.img_3);
        return (VIPPassActivity) startedActivity();
    }

    /** Swipes to a tier's page, closes any dialog and taps Buy once the plans have loaded. */
    private static View buy(VIPPassActivity vip, int page) throws Exception {
        ((ViewPager) vip.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        // Leftover dialogs are dismissed first so the check below can only pass on a sheet opened
        // by this page's tap.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        // Buy is tapped again on every try, because until the plans load a tap opens no sheet; the
        // loop ends once a showing BuyVIPDialog is current.
        await(() -> {
            click(root(vip), R.id.tv_buy_vip);
            return dialog() instanceof BuyVIPDialog && dialog().isShowing();
        });
        return root(dialog());
    }

    /** Pays with the first method; the payment screen answers and the app asks for the trade's status. */
    private static void pay(Activity choose) throws Exception {
        tap((ListView) choose.findViewById(R.id.listView), 0);
        Activity payment = awaitStarted();
        // The chooser receives the payment screen's result code and intent as onActivityResult
        // would, and idling the main looper then runs whatever that result posted.
        shadowOf(choose).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another member's profile, as the app opens it. */
    private static UserInfoActivity profileOf(Member member) {
        return Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("member_id", String.valueOf(member.id))).setup().get();
    }

    @Test
    public void planIsGrantedOnlyWhenTheGatewayReportsThePayment() throws Exception {
        Member amy = profile("0955000001", "Amy");
        MainActivity main = logIn(amy);
        VIPPassActivity vip = vipPass(main);
        assertTrue(texts(root(vip)).contains(main.getString(R.string.text_vip_level)
                + main.getString(R.string.text_vip_level_0)));
        // Page 0 is the upgrade to VIP 1 for a member who holds no level.
        View sheet = buy(vip, 0);
        assertTrue(texts(sheet).containsAll(Arrays.asList(main.getString(R.string.text_up_vip_level_1),
                "VIP 1 - 1 month, auto-renew", "VIP 1 - 6 months, auto-renew")));
        // The first plan stays selected, so the chooser should receive the one-month plan.
        click(sheet, R.id.ll_check);
        click(sheet, R.id.btn_to_pay);
        Activity choose = startedActivity();
        assertEquals("VIP 1 - 1 month", ((VipPlans) choose.getIntent().getSerializableExtra("VipPlans")).getName());
        assertTrue(texts(choose.findViewById(R.id.listView)).containsAll(Arrays.asList(
                main.getString(R.string.text_paytype_1), main.getString(R.string.text_paytype_2),
                main.getString(R.string.text_paytype_3))));

        // With paying still off, the answer is unpaid, and vip must stay 0.
        pay(choose);
        await(() -> toasted("This order has not been paid"));
        assertEquals(0, amy.num("vip"));

        // The same chooser is reused, so a second payment of the same plan is what grants level 1
        // and plan type 1.
        paying(true);
        pay(choose);
        await(() -> toasted(main.getString(R.string.text_pay_success)));
        assertTrue(choose.isFinishing());
        assertEquals(1, amy.num("vip"));
        assertEquals(1, amy.num("vip_type"));

        click(root(main), R.id.btn_my_wallet);
        click(root(startedActivity()), R.id.btn_transaction_history);
        ListView orders = startedActivity().findViewById(R.id.listView);
        // Both attempts appear in the history: the unpaid order and the paid one.
        await(() -> texts(orders).containsAll(Arrays.asList(main.getString(R.string.text_order_paid),
                main.getString(R.string.text_order_no_paid), main.getString(R.string.text_order_body)
                        + "VIP 1 - 1 month")));

        // the level views profiles without limit: no quota question before the profile shows
        UserInfoActivity bobs = profileOf(profile("0955000003", "Bob"));
        await(() -> texts(root(bobs)).contains("Bob"));
        // once the plan's end time has passed, the level and its quotas are gone
        amy.set("vip_end_time", System.currentTimeMillis() / 1000 - 1);
        profileOf(profile("0955000004", "Carl"));
        // Opening another profile asks the quota question again with the level-0 name, showing
        // that the expiry was noticed.
        answerYes(main.getString(R.string.text_power_look_info, main.getString(R.string.text_vip_level_0), 3, 3));
        assertEquals(0, amy.num("vip"));
    }

    @Test
    public void eachTierShowsItsPlansAndTheDialogRefusesTheLevelHeldOrASecondSubscription() throws Exception {
        // 10*24*3600 + 12*3600 = 864000 + 43200 = 907200 seconds, ten and a half days ahead; the
        // expected text comes from StringUtils.end_time(end), so the rounding of the days stays
        // the app's own.
        long end = System.currentTimeMillis() / 1000 + 10 * 24 * 3600L + 12 * 3600L;
        Member amy = profile("0955000002", "Amy").set("vip", 1).set("vip_type", 2).set("vip_end_time", end);
        MainActivity main = logIn(amy);
        VIPPassActivity vip = vipPass(main);
        // about ten days, counted by the app's clock (the test host's, which may lag the real one)
        await(() -> texts(root(vip)).containsAll(Arrays.asList(main.getString(R.string.text_vip_level)
                + main.getString(R.string.text_vip_level_1), "Remaining: " + StringUtils.end_time(end) + " days")));

        // Page 1 offers VIP 1, the level Amy already holds, so paying gives the
        // text_vip_level_high toast and opens no chooser.
        View sheet = buy(vip, 1);
        assertTrue(texts(sheet).containsAll(Arrays.asList(main.getString(R.string.text_buy_vip_level_1),
                "VIP 1 - 3 months, auto-renew")));
        click(sheet, R.id.ll_check);
        click(sheet, R.id.btn_to_pay);
        assertEquals(main.getString(R.string.text_vip_level_high), toast());

        sheet = buy(vip, 2);
        assertTrue(texts(sheet).containsAll(Arrays.asList(main.getString(R.string.text_buy_vip_level_2),
                "VIP 2 - 6 months")));
        // Picks the grid's third plan before paying.
        tap(sheet.findViewById(R.id.grid_view), 2);
        click(sheet, R.id.ll_check);
        click(sheet, R.id.btn_to_pay);
        // Amy already has a plan of type 2, so the sheet asks a question instead of opening the
        // chooser, and yes leads to QA_Activity.
        assertTrue(texts(root(dialog())).contains(main.getString(R.string.text_vip_type2)));
        yes();
        assertEquals(QA_Activity.class, startedActivity().getClass());

        sheet = buy(vip, 3);
        assertTrue(texts(sheet).containsAll(Arrays.asList(main.getString(R.string.text_buy_vip_level_3),
                "VIP 3 - 1 month, auto-renew", "VIP 3 - 3 months, auto-renew")));
        click(sheet, R.id.ll_check);
        click(sheet, R.id.btn_to_pay);
        // VIP 3 is above the held level, so the chooser opens; nothing is paid, so vip stays 1.
        Activity choose = startedActivity();
        assertEquals("VIP 3 - 1 month", ((VipPlans) choose.getIntent().getSerializableExtra("VipPlans")).getName());
        assertEquals(1, amy.num("vip"));

        // made again by the system (turned, or back after its process ended): each page keeps its tier
        VIPPassActivity again = Robolectric.buildActivity(VIPPassActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag that FragmentPagerAdapter gives the page at position 3 of this pager, so
        // it finds the fragment restored after recreate.
        Fragment top = again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3");
        ListView cards = top.getView().findViewById(R.id.listView);
        // The card count matches the VIP 3 explanations only if the restored page still shows tier
        // 3 rather than another tier.
        assertEquals(VipExplainUtil.getVip3ExplainList(again).size(), cards.getAdapter().getCount());
    }
}
