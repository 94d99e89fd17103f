/*
 * Stand-in for the app's backend, which is not available: everything the server keeps, in memory.
 * Areas added later keep their own state in an object of their own class: store.area(MyState.class).
 */
package club.dorletia.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    /** Every SMS code and text sent, oldest first. */
    public final List<Sms> sms = new ArrayList<Sms>();
    /** Files served at /files/<name>. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** File names of the system cover photos. */
    public final List<String> covers = new ArrayList<String>();
    /** Latest app version; checkVersionUpdate offers an update to older ones. */
    public String latestVersion = "1.0";

    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
    private final SecureRandom random = new SecureRandom();

    public static class Sms {
        /** "reg", "resetPass" or "auth" for codes; for texts, as sendText was told */
        public final String purpose;
        /** `code` holds the code, or the text of a message. */
        public final String phoneCode, phoneNumber, code;
        /** The member who asked (auth), else 0. */
        public final int memberId;
        /** Confirmed by the user with the right code. */
        public boolean confirmed;
        /** Consumed by the step that needed the confirmation (register, resetPass). */
        public boolean used;

        Sms(String purpose, String phoneCode, String phoneNumber, String code, int memberId) {
            this.purpose = purpose;
            this.phoneCode = phoneCode;
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.memberId = memberId;
        }
    }

    /** Next id of a kind ("member", "file", "album", ...), from 1. */
    public synchronized int nextId(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return n;
    }

    /** The state object of an area, made with its no-argument constructor on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        Object o = areas.get(type);
        if (o == null) {
            try {
                o = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            areas.put(type, o);
        }
        return (T) o;
    }

    public synchronized Member memberByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Member m : members.values()) {
            if (mobile.equals(m.mobile())) {
                return m;
            }
        }
        return null;
    }

    /** Stores bytes under a new name (keeping the extension of originalName) and returns the name. */
    public synchronized String saveFile(String originalName, byte[] bytes) {
        String ext = "";
        if (originalName != null && originalName.lastIndexOf('.') >= 0) {
            ext = originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = "f" + nextId("file") + ext;
        files.put(name, bytes);
        return name;
    }

    /** Sends a new 6-digit code: prints it as the SMS gateway would deliver it, and keeps it. */
    public synchronized String sendSms(String purpose, String phoneCode, String phoneNumber, int memberId) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.add(new Sms(purpose, phoneCode == null ? "" : phoneCode, phoneNumber, code, memberId));
        System.out.println("SMS " + (phoneCode == null ? "" : phoneCode) + phoneNumber + " " + code);
        return code;
    }

    /** Sends a text message (kept with the codes, `purpose` as given): prints it as the gateway would deliver it. */
    public synchronized void sendText(String purpose, String phoneNumber, String text, int memberId) {
        sms.add(new Sms(purpose, "", phoneNumber, text, memberId));
        System.out.println("SMS " + phoneNumber + " " + text);
    }

    /** The last code or text sent to a number, or null. */
    public synchronized String lastSms(String phoneNumber) {
        for (int k = sms.size() - 1; k >= 0; k--) {
            if (sms.get(k).phoneNumber.equals(phoneNumber)) {
                return sms.get(k).code;
            }
        }
        return null;
    }

    /**
     * Confirms the newest code of this purpose equal to `code`; `phoneNumber` (when not null) and
     * `memberId` (when not 0) must match too. An "auth" code confirms once; a "reg" or "resetPass"
     * code confirms again until register or resetPass uses it up. Returns it, or null.
     */
    public synchronized Sms confirmSms(String purpose, String code, String phoneNumber, int memberId) {
        for (int k = sms.size() - 1; k >= 0; k--) {
            Sms s = sms.get(k);
            if (s.purpose.equals(purpose) && !s.used && !(s.confirmed && purpose.equals("auth")) && s.code.equals(code)
                    && (phoneNumber == null || s.phoneNumber.equals(phoneNumber))
                    && (memberId == 0 || s.memberId == memberId)) {
                s.confirmed = true;
                return s;
            }
        }
        return null;
    }

    /** Uses up a confirmed, unused code of this purpose for the number; false when there is none. */
    public synchronized boolean useConfirmed(String purpose, String phoneNumber) {
        for (int k = sms.size() - 1; k >= 0; k--) {
            Sms s = sms.get(k);
            if (s.purpose.equals(purpose) && s.confirmed && !s.used && s.phoneNumber.equals(phoneNumber)) {
                s.used = true;
                return true;
            }
        }
        return false;
    }
}
