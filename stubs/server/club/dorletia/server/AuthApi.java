/*
 * Stand-in for the app's backend, which is not available: the verification uploads (uploadID,
 * uploadNoCriminalRecord) and the agency application (uploadUserInfo). Nobody reviews uploads here,
 * so, as uploadCarAuth does, an upload with all its parts is verified at once (status "2"); the
 * states are kept in Member.authInfo and answered by getMyAuth, api_me/index and the profile.
 */
package club.dorletia.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class AuthApi {
    static final String[] APPLICATION = {"name", "old_name", "birthday", "place", "permanent_address",
            "mailing_address", "natureid", "phone", "email"};

    /** What this area keeps. */
    public static class State {
        /** The last agency application of each member: its fields and the two ID photo URLs. */
        public final Map<Integer, Map<String, Object>> applications = new HashMap<Integer, Map<String, Object>>();
    }

    static void register(StandInServer s) {
        s.handle("api_member_account/uploadID", AuthApi::uploadId);
        s.handle("api_member_account/uploadNoCriminalRecord", AuthApi::uploadNoCriminalRecord);
        s.handle("api_member_account/uploadUserInfo", AuthApi::uploadUserInfo);
    }

    static Object uploadId(Request r) {
        Member m = r.needMember();
        String number = r.str("natureid") == null ? "" : r.str("natureid").trim();
        if (number.isEmpty()) {
            return fail("Please enter your ID number");
        }
        if (!r.files.containsKey("pic1") || !r.files.containsKey("pic2")) {
            return fail("Please add both sides of your ID card");
        }
        m.authInfo.put("natureid", number);
        m.authInfo.put("natureid_pic1", r.saveUpload("pic1"));
        m.authInfo.put("natureid_pic2", r.saveUpload("pic2"));
        verified(m, "natureid_status");
        return ok();
    }

    static Object uploadNoCriminalRecord(Request r) {
        Member m = r.needMember();
        String url = r.saveUpload("no_criminal_record");
        if (url == null) {
            return fail("Please add a photo of your certificate");
        }
        m.authInfo.put("no_criminal_record", url);
        verified(m, "no_criminal_record_status");
        return Json.obj("code", 1, "msg", "Certificate verified");
    }

    static Object uploadUserInfo(Request r) {
        Member m = r.needMember();
        Map<String, Object> application = new LinkedHashMap<String, Object>();
        for (String k : APPLICATION) {
            boolean optional = k.equals("old_name") || k.equals("mailing_address");
            if (!optional && (r.str(k) == null || r.str(k).trim().isEmpty())) {
                return fail("Please fill in all the fields");
            }
            application.put(k, r.str(k));
        }
        if (!r.files.containsKey("natureid_pic1") || !r.files.containsKey("natureid_pic2")) {
            return fail("Please add both sides of your ID card");
        }
        application.put("natureid_pic1", r.saveUpload("natureid_pic1"));
        application.put("natureid_pic2", r.saveUpload("natureid_pic2"));
        r.store.area(State.class).applications.put(m.id, application);
        return ok();
    }

    /** A status verified in the auth info and in the member fields that api_me/index picks. */
    static void verified(Member m, String status) {
        m.authInfo.put(status, "2");
        m.set(status, "2");
    }
}
