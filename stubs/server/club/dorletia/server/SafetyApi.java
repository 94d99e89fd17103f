/*
 * Stand-in for the app's backend, which is not available: safety. The emergency contact
 * (updateEmergContact, kept in the member's authInfo), the SOS message to it (send110HelpSMS), the
 * help messages of the recording screen (sendHelpSMS, sendHelpLoc; in its trial, is_test other than
 * "N", they go to the member's own phone), and the app package that the update check downloads.
 * Each message is printed as the SMS gateway would deliver it, and kept with the SMS codes.
 */
package club.dorletia.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static club.dorletia.server.StandInServer.fail;
import static club.dorletia.server.StandInServer.ok;

public class SafetyApi {

    static void register(StandInServer s) {
        s.handle("api_member_account/updateEmergContact", SafetyApi::contact);
        s.handle("api_mission/send110HelpSMS", SafetyApi::sos);
        s.handle("api_mission/sendHelpSMS", r -> help(r, false));
        s.handle("api_mission/sendHelpLoc", r -> help(r, true));
        s.store.files.put("apk/sample.apk", appPackage(s.store.latestVersion));
    }

    /** The package of the latest version: a zip holding its version name. */
    static byte[] appPackage(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Object contact(Request r) {
        Member m = r.needMember();
        if (MissionApi.empty(r.str("emergent_contact_name")) || MissionApi.empty(r.str("emergent_contact_phone"))) {
            return fail("Please choose an emergency contact");
        }
        m.authInfo.put("emergent_contact_name", r.str("emergent_contact_name"));
        m.authInfo.put("emergent_contact_phone", r.str("emergent_contact_phone").trim());
        return ok();
    }

    static String contactPhone(Member m) {
        Object phone = m.authInfo.get("emergent_contact_phone");
        if (phone == null || phone.toString().isEmpty()) {
            throw new StandInServer.Fail("Please set an emergency contact first");
        }
        return phone.toString();
    }

    /** The SOS with the position, address and car that the screen sends, to the emergency contact. */
    static Object sos(Request r) {
        Member m = r.needMember();
        r.store.sendText("sos", contactPhone(m), String.format("SOS from %s (%s) at %s (%s,%s), car %s",
                m.str("nickname"), m.mobile(), r.str("address"), r.str("lat"), r.str("long"), r.str("car_id")), m.id);
        return ok();
    }

    /** A help message, or the member's last known place, sent by SMS; the text is answered as `content`. */
    static Object help(Request r, boolean place) {
        Member m = r.needMember();
        boolean trial = !"N".equals(r.str("is_test"));
        String text = String.format("%s%s (%s) asks for help", trial ? "[Trial] " : "", m.str("nickname"), m.mobile());
        if (place) {
            text += String.format(" at %s (%s,%s)", GoogleApi.address(new double[]{m.lat, m.lon}), m.lat, m.lon);
        }
        r.store.sendText(place ? "help_loc" : "help", trial ? m.mobile() : contactPhone(m), text, m.id);
        return Json.obj("code", 1, "content", text);
    }
}
