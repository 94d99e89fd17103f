/*
 * Stand-in for the app's backend, which is not available: the profile side of the app. Choice
 * lists (relationships, cities, characters, interests, car brands), the album, viewing another
 * member's profile with the daily view quotas (getMyPower, getMemberEvalueInfoByID, insertLookVideo)
 * and the visits it leaves (myGuest, myVisit), vehicles (getMyAuthCars, getMyCars, uploadCarAuth,
 * deleteCarAuth), FAQ, report reasons and the blacklist, quick greetings, the inviter's number
 * (isFillOutUid, uidReward).
 */
package club.dorletia.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class MeApi {
    /** A look_* quota at or above this means "unlimited" (the app's own rule). */
    static final int UNLIMITED = 100;
    /** Pickup points that entering an inviter's number gives to both members. */
    static final int UID_REWARD = 10;
    static final String[] STATUSES = {"video_status", "natureid_status", "car_status", "no_criminal_record_status"};

    /** What this area keeps. */
    public static class State {
        /** Profile views, oldest first (visitor, visited, time); `video` = a verification video watched. */
        public final List<Visit> visits = new ArrayList<Visit>();
        /** Day ("yyyyMMdd") on which each member's daily quotas were last refilled. */
        public final Map<Integer, String> quotaDay = new HashMap<Integer, String>();
        /** Vehicles by member, as Car beans (car_id is the plate). */
        public final Map<Integer, List<Map<String, Object>>> cars = new HashMap<Integer, List<Map<String, Object>>>();
        /** Blacklist entries by member: {id, member} (member = the blocked one). */
        public final Map<Integer, List<int[]>> bans = new HashMap<Integer, List<int[]>>();
        /** Every report made: {reporter, reported, sysNote, note, time}. */
        public final List<Object[]> reports = new ArrayList<Object[]>();
        /** Quick greetings by member: {id, text}. */
        public final Map<Integer, List<Map<String, Object>>> greetings =
                new HashMap<Integer, List<Map<String, Object>>>();
        /** Members who have entered a referrer's number. */
        public final Set<Integer> uidFilledOut = new HashSet<Integer>();
    }

    public static class Visit {
        public final int visitor, visited;
        public final boolean video;
        public final long time;

        Visit(int visitor, int visited, boolean video, long time) {
            this.visitor = visitor;
            this.visited = visited;
            this.video = video;
            this.time = time;
        }
    }

    static void register(StandInServer s) {
        s.handle("api_member_account/getRelationshipList", r -> ok(Catalog.relationships()));
        s.handle("api_member_account/getCityList", r -> ok(Catalog.cities()));
        s.handle("api_member_account/getCharacterList", r -> ok(Catalog.tags(Catalog.CHARACTERS)));
        s.handle("api_member_account/getInterestList", r -> ok(Catalog.tags(Catalog.INTERESTS)));
        s.handle("api_member_account/getInterestSortList", MeApi::interestSorts);
        s.handle("api_member_account/getCarBrandList", MeApi::carBrands);
        s.handle("api_member_account/getMyAlbum", r -> {
            Member m = r.needMember();
            return ok(Json.obj("photo", m.str("photo"), "coverphoto", m.str("coverphoto"), "album", m.album));
        });
        s.handle("api_me/getMyPower", MeApi::myPower);
        s.handle("api_member/getMemberEvalueInfoByID", MeApi::memberInfo);
        s.handle("api_member/insertLookVideo", MeApi::lookVideo);
        s.handle("api_me/myGuest", r -> visitList(r, false));
        s.handle("api_me/myVisit", r -> visitList(r, true));
        s.handle("api_member_account/getMyAuthCars", r -> ok(cars(r.store, r.needMember().id)));
        s.handle("api_activity/getMyCars", MeApi::verifiedCars);
        s.handle("api_member_account/uploadCarAuth", MeApi::uploadCarAuth);
        s.handle("api_member_account/deleteCarAuth", MeApi::deleteCarAuth);
        s.handle("api_me/getQna", r -> {
            Map<String, Object> answer = ok(qna());
            answer.put("email", Catalog.SERVICE_EMAIL);
            return answer;
        });
        s.handle("api_member/getSysNote", r -> ok(Arrays.asList(Catalog.SYS_NOTES)));
        s.handle("api_member/insertBlackList", MeApi::report);
        s.handle("api_me/myBlackList", MeApi::blackList);
        s.handle("api_me/deleteBlackList", MeApi::deleteBan);
        s.handle("api_member/getQuickGreetings", r -> ok(greetings(r.store, r.needMember().id)));
        s.handle("api_member/addQuickGreetings", MeApi::addGreeting);
        s.handle("api_member/deleteQuickGreetings", MeApi::deleteGreeting);
        s.handle("api_me/isFillOutUid", r -> Json.obj("code", 1, "fillout",
                r.store.area(State.class).uidFilledOut.contains(r.needMember().id) ? "Y" : "N"));
        s.handle("api_me/uidReward", MeApi::uidReward);
    }

    // ---- helpers shared by the areas ----

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    /** Rows start .. start+numbers-1 of a list (request keys `start`, `numbers`). */
    static <T> List<T> page(List<T> all, Request r) {
        int start = Math.max(0, r.num("start", 0));
        int numbers = Math.max(0, r.num("numbers", 30));
        return new ArrayList<T>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + numbers)));
    }

    /** Age in whole years from birth_year/month/day, "" when unknown. */
    static String age(Member m) {
        int year = AccountApi.leadingInt(String.valueOf(m.str("birth_year")));
        if (year <= 0) {
            return "";
        }
        int month = AccountApi.leadingInt(String.valueOf(m.str("birth_month")));
        int dayOfMonth = AccountApi.leadingInt(String.valueOf(m.str("birth_day")));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < dayOfMonth) {
            age--;
        }
        return String.valueOf(Math.max(0, age));
    }

    /** The fields a list row shows about a member: member_id, nickname, age, gender, photo. */
    static Map<String, Object> person(Member m) {
        return Json.obj("member_id", String.valueOf(m.id), "nickname", m.str("nickname"), "age", age(m),
                "gender", m.str("gender") == null ? "" : m.str("gender"), "photo", m.str("photo"));
    }

    static Member member(Request r, String key) {
        Member m = r.store.members.get(r.num(key, 0));
        if (m == null) {
            throw new StandInServer.Fail("This member does not exist");
        }
        return m;
    }

    static int points(Member m, String key) {
        return AccountApi.leadingInt(m.str(key) == null ? "0" : m.str(key));
    }

    // ---- catalogues that depend on the member ----

    static Object interestSorts(Request r) {
        Member m = r.needMember();
        List<String> mine = m.str("interest") == null ? new ArrayList<String>()
                : Arrays.asList(m.str("interest").split(","));
        List<Object> list = new ArrayList<Object>();
        for (int k = 0; k < Catalog.INTEREST_SORTS.length; k++) {
            String id = Catalog.INTEREST_SORTS[k][0];
            int num = 0;
            for (String[] i : Catalog.INTERESTS) {
                if (i[0].charAt(0) == id.charAt(0) && mine.contains(i[0])) {
                    num++;
                }
            }
            list.add(Json.obj("id", id, "name", Catalog.INTEREST_SORTS[k][1], "photo", Catalog.picture(r, k),
                    "num", num));
        }
        return ok(list);
    }

    static Object carBrands(Request r) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        int id = 1;
        for (int level = 0; level < Catalog.CAR_BRANDS.length; level++) {
            List<Object> list = new ArrayList<Object>();
            for (String name : Catalog.CAR_BRANDS[level]) {
                list.add(Json.obj("id", id++, "name", name));
            }
            data.put("level" + (level + 1), list);
        }
        return ok(data);
    }

    static List<Object> qna() {
        List<Object> list = new ArrayList<Object>();
        for (String[] q : Catalog.QNA) {
            list.add(Json.obj("title", q[0], "content", q[1]));
        }
        return list;
    }

    // ---- profiles, quotas and visits ----

    /** Ends a VIP level at its end time, then refills the member's daily look_* and active_show quotas once a day. */
    static void refillQuotas(Request r, Member m) {
        Object end = m.info.get("vip_end_time");
        if (m.num("vip") > 0 && end instanceof Number && ((Number) end).longValue() <= System.currentTimeMillis() / 1000) {
            AccountApi.standardPower(m);
        }
        State st = r.store.area(State.class);
        String today = day(System.currentTimeMillis());
        if (!today.equals(st.quotaDay.get(m.id))) {
            st.quotaDay.put(m.id, today);
            for (String k : new String[]{"look_picture", "look_info", "look_video", "active_show"}) {
                m.set(k, m.num(k + "_total"));
            }
        }
    }

    static boolean seenToday(Request r, int visitor, int visited, boolean video) {
        String today = day(System.currentTimeMillis());
        for (Visit v : r.store.area(State.class).visits) {
            if (v.visitor == visitor && v.visited == visited && v.video == video && today.equals(day(v.time))) {
                return true;
            }
        }
        return false;
    }

    /** Uses one view of the quota `key` unless unlimited; false when none is left. */
    static boolean spend(Member m, String key) {
        int left = m.num(key);
        if (left >= UNLIMITED) {
            return true;
        }
        if (left <= 0) {
            return false;
        }
        m.set(key, left - 1);
        return true;
    }

    static Object myPower(Request r) {
        Member m = r.needMember();
        refillQuotas(r, m);
        Map<String, Object> data = m.pick(AccountApi.POWER);
        int other = r.num("query_id", 0);
        data.put("todayview", other != 0 && seenToday(r, m.id, other, false) ? "Y" : "N");
        data.put("todayview_video", other != 0 && seenToday(r, m.id, other, true) ? "Y" : "N");
        return ok(data);
    }

    /** A member's profile; viewing someone else the first time today uses one look_info and leaves a visit. */
    static Object memberInfo(Request r) {
        Member me = r.needMember();
        Member other = member(r, "query_id");
        if (other != me) {
            refillQuotas(r, me);
            if (!seenToday(r, me.id, other.id, false) && !spend(me, "look_info")) {
                return Json.obj("code", -202, "msg", "You have no profile views left today");
            }
            r.store.area(State.class).visits.add(new Visit(me.id, other.id, false, System.currentTimeMillis()));
        }
        Map<String, Object> member = profile(other, other == me);
        // the profile shows the city by its name in the city list; getMyInfo keeps the id for the edit form
        for (Object city : Catalog.cities()) {
            if (String.valueOf(((Map<?, ?>) city).get("id")).equals(String.valueOf(member.get("city")))) {
                member.put("city", ((Map<?, ?>) city).get("city"));
            }
        }
        return Json.obj("code", 1, "member", member);
    }

    /** The member JSON (no password; for others no number or IM token either), with verification states. */
    static Map<String, Object> profile(Member m, boolean own) {
        Map<String, Object> p = m.toJson();
        p.remove("pass");
        if (!own) {
            p.remove("mobile");
            p.remove("imtoken");
        }
        p.remove("authInfo");
        if (p.get("gender") == null) {
            p.put("gender", "");
        }
        for (String k : STATUSES) {
            if (p.get(k) == null) {
                p.put(k, m.authInfo.get(k) == null ? "0" : m.authInfo.get(k));
            }
        }
        if (p.get("video") == null && m.authInfo.get("video") != null) {
            p.put("video", m.authInfo.get("video"));
        }
        return p;
    }

    static Object lookVideo(Request r) {
        Member me = r.needMember();
        Member other = member(r, "query_id");
        if (other != me && !seenToday(r, me.id, other.id, true)) {
            refillQuotas(r, me);
            if (!spend(me, "look_video")) {
                return Json.obj("code", -202, "msg", "You have no video views left today");
            }
            r.store.area(State.class).visits.add(new Visit(me.id, other.id, true, System.currentTimeMillis()));
        }
        return ok();
    }

    /** myGuest (who viewed me) or myVisit (whom I viewed): one row per member, latest view first. */
    static Object visitList(Request r, boolean mine) {
        Member me = r.needMember();
        List<Visit> visits = r.store.area(State.class).visits;
        Map<Integer, Long> latest = new LinkedHashMap<Integer, Long>();
        for (int k = visits.size() - 1; k >= 0; k--) {
            Visit v = visits.get(k);
            int who = mine ? v.visited : v.visitor;
            if (!v.video && (mine ? v.visitor : v.visited) == me.id && !latest.containsKey(who)
                    && r.store.members.containsKey(who)) {
                latest.put(who, v.time);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<Integer, Long> e : latest.entrySet()) {
            Map<String, Object> row = person(r.store.members.get(e.getKey()));
            row.put("datetime", time(e.getValue()).substring(0, 16));
            rows.add(row);
        }
        return ok(page(rows, r));
    }

    // ---- my number ----

    /**
     * Entering an inviter's number (UID), once: both get UID_REWARD pickup points. The app hides the
     * input for 104 (already entered) and 105 (rewarded) and shows msg for every code.
     */
    static Object uidReward(Request r) {
        Member me = r.needMember();
        State st = r.store.area(State.class);
        if (st.uidFilledOut.contains(me.id)) {
            return Json.obj("code", 104, "msg", "You have already entered an inviter's number");
        }
        Member inviter = null;
        for (Member m : r.store.members.values()) {
            if (m.str("UID") != null && m.str("UID").equals(r.str("uid"))) {
                inviter = m;
            }
        }
        if (inviter == null) {
            return fail("No member has this number");
        }
        if (inviter == me) {
            return fail("You cannot enter your own number");
        }
        st.uidFilledOut.add(me.id);
        for (Member m : new Member[]{me, inviter}) {
            m.set("pickup_point", String.valueOf(points(m, "pickup_point") + UID_REWARD));
        }
        return Json.obj("code", 105, "msg", "You and " + inviter.str("nickname") + " each received " + UID_REWARD
                + " pickup points");
    }

    // ---- vehicles ----

    static List<Map<String, Object>> cars(Store store, int member) {
        State st = store.area(State.class);
        List<Map<String, Object>> list = st.cars.get(member);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            st.cars.put(member, list);
        }
        return list;
    }

    /** A verified vehicle of the member with this plate, or null. */
    static Map<String, Object> verifiedCar(Store store, int member, String plate) {
        for (Map<String, Object> car : cars(store, member)) {
            if ("2".equals(car.get("car_status")) && car.get("car_id").equals(plate)) {
                return car;
            }
        }
        return null;
    }

    static Object verifiedCars(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> car : cars(r.store, r.needMember().id)) {
            if ("2".equals(car.get("car_status"))) {
                list.add(car);
            }
        }
        return ok(list);
    }

    /**
     * A vehicle with its licence photos. Nobody reviews them here, so the stand-in approves at once
     * (car_status "2"); the driver's licence of that category is then verified too.
     */
    static Object uploadCarAuth(Request r) {
        Member m = r.needMember();
        int type = r.num("car_type", 0);
        String plate = r.str("car_id") == null ? "" : r.str("car_id").trim();
        if (type < 1 || type > 3) {
            return fail("Unknown vehicle category");
        }
        if (plate.isEmpty()) {
            return fail("Please enter the plate number");
        }
        List<Map<String, Object>> list = cars(r.store, m.id);
        if (list.size() >= 3) {
            return fail("You can verify at most three vehicles");
        }
        for (Map<String, Object> car : list) {
            if (car.get("car_id").equals(plate)) {
                return fail("This vehicle is already verified");
            }
        }
        String suffix = type == 1 ? "" : String.valueOf(type);
        String lic1 = r.saveUpload("driver_license_pic1");
        String lic2 = r.saveUpload("driver_license_pic2");
        String car1 = r.saveUpload("car_license_pic1");
        String car2 = r.saveUpload("car_license_pic2");
        if (lic1 == null || lic2 == null) {
            lic1 = (String) m.authInfo.get("driver_license_pic" + (type * 2 - 1));
            lic2 = (String) m.authInfo.get("driver_license_pic" + type * 2);
        }
        if (lic1 == null || lic2 == null || car1 == null || car2 == null) {
            return fail("Please add both licence photos and both vehicle photos");
        }
        m.authInfo.put("driver_license_pic" + (type * 2 - 1), lic1);
        m.authInfo.put("driver_license_pic" + type * 2, lic2);
        m.authInfo.put("driver_license_status" + suffix, "2");
        AuthApi.verified(m, "car_status");
        list.add(Json.obj("member_id", String.valueOf(m.id), "car_type", String.valueOf(type), "car_status", "2",
                "car_brand", r.str("car_brand"), "car_color", r.str("car_color"), "car_license_pic1", car1,
                "car_license_pic2", car2, "car_id", plate, "driver_license_pic1", lic1, "driver_license_pic2", lic2,
                "driver_license_status", "2"));
        return ok();
    }

    static Object deleteCarAuth(Request r) {
        Member m = r.needMember();
        List<Map<String, Object>> list = cars(r.store, m.id);
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).get("car_id").equals(r.str("car_id"))) {
                list.remove(k);
                if (list.isEmpty()) {
                    m.authInfo.put("car_status", "0");
                    m.set("car_status", "0");
                }
                return ok();
            }
        }
        return fail("No such vehicle");
    }

    // ---- reports and blacklist ----

    static List<int[]> bans(Store store, int member) {
        State st = store.area(State.class);
        List<int[]> list = st.bans.get(member);
        if (list == null) {
            list = new ArrayList<int[]>();
            st.bans.put(member, list);
        }
        return list;
    }

    /** A report; ban_status "1" also blocks the member. */
    static Object report(Request r) {
        Member me = r.needMember();
        Member other = member(r, "report_id");
        if (other == me) {
            return fail("You cannot report yourself");
        }
        r.store.area(State.class).reports.add(new Object[]{me.id, other.id, r.str("sysNote"), r.str("note"),
                System.currentTimeMillis()});
        if ("1".equals(r.str("ban_status"))) {
            List<int[]> list = bans(r.store, me.id);
            for (int[] b : list) {
                if (b[1] == other.id) {
                    return ok();
                }
            }
            list.add(new int[]{r.store.nextId("ban"), other.id});
        }
        return ok();
    }

    static Object blackList(Request r) {
        Member me = r.needMember();
        List<Object> rows = new ArrayList<Object>();
        List<int[]> list = bans(r.store, me.id);
        for (int k = list.size() - 1; k >= 0; k--) {
            Member other = r.store.members.get(list.get(k)[1]);
            if (other != null) {
                Map<String, Object> row = person(other);
                row.remove("member_id");
                row.put("id", list.get(k)[0]);
                rows.add(row);
            }
        }
        return ok(page(rows, r));
    }

    static Object deleteBan(Request r) {
        List<int[]> list = bans(r.store, r.needMember().id);
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k)[0] == r.num("ban_id", 0)) {
                list.remove(k);
                return ok();
            }
        }
        return fail("Not on your blacklist");
    }

    // ---- quick greetings ----

    static List<Map<String, Object>> greetings(Store store, int member) {
        State st = store.area(State.class);
        List<Map<String, Object>> list = st.greetings.get(member);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            st.greetings.put(member, list);
        }
        return list;
    }

    static Object addGreeting(Request r) {
        Member m = r.needMember();
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) {
            return fail("Please enter a greeting");
        }
        int id = r.store.nextId("greeting");
        greetings(r.store, m.id).add(Json.obj("id", id, "text", text));
        return Json.obj("code", 1, "id", id);
    }

    static Object deleteGreeting(Request r) {
        List<Map<String, Object>> list = greetings(r.store, r.needMember().id);
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).get("id").equals(r.num("id", 0))) {
                list.remove(k);
                return ok();
            }
        }
        return fail("No such greeting");
    }
}
