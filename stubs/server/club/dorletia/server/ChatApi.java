/*
 * Stand-in for the app's backend, which is not available: chat and notices. A member's name and
 * photo for the IM (getMemberInfoForIm_android), editing a quick greeting (updateQuickGreetings),
 * recordings sent from a help chat (uploadRecord), customer-service sessions (startCustomService),
 * and the official notices (getMyNotice, readANotice, deleteANotice, getUnreadNoticeNum), made from
 * what happened to the member: gifts received, rides finished, and the starter missions with their
 * rewards (receiveMissionReward).
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class ChatApi {
    /** Starter missions {id, mission, reward in pickup points}; the app opens id 2 / 3 at profile page 2 / video. */
    static final Object[][] MISSIONS = {{1, "Add a photo and a nickname", 10}, {2, "Fill in your interests", 10},
            {3, "Verify yourself with a video", 20}};

    public static class State {
        /** Recordings uploaded: {member, file URL, time}. */
        public final List<Object[]> records = new ArrayList<Object[]>();
        /** Customer-service sessions started: {number, member, time}. */
        public final List<Object[]> services = new ArrayList<Object[]>();
        /** When each member first asked for notices: the starter missions' notice is dated then. */
        public final Map<Integer, Long> joined = new HashMap<Integer, Long>();
        /** Mission rewards received by member: mission id → time. */
        public final Map<Integer, Map<Integer, Long>> rewards = new HashMap<Integer, Map<Integer, Long>>();
        /** Notices each member has read / deleted (nid). */
        public final Map<Integer, Set<String>> read = new HashMap<Integer, Set<String>>();
        public final Map<Integer, Set<String>> deleted = new HashMap<Integer, Set<String>>();
    }

    static void register(StandInServer s) {
        s.handle("api_member/getMemberInfoForIm_android", r -> {
            r.needMember();
            return ok(MeApi.member(r, "member_id").pick("nickname", "photo"));
        });
        s.handle("api_member/updateQuickGreetings", ChatApi::updateGreeting);
        s.handle("api_mission/uploadRecord", ChatApi::uploadRecord);
        s.handle("api_member_account/startCustomService", r -> {
            Member m = r.needMember();
            int number = r.store.nextId("service");
            r.store.area(State.class).services.add(new Object[]{number, m.id, System.currentTimeMillis()});
            return ok(number);
        });
        s.handle("api_me/getMyNotice", r -> ok(notices(r, r.needMember())));
        s.handle("api_me/getUnreadNoticeNum", r -> {
            int unread = 0;
            for (Map<String, Object> n : notices(r, r.needMember())) {
                unread += "0".equals(n.get("is_read")) ? 1 : 0;
            }
            return ok(unread);
        });
        s.handle("api_me/readANotice", r -> mark(r, r.store.area(State.class).read));
        s.handle("api_me/deleteANotice", r -> mark(r, r.store.area(State.class).deleted));
        s.handle("api_member_account/receiveMissionReward", ChatApi::reward);
    }

    static <V> V get(Map<Integer, V> map, int member, V empty) {
        if (!map.containsKey(member)) {
            map.put(member, empty);
        }
        return map.get(member);
    }

    static Object updateGreeting(Request r) {
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) {
            return fail("Please enter a greeting");
        }
        for (Map<String, Object> g : MeApi.greetings(r.store, r.needMember().id)) {
            if (g.get("id").equals(r.num("id", 0))) {
                g.put("text", text);
                return ok();
            }
        }
        return fail("No such greeting");
    }

    static Object uploadRecord(Request r) {
        Member m = r.needMember();
        String url = r.saveUpload("record");
        if (url == null) {
            return fail("No recording");
        }
        r.store.area(State.class).records.add(new Object[]{m.id, url, System.currentTimeMillis()});
        return ok();
    }

    // ---- notices ----

    /** 0 = to do, 1 = done (reward waiting), 2 = reward received. */
    static int missionStatus(Request r, Member m, int id) {
        if (get(r.store.area(State.class).rewards, m.id, new HashMap<Integer, Long>()).containsKey(id)) {
            return 2;
        }
        boolean done = id == 1 ? !MissionApi.empty(m.str("photo")) && !MissionApi.empty(m.str("nickname"))
                : id == 2 ? !MissionApi.empty(m.str("interest")) : "2".equals(m.authInfo.get("video_status"));
        return done ? 1 : 0;
    }

    static Map<String, Object> notice(String nid, String ntype, String title, String content, long time) {
        return Json.obj("nid", nid, "title", title, "ntype", ntype, "content", content, "nptype", "",
                "mission_list", new ArrayList<Object>(), "create_time", MeApi.time(time), "time", time);
    }

    /** The member's notices, newest first. */
    static List<Map<String, Object>> notices(Request r, Member m) {
        State st = r.store.area(State.class);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        List<WalletApi.GiftSent> gifts = r.store.area(WalletApi.State.class).gifts;
        for (int k = 0; k < gifts.size(); k++) {
            WalletApi.GiftSent g = gifts.get(k);
            Member from = r.store.members.get(g.from);
            if (g.to == m.id && from != null) {
                Map<String, Object> gift = Catalog.gift(r, g.gift);
                all.add(notice("g" + k, "MESSAGE", from.str("nickname") + " sent you a gift", gift.get("name") + ": "
                        + gift.get("value") + " pickup points added to your gift earnings", g.time));
            }
        }
        for (MissionApi.Ride ride : MissionApi.rides(r.store)) {
            if (ride.status == MissionApi.FINISHED && !ride.cancelled && (ride.owner == m.id || ride.partner == m.id)) {
                all.add(notice("f" + ride.id, "MESSAGE", "Ride finished", "Your ride from " + ride.post.get("place_from")
                        + " to " + ride.post.get("place_to") + " with " + MissionApi.other(r.store, ride, m).str("nickname")
                        + " is finished. Rate it on the ride screen.", ride.finishTime));
            }
        }
        List<Object> missions = new ArrayList<Object>();
        for (Object[] mission : MISSIONS) {
            int id = (Integer) mission[0];
            missions.add(Json.obj("id", id, "mission", mission[1], "reward", "+" + mission[2] + " P",
                    "status", missionStatus(r, m, id)));
            Long got = get(st.rewards, m.id, new HashMap<Integer, Long>()).get(id);
            if (got != null) {
                all.add(notice("w" + id, "MESSAGE", "Reward received", mission[2] + " pickup points for: " + mission[1],
                        got));
            }
        }
        if (!st.joined.containsKey(m.id)) {
            st.joined.put(m.id, System.currentTimeMillis());
        }
        Map<String, Object> starter = notice("m", "MISSION", "Earn pickup points", "", st.joined.get(m.id));
        starter.put("mission_list", missions);
        all.add(starter);
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("time"), (Long) a.get("time"));
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : all) {
            if (!get(st.deleted, m.id, new HashSet<String>()).contains(n.get("nid"))) {
                n.remove("time");
                n.put("is_read", get(st.read, m.id, new HashSet<String>()).contains(n.get("nid")) ? "1" : "0");
                list.add(n);
            }
        }
        return list;
    }

    static Object mark(Request r, Map<Integer, Set<String>> marks) {
        Member m = r.needMember();
        for (Map<String, Object> n : notices(r, m)) {
            if (n.get("nid").equals(r.str("nid"))) {
                get(marks, m.id, new HashSet<String>()).add(r.str("nid"));
                return ok();
            }
        }
        return fail("No such notice");
    }

    static Object reward(Request r) {
        Member m = r.needMember();
        for (Object[] mission : MISSIONS) {
            int id = (Integer) mission[0];
            if (id != r.num("mission_id", 0)) {
                continue;
            }
            int status = missionStatus(r, m, id);
            if (status != 1) {
                return fail(status == 2 ? "You already received this reward" : "Finish the mission first");
            }
            int points = (Integer) mission[2];
            m.set("pickup_point", String.valueOf(MeApi.points(m, "pickup_point") + points));
            get(r.store.area(State.class).rewards, m.id, new HashMap<Integer, Long>()).put(id,
                    System.currentTimeMillis());
            return Json.obj("code", 1, "msg", "You received " + points + " pickup points");
        }
        return fail("No such mission");
    }
}
