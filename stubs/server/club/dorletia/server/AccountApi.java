/*
 * Stand-in for the app's backend, which is not available: the account and start-up endpoints
 * (api_member_account/..., api_me/index, getMemberSetting, updateMemberSetting,
 * checkVersionUpdate, api_mission/updateLocation), the system cover photos, album photos and the
 * verification video.
 */
package club.dorletia.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class AccountApi {
    /**
     * Each pair is a dial code, answered as "code", then a country name, answered as "country".
     */
    static final String[][] PHONE_CODES = {{"+886", "Taiwan"}, {"+852", "Hong Kong"}, {"+853", "Macau"},
            {"+86", "China"}, {"+65", "Singapore"}, {"+60", "Malaysia"}, {"+81", "Japan"}, {"+1", "United States"}};
    /**
     * The only fields registerMore copies into a member.
     */
    static final List<String> PROFILE = Arrays.asList("nickname", "gender", "birth_year", "birth_month", "birth_day",
            "sexorient", "height", "blood", "relationship", "school", "career", "character", "city", "interest");
    /**
     * Every one of these switches starts as "Y" in register, and updateMemberSetting can set it
     * only to "Y" or "N".
     */
    static final List<String> SETTINGS = Arrays.asList("allow_push_notification", "app_vibrate",
            "notification_visitor", "notification_nearmission");
    static final String[] POWER = {"vip", "vip_type", "vip_end_time", "vip_1_end_time_save", "vip_2_end_time_save",
            "look_picture", "look_info", "look_video", "active_show", "look_picture_total", "look_info_total",
            "look_video_total", "active_show_total", "pickup_point"};
    /**
     * Colours as 0xRRGGBB, one cover per colour, so the covers are numbered 1 to 4.
     */
    static final int[] COVER_COLORS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFD54F};

    static void register(StandInServer s) {
        // Covers are made before any handler is mapped, so getSystemCovers always has files to
        // list.
        makeCovers(s.store);
        // Both phone-code paths answer the same fixed list.
        s.handle("api_member_account/getPhoneCode_reg", AccountApi::phoneCodes);
        s.handle("api_member_account/getPhoneCode", AccountApi::phoneCodes);
        s.handle("api_member_account/sendAuthSms_reg", AccountApi::sendAuthSmsReg);
        s.handle("api_member_account/confirmAuthSms_reg", AccountApi::confirmAuthSmsReg);
        s.handle("api_member_account/register", AccountApi::registerMember);
        s.handle("api_member_account/login", AccountApi::login);
        s.handle("api_member_account/getMyInfo", r -> ok(r.needMember().toJson()));
        s.handle("api_member_account/registerMore", AccountApi::registerMore);
        s.handle("api_member_account/uploadPhoto", AccountApi::uploadPhoto);
        s.handle("api_member_account/deletePhoto", AccountApi::deletePhoto);
        s.handle("api_member_account/uploadVideo", AccountApi::uploadVideo);
        s.handle("api_member_account/getSystemCovers", AccountApi::systemCovers);
        s.handle("api_member_account/sendAuthSms_resetPass", AccountApi::sendAuthSmsResetPass);
        s.handle("api_member_account/confirmAuthSms_resetPass", AccountApi::confirmAuthSmsResetPass);
        s.handle("api_member_account/resetPass", AccountApi::resetPass);
        s.handle("api_member_account/sendAuthSms", AccountApi::sendAuthSms);
        s.handle("api_member_account/confirmAuthSms", AccountApi::confirmAuthSms);
        s.handle("api_member_account/getMyAuth", r -> ok(r.needMember().authInfo));
        s.handle("api_me/getMemberSetting", r -> ok(r.needMember().pick(SETTINGS.toArray(new String[0]))));
        s.handle("api_me/updateMemberSetting", AccountApi::updateMemberSetting);
        s.handle("api_me/index", r -> ok(r.needMember().pick("nickname", "photo", "coverphoto", "car_status",
                "video_status", "natureid_status")));
        s.handle("api_me/checkVersionUpdate", AccountApi::checkVersionUpdate);
        s.handle("api_mission/updateLocation", AccountApi::updateLocation);
    }

    static Object phoneCodes(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (String[] c : PHONE_CODES) {
            list.add(Json.obj("code", c[0], "country", c[1]));
        }
        return ok(list);
    }

    /**
     * Throws StandInServer.Fail instead of returning fail; a null, empty or whitespace-only number
     * is refused, and any other number is trimmed, so " 0912 " becomes "0912".
     */
    static String needNumber(Request r) {
        String number = r.str("phone_number");
        if (number == null || number.trim().isEmpty()) {
            throw new StandInServer.Fail("Please enter your phone number");
        }
        return number.trim();
    }

    static Object sendAuthSmsReg(Request r) {
        String number = needNumber(r);
        // A number that is already in use gets no code.
        if (r.store.memberByMobile(number) != null) {
            return fail("This phone number is already registered");
        }
        // Passes member id 0 because nobody is logged in yet; sendAuthSms passes the member's own
        // id.
        r.store.sendSms("reg", r.str("phone_code"), number, 0);
        return ok();
    }

    static Object confirmAuthSmsReg(Request r) {
        String number = r.str("phone_number");
        // String.valueOf turns a missing sms_code into the text "null". An empty number is passed
        // as null and any other number is trimmed.
        return r.store.confirmSms("reg", String.valueOf(r.str("sms_code")), number == null || number.isEmpty()
                ? null : number.trim(), 0) != null ? ok() : fail("Wrong verification code");
    }

    static Object registerMember(Request r) {
        String number = needNumber(r);
        String pass = r.str("pass");
        if (pass == null || pass.isEmpty()) {
            return fail("Please enter a password");
        }
        if (r.store.memberByMobile(number) != null) {
            return fail("This phone number is already registered");
        }
        // This check runs last, so useConfirmed is reached only after the number, the password and
        // the duplicate check have passed.
        if (!r.store.useConfirmed("reg", number)) {
            return fail("Please verify your phone number first");
        }
        // A missing phone_code is stored as "".
        Member m = register(r.store, number, pass, r.str("phone_code") == null ? "" : r.str("phone_code"));
        // Coordinates absent from the request default to 0.
        m.lon = r.dbl("long", 0);
        m.lat = r.dbl("lat", 0);
        return ok(Json.obj("member", m.toJson()));
    }

    /** Keeps a new member as registration leaves it: no ratings yet, VIP level 0 and its quotas, every setting on. */
    public static Member register(Store store, String number, String pass, String phoneCode) {
        // Ids come from the "member" counter, and imtoken is built from the id, so id 7 gets
        // "7:imtoken".
        Member m = new Member(store.nextId("member"));
        m.phoneCode = phoneCode;
        // standardPower runs first, then the account fields; evaluation_characters holds six zero
        // counters keyed "1" to "6".
        standardPower(m).set("mobile", number).set("pass", pass).set("identity", "SYS").set("imtoken", m.id + ":imtoken")
                .set("coverphoto_type", 0).set("coverphoto_status", 0).set("evaluation_starts", 0f)
                .set("evaluation_characters", "{\"1\":0,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0}")
                .set("vip_1_end_time_save", 0L).set("vip_2_end_time_save", 0L)
                .set("pickup_point", "0").set("show_reward", "N");
        for (String k : SETTINGS) {
            m.set(k, "Y");
        }
        // The auth mobile joins code and number, so "+886" and "912345678" give "+886912345678".
        // Status "2" is the verified value that AuthApi.verified also writes.
        m.authInfo.put("member_id", String.valueOf(m.id));
        m.authInfo.put("mobile", m.phoneCode + number);
        m.authInfo.put("mobile_status", "2");
        store.members.put(m.id, m);
        return m;
    }

    /** VIP level 0 with its daily quotas: a new member's, and what remains when a level ends. */
    static Member standardPower(Member m) {
        // Each quota starts with its remaining count equal to its total: 3 each for pictures, info
        // and video, and 1 for active show.
        return m.set("vip", 0).set("vip_type", 0).set("vip_end_time", 0L).set("look_picture", 3)
                .set("look_picture_total", 3).set("look_info", 3).set("look_info_total", 3).set("look_video", 3)
                .set("look_video_total", 3).set("active_show", 1).set("active_show_total", 1);
    }

    static Object login(Request r) {
        String mobile = r.str("mobile");
        Member m = r.store.memberByMobile(mobile);
        if (mobile == null || mobile.isEmpty() || m == null) {
            return fail("This phone number is not registered");
        }
        // A request without pass compares unequal, because equals(null) is false, and gets "Wrong
        // password".
        if (!m.pass().equals(r.str("pass"))) {
            return fail("Wrong password");
        }
        // The stored position is the fallback, so a login without coordinates keeps the old ones.
        m.lon = r.dbl("long", m.lon);
        m.lat = r.dbl("lat", m.lat);
        return ok(Json.obj("member", m.toJson()));
    }

    static Object registerMore(Request r) {
        Member m = r.needMember();
        for (String k : PROFILE) {
            // Only keys present in the request body change the member, and a present key
            // overwrites even with an empty value.
            if (r.json.containsKey(k)) {
                m.set(k, r.str(k));
            }
        }
        return ok();
    }

    public static Object uploadPhoto(Request r) {
        Member m = r.needMember();
        // Type 1 is the profile photo, 2 an album photo and 3 the cover photo. Types 1 and 3
        // answer the bare URL, while type 2 answers an object.
        int type = r.num("type", 0);
        if (type != 1 && type != 2 && type != 3) {
            return fail("Unknown photo type");
        }
        String url = r.saveUpload("photo");
        if (url == null) {
            return fail("No photo received");
        }
        if (type == 1) {
            m.set("photo", url);
        } else if (type == 3) {
            m.set("coverphoto", url);
        } else {
            // Album ids come from their own "album" counter; deletePhoto later matches this id.
            int id = r.store.nextId("album");
            m.album.add(Json.obj("id", id, "file", url));
            return ok(Json.obj("id", id, "src", url));
        }
        return ok(url);
    }

    /** An album photo (type 2) by its id. */
    static Object deletePhoto(Request r) {
        Member m = r.needMember();
        // A missing photo_id becomes 0, which fails unless an album entry has id 0. Only the first
        // matching entry is removed.
        int id = r.num("photo_id", 0);
        for (int k = 0; k < m.album.size(); k++) {
            if (((Number) m.album.get(k).get("id")).intValue() == id) {
                m.album.remove(k);
                return ok();
            }
        }
        return fail("No such photo");
    }

    /** The verification video; verified at once, as vehicles are (MeApi.uploadCarAuth). */
    static Object uploadVideo(Request r) {
        Member m = r.needMember();
        String url = r.saveUpload("video");
        if (url == null) {
            return fail("No video received");
        }
        m.authInfo.put("video", url);
        // Marks video_status as "2" in both authInfo and the member fields.
        AuthApi.verified(m, "video_status");
        return ok();
    }

    static Object systemCovers(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (int k = 0; k < r.store.covers.size(); k++) {
            // Ids are 1-based positions in store.covers, so "cover2.png" gets id 2.
            list.add(Json.obj("id", k + 1, "filename", r.fileUrl(r.store.covers.get(k))));
        }
        return ok(list);
    }

    static Object sendAuthSmsResetPass(Request r) {
        String number = needNumber(r);
        // Unlike registration, the number must already belong to a member.
        if (r.store.memberByMobile(number) == null) {
            return fail("This phone number is not registered");
        }
        r.store.sendSms("resetPass", r.str("phone_code"), number, 0);
        return ok();
    }

    static Object confirmAuthSmsResetPass(Request r) {
        String number = r.str("phone_number");
        return r.store.confirmSms("resetPass", String.valueOf(r.str("sms_code")), number == null || number.isEmpty()
                ? null : number.trim(), 0) != null ? ok() : fail("Wrong verification code");
    }

    static Object resetPass(Request r) {
        String number = needNumber(r);
        Member m = r.store.memberByMobile(number);
        String pass = r.str("pass");
        if (m == null) {
            return fail("This phone number is not registered");
        }
        if (pass == null || pass.isEmpty()) {
            return fail("Please enter a password");
        }
        // Asks for a "resetPass" confirmation, a different purpose from the "reg" one used at
        // sign-up.
        if (!r.store.useConfirmed("resetPass", number)) {
            return fail("Please verify your phone number first");
        }
        m.set("pass", pass);
        return ok();
    }

    /** PhoneAuthenActivity: a code to bind a (new) number to the logged-in member. */
    static Object sendAuthSms(Request r) {
        Member m = r.needMember();
        String number = needNumber(r);
        Member other = r.store.memberByMobile(number);
        // The member's own current number is allowed; a number held by another member is refused.
        if (other != null && other != m) {
            return fail("This phone number is used by another account");
        }
        // Passes the member's id so that confirmAuthSms can find the code by id without a number.
        r.store.sendSms("auth", r.str("phone_code"), number, m.id);
        return ok();
    }

    static Object confirmAuthSms(Request r) {
        Member m = r.needMember();
        // The code is looked up by purpose and member id with a null number; the Sms that comes
        // back carries the number to bind.
        Store.Sms sms = r.store.confirmSms("auth", String.valueOf(r.str("sms_code")), null, m.id);
        if (sms == null) {
            return fail("Wrong verification code");
        }
        // Sets the used flag here, since this path makes no useConfirmed call.
        sms.used = true;
        m.phoneCode = sms.phoneCode;
        m.set("mobile", sms.phoneNumber);
        m.authInfo.put("mobile", sms.phoneCode + sms.phoneNumber);
        m.authInfo.put("mobile_status", "2");
        return ok();
    }

    static Object updateMemberSetting(Request r) {
        Member m = r.needMember();
        String field = r.str("field");
        String value = r.str("value");
        // Both the field and the value are checked, and the value is case-sensitive, so "y" is
        // refused.
        if (!SETTINGS.contains(field) || !("Y".equals(value) || "N".equals(value))) {
            return fail("Unknown setting");
        }
        m.set(field, value);
        return ok();
    }

    /** "2": up to date; "3": an update exists (bug "N": not forced). */
    static Object checkVersionUpdate(Request r) {
        // Answers without the ok wrapper. Code "2" means the client's version is equal to or newer
        // than latestVersion.
        if (compareVersions(r.str("version"), r.store.latestVersion) >= 0) {
            return Json.obj("code", "2");
        }
        return Json.obj("code", "3", "bug", "N", "version", r.store.latestVersion);
    }

    /**
     * A null client version counts as "0", and the shorter version is padded with zeros, so "1.2"
     * equals "1.2.0". Parts compare as numbers, so "1.10" beats "1.9". b is split directly, so it
     * must not be null.
     */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? leadingInt(x[k]) : 0;
            int q = k < y.length ? leadingInt(y[k]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static int leadingInt(String s) {
        // Skips leading non-digits and keeps the first run of digits, so "3beta" gives 3, "rc2"
        // gives 2 and "x" gives 0. Cutting to 9 digits keeps parseInt from overflowing:
        // "12345678901" gives 123456789.
        String digits = s.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 9 ? digits.substring(0, 9) : digits);
    }

    static Object updateLocation(Request r) {
        Member m = r.needMember();
        m.lon = r.dbl("long", m.lon);
        m.lat = r.dbl("lat", m.lat);
        return ok();
    }

    /** A few solid-colour PNG cover photos, served as /files/cover<n>.png. */
    static void makeCovers(Store store) {
        // Sets headless mode before any image is built, so AWT needs no display; a value that is
        // already set is kept.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        for (int k = 0; k < COVER_COLORS.length; k++) {
            // Every pixel of the 160 by 120 image gets the same colour.
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) {
                for (int y = 0; y < 120; y++) {
                    image.setRGB(x, y, COVER_COLORS[k]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Encodes to memory; a failure becomes unchecked and stops register.
                ImageIO.write(image, "png", out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Files are keyed "cover1.png", "cover2.png" and so on, and the order in covers gives
            // the ids that systemCovers answers.
            String name = "cover" + (k + 1) + ".png";
            store.files.put(name, out.toByteArray());
            store.covers.add(name);
        }
    }
}
