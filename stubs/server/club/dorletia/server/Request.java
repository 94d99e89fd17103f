/*
 * Stand-in for the app's backend, which is not available: one request as the app sends it.
 * POST multipart/form-data with part `json` = Base64(DES/CBC/PKCS5Padding(JSON text)), part `lang`
 * and any file parts; or GET with query parameters (read for POST too).
 */
package club.dorletia.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Request {
    private static final String KEY = "d0rLet1a";
    private static final String IV = "31415926";

    public final StandInServer server;
    public final Store store;
    public final String method, path, host;
    /** Query string parameters. */
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    /** Text parts other than `json` (e.g. `lang`), and url-encoded form fields. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** The decrypted `json` part (empty when there is none). */
    public Map<String, Object> json = new LinkedHashMap<String, Object>();
    /** File parts by part name. */
    public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    Request(StandInServer server, HttpExchange ex) throws Exception {
        this.server = server;
        this.store = server.store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1:" + server.getPort();
        decodeForm(ex.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
            parseMultipart(body, boundary);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        String enc = fields.remove("json");
        if (enc != null && !enc.trim().isEmpty()) {
            json = Json.parseObject(decrypt(enc));
        }
    }

    /** A parameter as text: from the JSON, else the query, else the other parts; null if absent. */
    public String str(String key) {
        Object v = json.get(key);
        if (v != null) {
            return v.toString();
        }
        if (query.containsKey(key)) {
            return query.get(key);
        }
        return fields.get(key);
    }

    public int num(String key, int def) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (Exception e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return Double.parseDouble(str(key));
        } catch (Exception e) {
            return def;
        }
    }

    /** The member named by `mobile` whose `pass` matches, or null. */
    public Member member() {
        Member m = store.memberByMobile(str("mobile"));
        return m != null && m.pass() != null && m.pass().equals(str("pass")) ? m : null;
    }

    /** Like member(), but answers code 0 when there is none. */
    public Member needMember() {
        Member m = member();
        if (m == null) {
            throw new StandInServer.Fail("Please log in again");
        }
        return m;
    }

    /** A URL on this server (as the client reached it) for a stored file. */
    public String fileUrl(String name) {
        return "http://" + host + "/files/" + name;
    }

    /** Stores the file part `part` and returns its URL, or null when the part is missing. */
    public String saveUpload(String part) {
        Upload u = files.get(part);
        return u == null ? null : fileUrl(store.saveFile(u.filename, u.bytes));
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = param(head, "name");
            String filename = param(head, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, new Upload(filename, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String param(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = from; k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[k + j] != pattern[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static void decodeForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return c;
    }

    /** The inverse of the app's Des4.encode. */
    public static String decrypt(String base64) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64.trim())),
                StandardCharsets.UTF_8);
    }

    /** The same as the app's Des4.encode (for test clients). */
    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
    }
}
