/*
 * Stand-in for the app's backend, which is not available: one member as the server keeps it.
 * `info` holds the fields under the names of the app's bean UserInfo (String values, and
 * Integer/Long/Float for the int/long/float fields); `authInfo` the fields of AuthInfo.
 */
package club.dorletia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Member {
    public final int id;
    /** Country code of the phone number ("+886"); not part of the member JSON. */
    public String phoneCode = "";
    /** Last known position (login, updateLocation). */
    public double lon, lat;
    public final Map<String, Object> info = new LinkedHashMap<String, Object>();
    public final Map<String, Object> authInfo = new LinkedHashMap<String, Object>();
    /** Album photos as {id, file}. */
    public final List<Map<String, Object>> album = new ArrayList<Map<String, Object>>();

    public Member(int id) {
        this.id = id;
        // the member's own number ("my number"), which others enter as their inviter's
        info.put("UID", String.valueOf(880000 + id));
        // nothing verified yet
        for (String k : new String[]{"natureid_status", "video_status", "mobile_status", "driver_license_status",
                "driver_license_status2", "driver_license_status3", "car_status", "no_criminal_record_status"}) {
            authInfo.put(k, "0");
        }
    }

    public String str(String key) {
        Object v = info.get(key);
        return v == null ? null : v.toString();
    }

    public int num(String key) {
        Object v = info.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public Member set(String key, Object value) {
        if (value == null) {
            info.remove(key);
        } else {
            info.put(key, value);
        }
        return this;
    }

    public String mobile() {
        return str("mobile");
    }

    public String pass() {
        return str("pass");
    }

    /** The member object in UserInfo's field names. */
    public Map<String, Object> toJson() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.putAll(info);
        m.put("authInfo", authInfo);
        m.put("album", album);
        return m;
    }

    /** Only the given UserInfo fields (and id). */
    public Map<String, Object> pick(String... keys) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        for (String k : keys) {
            if (info.containsKey(k)) {
                m.put(k, info.get(k));
            }
        }
        return m;
    }
}
