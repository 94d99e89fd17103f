/*
 * Stand-in for the app's backend, which is not available: the service's own catalogues, which
 * the app can read but never create (profile choices, gifts, VIP and point plans, FAQ, report
 * reasons, car brands). Kept small and in one place. Pictures are the system
 * cover images (plain colour placeholders) served by the server.
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Catalog {
    private Catalog() {
    }

    static final String[] RELATIONSHIPS = {"Single", "In a relationship", "Married", "It's complicated"};
    /** Character tags: {id, name}. */
    static final String[][] CHARACTERS = {{"1", "Cheerful"}, {"2", "Quiet"}, {"3", "Punctual"}, {"4", "Talkative"},
            {"5", "Careful"}, {"6", "Humorous"}};
    /** Interest categories {id, name}; an interest belongs to the category its id starts with. */
    static final String[][] INTEREST_SORTS = {{"1", "Sports"}, {"2", "Music"}, {"3", "Food"}, {"4", "Travel"},
            {"5", "Reading"}};
    static final String[][] INTERESTS = {{"11", "Running"}, {"12", "Swimming"}, {"13", "Cycling"},
            {"21", "Pop"}, {"22", "Rock"}, {"23", "Classical"}, {"31", "Coffee"}, {"32", "Street food"},
            {"33", "Cooking"}, {"41", "Hiking"}, {"42", "Road trips"}, {"43", "Camping"}, {"51", "Novels"},
            {"52", "Comics"}, {"53", "Science"}};
    /** Car brands by level (1 to 3). */
    static final String[][] CAR_BRANDS = {{"City Compact", "Urban Hatch", "Family Sedan"},
            {"Grand Tourer", "Sport Wagon"}, {"Luxury Coupe", "Executive Saloon"}};
    /** Gifts {name, price in pickup points}; ids from 1. */
    static final Object[][] GIFTS = {{"Rose", 10}, {"Coffee", 30}, {"Cake", 50}, {"Teddy bear", 100}};
    /**
     * VIP plans, 16 in the order VIPPassActivity cuts them: level 1 (6), level 2 (6), level 3 (4); each
     * level's first half renews monthly by card ("Credit"), the second half is paid once.
     * {level, months, price}.
     */
    static final int[][] VIP_PLANS = {{1, 1, 150}, {1, 3, 420}, {1, 6, 780}, {1, 1, 180}, {1, 3, 480}, {1, 6, 900},
            {2, 1, 300}, {2, 3, 840}, {2, 6, 1560}, {2, 1, 360}, {2, 3, 960}, {2, 6, 1800},
            {3, 1, 600}, {3, 3, 1680}, {3, 1, 720}, {3, 3, 1920}};
    /** Pickup point packages {money (TWD), points, extra points}. */
    static final int[][] PICKUP_PLANS = {{150, 100, 0}, {450, 300, 15}, {1490, 1000, 80}};
    static final String SERVICE_EMAIL = "service@dorletia.example";
    static final String[][] QNA = {
            {"How do I offer a ride?",
                    "Verify a vehicle under More > Vehicle verification, then post a ride from the hall."},
            {"How do I join a ride?",
                    "Open the hall, pick a ride and tap Accept. The poster chooses among those who accepted."},
            {"What are pickup points?", "The app's currency for gifts. Buy them under My wallet > Top up."},
            {"How do I withdraw gift earnings?",
                    "Bind a PayPal account under Settings > Security, then withdraw from Gift earnings."}};
    /** Report reasons (ReportActivity). */
    static final String[] SYS_NOTES = {"Harassment", "Fake profile", "Dangerous driving", "Did not show up",
            "Inappropriate messages", "Late without notice", "Rude behaviour", "Unsafe vehicle", "Smoking in the car",
            "Asked for money", "Wrong route", "Other"};

    /** A placeholder picture URL: one of the system cover images. */
    static String picture(Request r, int k) {
        List<String> covers = r.store.covers;
        return covers.isEmpty() ? null : r.fileUrl(covers.get(k % covers.size()));
    }

    static List<Object> relationships() {
        List<Object> list = new ArrayList<Object>();
        for (int k = 0; k < RELATIONSHIPS.length; k++) {
            list.add(Json.obj("id", k + 1, "name", RELATIONSHIPS[k]));
        }
        return list;
    }

    /** Taiwan cities, the names the geocoder gives (GoogleApi.CITIES). */
    static List<Object> cities() {
        List<Object> list = new ArrayList<Object>();
        for (int k = 0; k < GoogleApi.CITIES.length; k++) {
            list.add(Json.obj("id", k + 1, "city", GoogleApi.CITIES[k][0]));
        }
        return list;
    }

    static List<Object> tags(String[][] rows) {
        List<Object> list = new ArrayList<Object>();
        for (String[] t : rows) {
            list.add(Json.obj("id", t[0], "name", t[1]));
        }
        return list;
    }

    static Map<String, Object> gift(Request r, int id) {
        if (id < 1 || id > GIFTS.length) {
            return null;
        }
        Object[] g = GIFTS[id - 1];
        return Json.obj("id", id, "name", g[0], "src", picture(r, id - 1), "value", String.valueOf(g[1]));
    }

    static List<Object> vipPlans() {
        List<Object> list = new ArrayList<Object>();
        for (int k = 0; k < VIP_PLANS.length; k++) {
            int[] p = VIP_PLANS[k];
            int perLevel = p[0] == 3 ? 4 : 6;
            int first = p[0] == 1 ? 0 : p[0] == 2 ? 6 : 12;
            boolean renews = k - first < perLevel / 2;
            String name = "VIP " + p[0] + " - " + p[1] + (p[1] == 1 ? " month" : " months")
                    + (renews ? ", auto-renew" : "");
            list.add(Json.obj("name", name, "money", String.valueOf(p[2]), "body", name,
                    "howtopay", renews ? "Credit" : "Credit,ATM,CVS"));
        }
        return list;
    }

    static List<Object> pickupPlans() {
        List<Object> list = new ArrayList<Object>();
        for (int[] p : PICKUP_PLANS) {
            list.add(Json.obj("name", "points_" + p[1], "money", String.valueOf(p[0]), "point", String.valueOf(p[1]),
                    "extra", "+" + p[2], "body", p[1] + " pickup points + " + p[2], "howtopay", "Credit,ATM,CVS"));
        }
        return list;
    }
}
