/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns hex text.
 */
package club.dorletia.app.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    /**
     * @return 32 位小写十六进制
     */
    public static String encode(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask turns a negative byte into 0–255, and %02x pads it to two digits,
                // so each of the 16 bytes adds exactly two characters; -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
