/*
 * Stand-in for the app's backend, which is not available: pickup points and money. The wallet
 * (pickup_point = points to spend, pickup_profit = points earned from gifts), the payout account,
 * withdrawals (do_withdraw, getWithdrawHistory) and moving earnings to the wallet (do_towallet),
 * the VIP and point plans, paid orders, and gifts (getGiftList, sendGift, sendGift_nomission,
 * getGiveGiftRecord, getReceiveGiftRecord). Payment itself is not here: nothing gets paid.
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class WalletApi {
    public static class State {
        /** Gifts sent, oldest first. */
        public final List<GiftSent> gifts = new ArrayList<GiftSent>();
        /** Withdrawal requests by member, as TurnOutRecord beans, oldest first. */
        public final Map<Integer, List<Map<String, Object>>> withdrawals =
                new HashMap<Integer, List<Map<String, Object>>>();
        /** Orders by member, as Orders beans {body, paid, gmt_create} (made by the payment flow). */
        public final Map<Integer, List<Map<String, Object>>> orders = new HashMap<Integer, List<Map<String, Object>>>();
    }

    public static class GiftSent {
        public final int from, to, gift;
        /** The ride it came with ("" without one). */
        public final String missionId;
        public final long time;

        GiftSent(int from, int to, int gift, String missionId, long time) {
            this.from = from;
            this.to = to;
            this.gift = gift;
            this.missionId = missionId;
            this.time = time;
        }
    }

    static void register(StandInServer s) {
        s.handle("api_me/wallet", WalletApi::wallet);
        s.handle("api_me/updateWithdrawSetting", WalletApi::withdrawSetting);
        s.handle("api_me/do_withdraw", WalletApi::withdraw);
        s.handle("api_me/getWithdrawHistory", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(
                    list(r.store.area(State.class).withdrawals, r.needMember().id));
            Collections.reverse(rows);
            return ok(rows);
        });
        s.handle("api_me/do_towallet", WalletApi::toWallet);
        s.handle("api_pay/getLevelPlans_v4", r -> ok(Catalog.vipPlans()));
        s.handle("api_pay/getPickupPlans", r -> ok(Catalog.pickupPlans()));
        s.handle("api_pay/getMyPaidOrder", r -> ok(list(r.store.area(State.class).orders, r.needMember().id)));
        s.handle("api_activity/getGiftList", WalletApi::giftList);
        s.handle("api_activity/sendGift", r -> sendGift(r, true));
        s.handle("api_me/sendGift_nomission", r -> sendGift(r, false));
        s.handle("api_me/getGiveGiftRecord", r -> giftRecords(r, true));
        s.handle("api_me/getReceiveGiftRecord", r -> giftRecords(r, false));
    }

    static List<Map<String, Object>> list(Map<Integer, List<Map<String, Object>>> map, int member) {
        List<Map<String, Object>> list = map.get(member);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            map.put(member, list);
        }
        return list;
    }

    static Object wallet(Request r) {
        Member m = r.needMember();
        Map<String, Object> data = Json.obj("pickup_point", String.valueOf(MeApi.points(m, "pickup_point")),
                "pickup_profit", String.valueOf(MeApi.points(m, "pickup_profit")));
        if (m.str("account") != null) {
            data.put("current", m.str("current"));
            data.put("account", m.str("account"));
        }
        return ok(data);
    }

    static Object withdrawSetting(Request r) {
        Member m = r.needMember();
        String account = r.str("account");
        if (account == null || account.trim().isEmpty()) {
            return fail("Please enter your account");
        }
        m.set("current", r.str("current") == null ? "paypal" : r.str("current"));
        m.set("account", account.trim());
        return Json.obj("code", 1, "msg", "Payout account saved");
    }

    /** Requests payment of all gift earnings to the bound account. */
    static Object withdraw(Request r) {
        Member m = r.needMember();
        int profit = MeApi.points(m, "pickup_profit");
        if (m.str("account") == null) {
            return fail("Please bind a payout account first");
        }
        if (profit <= 0) {
            return fail("You have no gift earnings to withdraw");
        }
        m.set("pickup_profit", "0");
        list(r.store.area(State.class).withdrawals, m.id).add(Json.obj("book_amount", String.valueOf(profit),
                "withdraw_amount", String.valueOf(profit), "currency", "TWD", "cashflow_company", m.str("current"),
                "done", "N", "member_id", String.valueOf(m.id), "updatetime", MeApi.time(System.currentTimeMillis())));
        return Json.obj("code", 1, "msg", "Withdrawal requested");
    }

    /** Moves gift earnings into the points wallet. */
    static Object toWallet(Request r) {
        Member m = r.needMember();
        int profit = MeApi.points(m, "pickup_profit");
        if (profit <= 0) {
            return fail("You have no gift earnings to move");
        }
        m.set("pickup_point", String.valueOf(MeApi.points(m, "pickup_point") + profit));
        m.set("pickup_profit", "0");
        return Json.obj("code", 1, "msg", profit + " points moved to your wallet");
    }

    static Object giftList(Request r) {
        Member m = r.needMember();
        List<Object> gifts = new ArrayList<Object>();
        for (int id = 1; id <= Catalog.GIFTS.length; id++) {
            gifts.add(Catalog.gift(r, id));
        }
        return Json.obj("code", 1, "pickup_point", String.valueOf(MeApi.points(m, "pickup_point")), "gift", gifts);
    }

    /** Pays the gift's price from the sender's points; the receiver earns it as gift profit. */
    static Object sendGift(Request r, boolean withMission) {
        Member m = r.needMember();
        Member to = MeApi.member(r, "to_userid");
        Map<String, Object> gift = Catalog.gift(r, r.num("gift_id", 0));
        if (gift == null) {
            return fail("No such gift");
        }
        if (to == m) {
            return fail("You cannot send a gift to yourself");
        }
        String missionId = "";
        if (withMission) {
            MissionApi.Ride ride = MissionApi.ride(r);
            if (!ride.involves(to.id)) {
                return fail("This member is not on that ride");
            }
            missionId = String.valueOf(ride.id);
        }
        int price = Integer.parseInt((String) gift.get("value"));
        int points = MeApi.points(m, "pickup_point");
        if (points < price) {
            return fail("Not enough pickup points");
        }
        m.set("pickup_point", String.valueOf(points - price));
        to.set("pickup_profit", String.valueOf(MeApi.points(to, "pickup_profit") + price));
        r.store.area(State.class).gifts.add(new GiftSent(m.id, to.id, r.num("gift_id", 0), missionId,
                System.currentTimeMillis()));
        return Json.obj("code", 1, "pickup_point", m.str("pickup_point"));
    }

    /** Gifts I sent (row = the receiver) or received (row = the sender), newest first. */
    static Object giftRecords(Request r, boolean given) {
        Member me = r.needMember();
        List<GiftSent> gifts = r.store.area(State.class).gifts;
        List<Object> rows = new ArrayList<Object>();
        for (int k = gifts.size() - 1; k >= 0; k--) {
            GiftSent g = gifts.get(k);
            Member other = r.store.members.get(given ? g.to : g.from);
            if ((given ? g.from : g.to) != me.id || other == null) {
                continue;
            }
            Map<String, Object> gift = Catalog.gift(r, g.gift);
            Map<String, Object> row = MeApi.person(other);
            row.put("name", gift.get("name"));
            row.put("src", gift.get("src"));
            row.put("value", gift.get("value"));
            if (given) {
                row.put("status_str_give", "Sent");
                row.put("pickup_point", gift.get("value"));
                row.put("status", 1);
            } else {
                row.put("status_str_received", "Received");
            }
            row.put("add_time", MeApi.time(g.time));
            rows.add(row);
        }
        return ok(MeApi.page(rows, r));
    }
}
