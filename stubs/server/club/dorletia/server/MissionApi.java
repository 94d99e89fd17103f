/*
 * Stand-in for the app's backend, which is not available: rides ("missions"). Posting a ride
 * (postDriverMission, postPassengerMission), the two halls (getDriverMainPage,
 * getPassengerMainPage), my missions (getMyPassengerMission, getMyDriverMission), accepting and
 * cancelling (acceptMission, cancelMission), matching (getPassengerMatchList, getDriverMatchList,
 * agreeMatch, confirmMission, denyMatch), my ride history (myHistoryMission), and one ride on the
 * route screen (getMissionInfoByMid, getShareRouteText, sendShareRouteSMS) with its steps
 * (changeMissionStatus, startMission, finishMission, evalueMission). Rows use the app's ActivityInfo
 * names.
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class MissionApi {
    /** mission_type: a passenger asks for a ride / a driver offers one. */
    public static final int PASSENGER = 1, DRIVER = 2;
    /** Ride status: waiting for pairing, paired, finished, started (the app's codes; 7..20 are ride steps). */
    public static final int OPEN = 1, PAIRED = 2, FINISHED = 3, STARTED = 4;
    /** A paired ride reaches its first step (7: both confirm the car plate) this long before it leaves. */
    static final long READY = 30 * 60 * 1000L;
    /** Ride steps (changeMissionStatus) each role may ask for, as "from>to": the passenger's, the driver's. */
    static final List<String> PASSENGER_STEPS = Arrays.asList("7>8", "7>16", "8>11", "8>12", "9>11", "9>15",
            "10>11", "10>12", "10>15", "11>19", "12>19", "12>15", "17>20", "17>18");
    static final List<String> DRIVER_STEPS = Arrays.asList("4>17", "7>9", "16>9", "16>7", "14>15", "18>17",
            "19>13", "19>14");
    /** Hall filter by route: a ride's start and end must lie this close to the wanted ones (metres). */
    static final double NEAR = 10000;
    /** Request keys postXxxMission stores as they come (ActivityInfo names, plus the wanted partner). */
    static final String[] POSTED = {"gender", "years_start", "years_end", "height_from", "height_to", "car_type",
            "car_id", "launch_date", "launchtime_hour", "launchtime_sec", "comment_text", "place_from",
            "place_from_city", "place_to", "place_to_city"};
    static final String[] COORDS = {"location_from_long", "location_from_lat", "location_to_long", "location_to_lat"};
    /** Posted fields a row shows (the posted "gender" is the wanted partner's, not shown). */
    static final String[] SHOWN = {"launch_date", "launchtime_hour", "launchtime_sec", "comment_text",
            "comment_voice", "place_from", "place_to"};

    public static class Ride {
        public final int id, type, owner;
        public final long addTime;
        /** What was posted: POSTED keys as strings, COORDS as Double, comment_voice as a URL. */
        public final Map<String, Object> post = new LinkedHashMap<String, Object>();
        public int status = OPEN;
        public boolean cancelled;
        /** The member paired with the owner, or 0. */
        public int partner;
        /** Members who accepted, in order, with the car they offered (passenger rides): car_id, car_type, car_color. */
        public final Map<Integer, Map<String, Object>> applicants = new LinkedHashMap<Integer, Map<String, Object>>();
        public long finishTime;
        /** The car plate the passenger entered at step 16, or null. */
        public String passengerPlate;
        /** Members who rated this ride. */
        public final List<Integer> rated = new ArrayList<Integer>();

        Ride(int id, int type, int owner, long addTime) {
            this.id = id;
            this.type = type;
            this.owner = owner;
            this.addTime = addTime;
        }

        boolean involves(int member) {
            return owner == member || partner == member || applicants.containsKey(member);
        }

        double coord(String key) {
            Object v = post.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0;
        }

        /** Departure as "yyyyMMddHHmm". */
        String launch() {
            return String.valueOf(post.get("launch_date")) + post.get("launchtime_hour") + post.get("launchtime_sec");
        }
    }

    public static class State {
        public final List<Ride> rides = new ArrayList<Ride>();
    }

    static void register(StandInServer s) {
        s.handle("api_mission/postDriverMission", r -> post(r, DRIVER));
        s.handle("api_mission/postPassengerMission", r -> post(r, PASSENGER));
        s.handle("api_activity/getDriverMainPage", r -> hall(r, DRIVER));
        s.handle("api_activity/getPassengerMainPage", r -> hall(r, PASSENGER));
        s.handle("api_mission/getMyPassengerMission", r -> myMissions(r, PASSENGER));
        s.handle("api_mission/getMyDriverMission", r -> myMissions(r, DRIVER));
        s.handle("api_activity/acceptMission", MissionApi::accept);
        s.handle("api_mission/cancelMission", MissionApi::cancel);
        s.handle("api_me/myHistoryMission", MissionApi::history);
        s.handle("api_activity/getMissionInfoByMid", MissionApi::missionInfo);
        s.handle("api_mission/getShareRouteText", MissionApi::shareText);
        s.handle("api_mission/sendShareRouteSMS", MissionApi::shareSms);
        s.handle("api_activity/getPassengerMatchList", MissionApi::matchList);
        s.handle("api_activity/getDriverMatchList", MissionApi::matchList);
        s.handle("api_activity/agreeMatch", MissionApi::agree);
        s.handle("api_mission/confirmMission", MissionApi::agree);
        s.handle("api_activity/denyMatch", MissionApi::deny);
        s.handle("api_mission/changeMissionStatus", MissionApi::changeStatus);
        s.handle("api_mission/startMission", r -> step(r, Arrays.asList("13", "14"), STARTED));
        s.handle("api_mission/finishMission", r -> step(r, Collections.singletonList("20"), FINISHED));
        s.handle("api_mission/evalueMission", MissionApi::evaluate);
    }

    static List<Ride> rides(Store store) {
        return store.area(State.class).rides;
    }

    static Ride ride(Request r) {
        return ride(r, "m_id");
    }

    static Ride ride(Request r, String key) {
        for (Ride ride : rides(r.store)) {
            if (String.valueOf(ride.id).equals(r.str(key)) && !ride.cancelled) {
                return ready(ride);
            }
        }
        throw new StandInServer.Fail("This ride no longer exists");
    }

    static Object post(Request r, int type) {
        Member m = r.needMember();
        Ride ride = new Ride(r.store.nextId("mission"), type, m.id, System.currentTimeMillis());
        for (String k : POSTED) {
            if (r.str(k) != null) {
                ride.post.put(k, r.str(k));
            }
        }
        for (String k : COORDS) {
            ride.post.put(k, r.dbl(k, 0));
        }
        String launch = ride.launch();
        if (!launch.matches("\\d{12}")) {
            return fail("Please choose the departure time");
        }
        if (ride.coord("location_from_lat") == 0 || ride.coord("location_to_lat") == 0
                || empty(r.str("place_from")) || empty(r.str("place_to"))) {
            return fail("Please set the route");
        }
        if (!r.files.containsKey("voice") && empty(r.str("comment_text"))) {
            return fail("Please add a comment or a voice message");
        }
        if (type == DRIVER) {
            Map<String, Object> car = MeApi.verifiedCar(r.store, m.id, r.str("car_id"));
            if (car == null) {
                return fail("Please choose one of your verified vehicles");
            }
            ride.post.put("car_type", car.get("car_type"));
            ride.post.put("car_color", car.get("car_color"));
        } else {
            ride.post.remove("car_type");
            ride.post.remove("car_id");
        }
        if (r.files.containsKey("voice")) {
            ride.post.put("comment_voice", r.saveUpload("voice"));
        }
        rides(r.store).add(ride);
        return ok();
    }

    // ---- rows ----

    static String km(double metres) {
        return String.format(Locale.US, "%.1f", metres / 1000);
    }

    /** The viewer's position: the request's long/lat, else the last one the server knows. */
    static double[] position(Request r, Member viewer) {
        double lat = r.dbl("lat", 0), lon = r.dbl("long", 0);
        return lat == 0 && lon == 0 ? new double[]{viewer.lat, viewer.lon} : new double[]{lat, lon};
    }

    /** Share of the member's paired rides that were finished, e.g. "75%". */
    static String scheduleRate(Store store, int member) {
        int paired = 0, finished = 0;
        for (Ride ride : rides(store)) {
            if (ride.partner != 0 && (ride.owner == member || ride.partner == member)) {
                paired++;
                if (ride.status == FINISHED) {
                    finished++;
                }
            }
        }
        return paired == 0 ? "0%" : finished * 100 / paired + "%";
    }

    /** A paired ride moves to its first step once its departure is near. */
    static Ride ready(Ride ride) {
        if (ride.status == PAIRED && System.currentTimeMillis() >= launchMillis(ride) - READY) {
            ride.status = 7;
        }
        return ride;
    }

    /** The member's average rating, 0 before any. */
    static float stars(Member m) {
        Object stars = m.info.get("evaluation_starts");
        return stars instanceof Number ? ((Number) stars).floatValue() : 0;
    }

    /** One ride as ActivityInfo, seen by `viewer`, describing the member `shown`. */
    static Map<String, Object> row(Request r, Ride ride, Member viewer, Member shown) {
        Map<String, Object> row = MeApi.person(shown);
        row.put("m_id", String.valueOf(ride.id));
        row.put("m_type", String.valueOf(ride.type));
        row.put("type", ride.owner == viewer.id ? "active" : "passive");
        row.put("status", ready(ride).status);
        float stars = stars(shown);
        row.put("evaluation_stars", stars > 0 ? String.format(Locale.US, "%.1f", stars) : null);
        row.put("schedule_rate", scheduleRate(r.store, shown.id));
        double[] from = {ride.coord("location_from_lat"), ride.coord("location_from_long")};
        double[] to = {ride.coord("location_to_lat"), ride.coord("location_to_long")};
        row.put("farfromme", km(GoogleApi.haversine(position(r, viewer), from)));
        row.put("distance", km(GoogleApi.haversine(from, to)));
        for (String k : SHOWN) {
            row.put(k, ride.post.get(k));
        }
        for (String k : COORDS) {
            row.put(k, ride.coord(k));
        }
        Map<String, Object> car = car(ride);
        if (car != null) {
            row.put("car_id", ride.status == 16 ? ride.passengerPlate : car.get("car_id"));
            row.put("car_type", car.get("car_type"));
            row.put("car_color", car.get("car_color"));
        }
        return row;
    }

    /** The car of a ride: the posted one, or the one the paired driver offered. */
    static Map<String, Object> car(Ride ride) {
        return ride.type == DRIVER ? ride.post : ride.applicants.get(ride.partner);
    }

    /** When a ride ended, or (not finished yet) when it leaves. */
    static long when(Ride ride) {
        return ride.finishTime != 0 ? ride.finishTime : launchMillis(ride);
    }

    static long launchMillis(Ride ride) {
        try {
            return new java.text.SimpleDateFormat("yyyyMMddHHmm").parse(ride.launch()).getTime();
        } catch (Exception e) {
            return ride.addTime;
        }
    }

    /** The other member of a ride for `viewer`: the owner, or the partner (the owner himself while unpaired). */
    static Member other(Store store, Ride ride, Member viewer) {
        Member m = store.members.get(ride.owner == viewer.id ? ride.partner : ride.owner);
        return m != null ? m : viewer;
    }

    // ---- lists ----

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean genderMatches(String wanted, Member m) {
        return empty(wanted) || "NA".equals(wanted) || wanted.equals(m.str("gender"));
    }

    static boolean cityMatches(String cities, Object city) {
        if (empty(cities)) {
            return true;
        }
        String c = city == null ? "" : city.toString().replace('\u81fa', '\u53f0');
        return !c.isEmpty() && Arrays.asList(cities.replace('\u81fa', '\u53f0').split(",")).contains(c);
    }

    /** Open rides of one kind that the viewer has not accepted, newest first, with the hall filters. */
    static Object hall(Request r, int type) {
        Member viewer = r.needMember();
        double[] wantFrom = {r.dbl("location_from_lat", 0), r.dbl("location_from_long", 0)};
        double[] wantTo = {r.dbl("location_to_lat", 0), r.dbl("location_to_long", 0)};
        List<Object> rows = new ArrayList<Object>();
        List<Ride> all = rides(r.store);
        for (int k = all.size() - 1; k >= 0; k--) {
            Ride ride = all.get(k);
            Member owner = r.store.members.get(ride.owner);
            if (ride.type != type || ride.cancelled || ride.status != OPEN || owner == null
                    || ride.applicants.containsKey(viewer.id) || !genderMatches(r.str("sex"), owner)) {
                continue;
            }
            String launch = ride.launch();
            if (!empty(r.str("earliest")) && launch.compareTo(r.str("earliest")) < 0
                    || !empty(r.str("latest")) && launch.compareTo(r.str("latest")) > 0
                    || !empty(r.str("starttime")) && launch.compareTo(r.str("starttime")) < 0
                    || !cityMatches(r.str("city"), ride.post.get("place_from_city"))
                    || !cityMatches(r.str("city2"), ride.post.get("place_to_city"))) {
                continue;
            }
            double[] from = {ride.coord("location_from_lat"), ride.coord("location_from_long")};
            double[] to = {ride.coord("location_to_lat"), ride.coord("location_to_long")};
            if (wantFrom[0] != 0 && wantFrom[1] != 0 && GoogleApi.haversine(wantFrom, from) > NEAR
                    || wantTo[0] != 0 && wantTo[1] != 0 && GoogleApi.haversine(wantTo, to) > NEAR) {
                continue;
            }
            rows.add(row(r, ride, viewer, owner));
        }
        return ok(MeApi.page(rows, r));
    }

    /**
     * My rides on one side: those I posted of that kind ("active") and those of the other kind I
     * accepted or was paired into ("passive"); finished ones are left to the history once I rated them. Sorted by
     * `order` (gender, dist, addtime) and `by`.
     */
    static Object myMissions(Request r, final int side) {
        final Member viewer = r.needMember();
        List<Ride> mine = new ArrayList<Ride>();
        for (Ride ride : rides(r.store)) {
            if (!ride.cancelled && (ride.status != FINISHED || !ride.rated.contains(viewer.id)) && r.store.members.containsKey(ride.owner)
                    && (ride.type == side ? ride.owner == viewer.id
                    : ride.owner != viewer.id && ride.involves(viewer.id))) {
                mine.add(ride);
            }
        }
        final String order = r.str("order"), by = r.str("by");
        final boolean desc = "DESC".equals(by);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Ride ride : mine) {
            Map<String, Object> row = row(r, ride, viewer, r.store.members.get(ride.owner));
            row.put("addtime", ride.addTime);
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c;
                if ("gender".equals(order)) {
                    c = Boolean.compare(!String.valueOf(by).equals(a.get("gender")),
                            !String.valueOf(by).equals(b.get("gender")));
                } else if ("dist".equals(order)) {
                    c = Double.compare(Double.parseDouble((String) a.get("farfromme")),
                            Double.parseDouble((String) b.get("farfromme")));
                    c = desc ? -c : c;
                } else {
                    c = Long.compare((Long) a.get("addtime"), (Long) b.get("addtime"));
                    c = "ASC".equals(by) ? c : -c;
                }
                return c;
            }
        });
        for (Map<String, Object> row : rows) {
            row.remove("addtime");
        }
        return ok(MeApi.page(rows, r));
    }

    /** Rides I was paired in (as owner or partner), latest departure first; member_id is the other member. */
    static Object history(Request r) {
        Member viewer = r.needMember();
        List<Ride> mine = new ArrayList<Ride>();
        for (Ride ride : rides(r.store)) {
            if (!ride.cancelled && ride.partner != 0 && (ride.owner == viewer.id || ride.partner == viewer.id)) {
                mine.add(ride);
            }
        }
        Collections.sort(mine, new Comparator<Ride>() {
            @Override
            public int compare(Ride a, Ride b) {
                return Long.compare(when(b), when(a));
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Ride ride : mine) {
            Map<String, Object> row = row(r, ride, viewer, other(r.store, ride, viewer));
            row.put("finish_time", MeApi.time(when(ride)));
            rows.add(row);
        }
        return ok(MeApi.page(rows, r));
    }

    static Object missionInfo(Request r) {
        Member viewer = r.needMember();
        Ride ride = ride(r);
        return ok(row(r, ride, viewer, other(r.store, ride, viewer)));
    }

    static Object shareText(Request r) {
        r.needMember();
        Ride ride = ride(r);
        Member owner = r.store.members.get(ride.owner);
        String launch = ride.launch();
        return ok(String.format("%s %s: %s -> %s, %s/%s %s:%s (%s km)", owner == null ? "" : owner.str("nickname"),
                ride.type == DRIVER ? "offers a ride" : "is looking for a ride", ride.post.get("place_from"),
                ride.post.get("place_to"), launch.substring(4, 6), launch.substring(6, 8), launch.substring(8, 10),
                launch.substring(10, 12), km(GoogleApi.haversine(new double[]{ride.coord("location_from_lat"),
                        ride.coord("location_from_long")}, new double[]{ride.coord("location_to_lat"),
                        ride.coord("location_to_long")}))));
    }

    // ---- accept / cancel ----

    /** Joins the list of members who accepted an open ride; a driver names one of his verified vehicles. */
    static Object accept(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        if (ride.owner == m.id) {
            return fail("This is your own ride");
        }
        if (ride.status != OPEN) {
            return fail("This ride is already taken");
        }
        if (ride.applicants.containsKey(m.id)) {
            return fail("You have already accepted this ride");
        }
        Map<String, Object> offer = new LinkedHashMap<String, Object>();
        if (ride.type == PASSENGER) {
            Map<String, Object> car = MeApi.verifiedCar(r.store, m.id, r.str("car_id"));
            if (car == null) {
                return fail("Please choose one of your verified vehicles");
            }
            offer.put("car_id", car.get("car_id"));
            offer.put("car_type", car.get("car_type"));
            offer.put("car_color", car.get("car_color"));
        }
        ride.applicants.put(m.id, offer);
        return ok();
    }

    /** The owner withdraws the ride; anyone else withdraws his acceptance (and the pairing, if paired). */
    static Object cancel(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        if (ride.status == FINISHED || ride.status == STARTED) {
            return fail("This ride can no longer be cancelled");
        }
        if (ride.owner == m.id) {
            ride.cancelled = true;
        } else if (ride.involves(m.id)) {
            ride.applicants.remove(m.id);
            if (ride.partner == m.id) {
                ride.partner = 0;
                ride.status = OPEN;
            }
        } else {
            return fail("This is not your ride");
        }
        return ok();
    }

    static Object shareSms(Request r) {
        r.needMember();
        Ride ride = ride(r);
        if (empty(r.str("phone")) || !r.str("phone").startsWith("+")) {
            return fail("Please choose a phone number");
        }
        System.out.println("SMS " + r.str("phone") + " " + ((Map<?, ?>) shareText(r)).get("data"));
        return Json.obj("code", 1, "msg", "The route was sent to " + r.str("name"));
    }

    // ---- matching ----

    /**
     * The owner's list of members who accepted his ride, with the gifts each sent for it; filtered by
     * gender ("NA" both), car_type (passenger rides), no_criminal and gift ("Y": only those).
     */
    static Object matchList(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        if (ride.owner != m.id) {
            return fail("This is not your ride");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<Integer, Map<String, Object>> e : ride.applicants.entrySet()) {
            Member a = r.store.members.get(e.getKey());
            List<Object> gifts = new ArrayList<Object>();
            for (WalletApi.GiftSent g : r.store.area(WalletApi.State.class).gifts) {
                if (g.from == a.id && g.missionId.equals(String.valueOf(ride.id))) {
                    gifts.add(Catalog.gift(r, g.gift));
                }
            }
            Object carType = e.getValue().get("car_type");
            if (!genderMatches(r.str("gender"), a)
                    || ride.type == PASSENGER && !empty(r.str("car_type"))
                    && !Arrays.asList(r.str("car_type").split(",")).contains(String.valueOf(carType))
                    || "Y".equals(r.str("no_criminal")) && !"2".equals(a.authInfo.get("no_criminal_record_status"))
                    || "Y".equals(r.str("gift")) && gifts.isEmpty()) {
                continue;
            }
            Map<String, Object> row = MeApi.person(a);
            row.put("car_type", carType);
            row.put("gift_list", gifts);
            rows.add(row);
        }
        return ok(rows);
    }

    /** The owner pairs his open ride with one of the members who accepted it (mission_member). */
    static Object agree(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        int partner = r.num("mission_member", 0);
        if (ride.owner != m.id) {
            return fail("This is not your ride");
        }
        if (ride.status != OPEN) {
            return fail("This ride is already paired");
        }
        if (!ride.applicants.containsKey(partner)) {
            return fail("This member has not accepted your ride");
        }
        ride.partner = partner;
        ride.status = PAIRED;
        return ok();
    }

    /** The owner turns down a member who accepted his ride. */
    static Object deny(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        if (ride.owner != m.id || ride.applicants.remove(r.num("mission_member", 0)) == null) {
            return fail("This member has not accepted your ride");
        }
        return ok();
    }

    // ---- ride steps ----

    /** The paired ride and whether `m` drives it; refuses anyone else. */
    static boolean drives(Ride ride, Member m) {
        if (ride.partner == 0 || !(ride.owner == m.id || ride.partner == m.id)) {
            throw new StandInServer.Fail("This is not your ride");
        }
        return (ride.type == DRIVER) == (ride.owner == m.id);
    }

    /**
     * One step of a paired ride, asked by the passenger or the driver (PASSENGER_STEPS, DRIVER_STEPS);
     * the driver's plate (car_id at step 9) is kept, and differs from one the passenger entered (16)
     * as step 10. Answers the new status at the top level.
     */
    static Object changeStatus(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r);
        boolean driver = drives(ride, m);
        int to = r.num("status", 0);
        if (!(driver ? DRIVER_STEPS : PASSENGER_STEPS).contains(ride.status + ">" + to)) {
            return fail("This step is not possible now");
        }
        if (to == 16) {
            ride.passengerPlate = r.str("car_id");
        } else if (to == 9 && !empty(r.str("car_id"))) {
            car(ride).put("car_id", r.str("car_id"));
            if (ride.passengerPlate != null && !ride.passengerPlate.equals(r.str("car_id"))) {
                to = 10;
            }
        }
        ride.status = to;
        return Json.obj("code", 1, "status", to);
    }

    /** The driver starts (from 13 or 14) or finishes (from 20) the ride. */
    static Object step(Request r, List<String> from, int to) {
        Member m = r.needMember();
        Ride ride = ride(r);
        if (!drives(ride, m) || !from.contains(String.valueOf(ride.status))) {
            return fail("This step is not possible now");
        }
        ride.status = to;
        if (to == FINISHED) {
            ride.finishTime = System.currentTimeMillis();
        }
        return ok();
    }

    /** Each member of a finished ride rates the other once: stars (average kept) and character traits (counted). */
    static Object evaluate(Request r) {
        Member m = r.needMember();
        Ride ride = ride(r, "mission_id");
        Member other = r.store.members.get(ride.owner == m.id ? ride.partner : ride.owner);
        drives(ride, m);
        if (ride.status != FINISHED || ride.rated.contains(m.id)
                || !String.valueOf(other.id).equals(r.str("evaluation_id"))) {
            return fail("You cannot rate this ride");
        }
        ride.rated.add(m.id);
        int count = other.num("evaluation_count");
        float stars = stars(other);
        other.set("evaluation_starts", (stars * count + r.num("evaluation_stars", 0)) / (count + 1));
        other.set("evaluation_count", count + 1);
        Map<String, Object> traits = other.str("evaluation_characters") == null ? new LinkedHashMap<String, Object>()
                : Json.parseObject(other.str("evaluation_characters"));
        for (String t : r.str("evaluation_characters").split(",")) {
            traits.put(t, (traits.get(t) instanceof Number ? ((Number) traits.get(t)).intValue() : 0) + 1);
        }
        other.set("evaluation_characters", Json.write(traits));
        return ok();
    }
}
