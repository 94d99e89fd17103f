/*
 * Stand-in for the app's backend, which is not available; here for the Google web APIs the app
 * calls: directions (one straight route between the two points), place details and reverse
 * geocode (address of the nearest Taiwan city), all computed from the request's coordinates.
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the Directions, Place Details and Geocoding paths from the request's coordinates alone
 * and never reads an API key, unlike Google's services, which answer REQUEST_DENIED without a
 * valid key; any request whose points parse gets status OK.
 */
public class GoogleApi {
    /** Taiwan cities and counties (Chinese names, as zh-TW addresses spell them) and their centres. */
    static final Object[][] CITIES = {
            {"\u53f0\u5317\u5e02", 25.0330, 121.5654}, {"\u65b0\u5317\u5e02", 25.0120, 121.4650},
            {"\u57fa\u9686\u5e02", 25.1276, 121.7392}, {"\u6843\u5712\u5e02", 24.9936, 121.3010},
            {"\u65b0\u7af9\u5e02", 24.8138, 120.9675}, {"\u82d7\u6817\u7e23", 24.5602, 120.8214},
            {"\u53f0\u4e2d\u5e02", 24.1477, 120.6736}, {"\u5f70\u5316\u7e23", 24.0518, 120.5161},
            {"\u5357\u6295\u7e23", 23.9609, 120.9719}, {"\u96f2\u6797\u7e23", 23.7092, 120.4313},
            {"\u5609\u7fa9\u5e02", 23.4801, 120.4491}, {"\u53f0\u5357\u5e02", 22.9999, 120.2270},
            {"\u9ad8\u96c4\u5e02", 22.6273, 120.3014}, {"\u5c4f\u6771\u7e23", 22.5519, 120.5488},
            {"\u5b9c\u862d\u7e23", 24.7021, 121.7378}, {"\u82b1\u84ee\u7e23", 23.9872, 121.6016},
            {"\u53f0\u6771\u7e23", 22.7583, 121.1444}};
    /** Assumed average driving speed, metres per second (40 km/h). */
    static final double SPEED = 40000 / 3600.0;

    static void register(StandInServer s) {
        s.handle("directions/json", GoogleApi::directions);
        s.handle("details/json", GoogleApi::placeDetails);
        s.handle("geocode/json", GoogleApi::geocode);
    }

    /** "lat,lng" as {lat, lng}, or null. */
    static double[] point(String text) {
        try {
            String[] p = text.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    static Object directions(Request r) {
        double[] a = point(r.str("origin"));
        double[] b = point(r.str("destination"));
        if (a == null || b == null) {
            return Json.obj("status", "INVALID_REQUEST", "routes", Collections.emptyList());
        }
        // Distance is the great-circle length and duration that length at the fixed speed, at
        // least one minute, where Google measures along roads; for example 12 km gives 12000 /
        // 11.11 = 1080 s, shown as "18 mins".
        long metres = Math.round(haversine(a, b));
        long seconds = Math.max(60, Math.round(metres / SPEED));
        Map<String, Object> distance = Json.obj("text", metres < 1000 ? metres + " m"
                : String.format(Locale.US, "%.1f km", metres / 1000.0), "value", metres);
        Map<String, Object> duration = Json.obj("text", seconds < 3600 ? seconds / 60 + " mins"
                : seconds / 3600 + " hours " + seconds % 3600 / 60 + " mins", "value", seconds);
        Map<String, Object> polyline = Json.obj("points", encode(a, b));
        Map<String, Object> step = Json.obj("distance", distance, "duration", duration, "start_location", latLng(a),
                "end_location", latLng(b), "polyline", polyline, "travel_mode", "DRIVING",
                "html_instructions", "Head to " + address(b));
        List<Object> steps = new ArrayList<Object>();
        steps.add(step);
        Map<String, Object> leg = Json.obj("distance", distance, "duration", duration, "start_address", address(a),
                "end_address", address(b), "start_location", latLng(a), "end_location", latLng(b), "steps", steps);
        List<Object> legs = new ArrayList<Object>();
        legs.add(leg);
        Map<String, Object> bounds = Json.obj(
                "northeast", latLng(new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1])}),
                "southwest", latLng(new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
        List<Object> routes = new ArrayList<Object>();
        routes.add(Json.obj("summary", "", "bounds", bounds, "legs", legs, "overview_polyline", polyline,
                "warnings", Collections.emptyList(), "waypoint_order", Collections.emptyList()));
        return Json.obj("status", "OK", "routes", routes);
    }

    /** Place ids are "lat,lng" (as geocode gives them); any other id is not found. */
    static Object placeDetails(Request r) {
        String id = r.str("placeid");
        if (id == null || id.isEmpty()) {
            return Json.obj("status", "INVALID_REQUEST");
        }
        double[] p = point(id);
        if (p == null) {
            return Json.obj("status", "NOT_FOUND");
        }
        return Json.obj("status", "OK", "result", Json.obj("place_id", id, "name", nearestCity(p) + " " + id,
                "formatted_address", address(p), "geometry", Json.obj("location", latLng(p))));
    }

    /**
     * Returns a single result from the nearest city centre, with no address_components or types,
     * where Google's reverse geocoding returns several results with both.
     */
    static Object geocode(Request r) {
        double[] p = point(r.str("latlng"));
        List<Object> results = new ArrayList<Object>();
        if (p == null) {
            return Json.obj("status", "INVALID_REQUEST", "results", results);
        }
        results.add(Json.obj("formatted_address", address(p), "place_id", p[0] + "," + p[1],
                "geometry", Json.obj("location", latLng(p))));
        return Json.obj("status", "OK", "results", results);
    }

    static Map<String, Object> latLng(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    static String nearestCity(double[] p) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double d = haversine(p, new double[]{(Double) c[1], (Double) c[2]});
            if (d < bestDistance) {
                bestDistance = d;
                best = (String) c[0];
            }
        }
        return best;
    }

    /** "Taiwan" + nearest city + coordinates, in Chinese; the app reads the city ending in the city/county character. */
    static String address(double[] p) {
        return String.format(Locale.US, "\u53f0\u7063%s %.5f,%.5f", nearestCity(p), p[0], p[1]);
    }

    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Google's encoded polyline format. */
    static String encode(double[]... points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, b);
            encodeValue(lng - lastLng, b);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void encodeValue(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }
}
