/*
 * Stand-in for the app's backend, which is not available: pickup points and money. The wallet
 * (pickup_point = points to spend, pickup_profit = points earned from gifts), the payout account,
 * withdrawals (do_withdraw, getWithdrawHistory) and moving earnings to the wallet (do_towallet),
 * the VIP and point plans, paid orders, and gifts (getGiftList, sendGift, sendGift_nomission,
 * getGiveGiftRecord, getReceiveGiftRecord). Orders for plans (getOrderNum) are paid only when the
 * payment gateway says so in its notification to the order's ReturnURL (tradeNotify, signed with
 * the gateway's shared key); that grants the plan's points or VIP level (getTradeStatus tells the app).
 */
package club.dorletia.server;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class WalletApi {
    public static class State {
        /** Gifts sent, oldest first. */
        public final List<GiftSent> gifts = new ArrayList<GiftSent>();
        /** Withdrawal requests by member, as TurnOutRecord beans, oldest first. */
        public final Map<Integer, List<Map<String, Object>>> withdrawals =
                new HashMap<Integer, List<Map<String, Object>>>();
        /** Orders by MerchantTradeNo, oldest first. */
        public final Map<String, Trade> trades = new LinkedHashMap<String, Trade>();
    }

    /** The payment gateway's shared key (ECPay-style CheckMacValue); the gateway stand-in signs with it too. */
    static final String HASH_KEY = "dOrLeTiAkEy2025x", HASH_IV = "dOrLeTiAiV2025xy";

    /** An order for a plan (getOrderNum); paid once the gateway has notified its payment. */
    public static class Trade {
        public final String no, subject, body, payType;
        public final int member, amount;
        public final long time;
        public boolean paid;

        Trade(String no, int member, String subject, String body, String payType, int amount, long time) {
            this.no = no;
            this.member = member;
            this.subject = subject;
            this.body = body;
            this.payType = payType;
            this.amount = amount;
            this.time = time;
        }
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
        s.handle("api_pay/getMyPaidOrder", WalletApi::paidOrders);
        s.handle("api_pay/getOrderNum", WalletApi::orderNum);
        s.handle("api_pay/getTradeStatus", WalletApi::tradeStatus);
        s.handle("api_pay/tradeNotify", WalletApi::tradeNotify);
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

    // ---- orders and payment ----

    /** The plan named `name`: {price, VIP level (0 for a points package), months or points}, or null. */
    static int[] plan(String name) {
        List<Object> vip = Catalog.vipPlans();
        for (int k = 0; k < vip.size(); k++) {
            if (((Map<?, ?>) vip.get(k)).get("name").equals(name)) {
                return new int[]{Catalog.VIP_PLANS[k][2], Catalog.VIP_PLANS[k][0], Catalog.VIP_PLANS[k][1]};
            }
        }
        List<Object> points = Catalog.pickupPlans();
        for (int k = 0; k < points.size(); k++) {
            if (((Map<?, ?>) points.get(k)).get("name").equals(name)) {
                int[] p = Catalog.PICKUP_PLANS[k];
                return new int[]{p[0], 0, p[1] + p[2]};
            }
        }
        return null;
    }

    /** ECPay-style CheckMacValue of the fields: SHA-256 of the sorted, key-wrapped, URL-encoded query. */
    static String mac(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder("HashKey=" + HASH_KEY);
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            text.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(URLEncoder.encode(text + "&HashIV=" + HASH_IV,
                "UTF-8").toLowerCase().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Makes an order for a plan at its own price and answers the gateway's trade fields, signed. */
    static Object orderNum(Request r) throws Exception {
        Member m = r.needMember();
        int[] plan = plan(r.str("subject"));
        String payType = r.str("pay_type");
        if (plan == null || !String.valueOf(plan[0]).equals(r.str("price"))) {
            return fail("No such plan");
        }
        if (!Arrays.asList("Credit", "ATM", "CVS", "Credit2").contains(payType)) {
            return fail("No such payment type");
        }
        long now = System.currentTimeMillis();
        Trade t = new Trade(String.format("DT%08d", r.store.nextId("trade")), m.id, r.str("subject"), r.str("body"),
                payType, plan[0], now);
        r.store.area(State.class).trades.put(t.no, t);
        String notify = "http://" + r.host + "/index.php/api_pay/tradeNotify";
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("MerchantID", "2000132");
        data.put("MerchantTradeNo", t.no);
        data.put("MerchantTradeDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(now)));
        data.put("TotalAmount", String.valueOf(t.amount));
        data.put("PaymentType", "aio");
        data.put("EncryptType", "1");
        data.put("NeedExtraPaidInfo", "N");
        data.put("ReturnURL", notify);
        data.put("ItemName", t.subject);
        data.put("TradeDesc", t.body);
        if (payType.equals("Credit2")) {
            data.put("PeriodAmount", String.valueOf(t.amount));
            data.put("PeriodType", "M");
            data.put("Frequency", "1");
            data.put("ExecTimes", "99");
            data.put("PeriodReturnURL", notify);
        }
        data.put("CheckMacValue", mac(data));
        Map<String, Object> answer = new LinkedHashMap<String, Object>(data);
        answer.put("TotalAmount", t.amount);
        return ok(answer);
    }

    /** The gateway's payment notification (the order's ReturnURL): a signed, successful one grants the plan. */
    static Object tradeNotify(Request r) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>(r.fields);
        String mac = fields.remove("CheckMacValue");
        Trade t = r.store.area(State.class).trades.get(fields.get("MerchantTradeNo"));
        if (t == null || !mac(fields).equals(mac) || !"1".equals(fields.get("RtnCode"))
                || !String.valueOf(t.amount).equals(fields.get("TradeAmt"))) {
            return "0|Error";
        }
        if (!t.paid) {
            t.paid = true;
            grant(r.store.members.get(t.member), plan(t.subject), t.payType);
        }
        return "1|OK";
    }

    /** Adds a package's points, or sets the VIP level and its quotas for the plan's months (longer when it is the same level). */
    static void grant(Member m, int[] plan, String payType) {
        if (plan[1] == 0) {
            m.set("pickup_point", String.valueOf(MeApi.points(m, "pickup_point") + plan[2]));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Object end = m.info.get("vip_end_time");
        long from = m.num("vip") == plan[1] && end instanceof Number ? Math.max(now, ((Number) end).longValue()) : now;
        m.set("vip", plan[1]).set("vip_type", payType.equals("Credit2") ? 2 : 1)
                .set("vip_end_time", from + plan[2] * 30L * 24 * 3600);
        // every level views profiles and videos without limit (the app's VIP explanations)
        for (String k : new String[]{"look_info", "look_info_total", "look_video", "look_video_total"}) {
            m.set(k, MeApi.UNLIMITED);
        }
    }

    static Object tradeStatus(Request r) {
        Member m = r.needMember();
        Trade t = r.store.area(State.class).trades.get(r.str("ordid"));
        if (t == null || t.member != m.id) {
            return fail("No such order");
        }
        return t.paid ? ok() : fail("This order has not been paid");
    }

    /** My orders, newest first, as Orders beans. */
    static Object paidOrders(Request r) {
        Member m = r.needMember();
        List<Object> rows = new ArrayList<Object>();
        for (Trade t : r.store.area(State.class).trades.values()) {
            if (t.member == m.id) {
                rows.add(0, Json.obj("body", t.body, "paid", t.paid ? "Y" : "N", "gmt_create", MeApi.time(t.time)));
            }
        }
        return ok(rows);
    }
}
