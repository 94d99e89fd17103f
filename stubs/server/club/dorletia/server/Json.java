/*
 * Stand-in for the app's backend, which is not available: JSON through Gson. Objects are
 * Map<String,Object>, arrays List<Object>, numbers Long or Double.
 */
package club.dorletia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Json() {
    }

    /** Parses a JSON object; an empty text gives an empty object. */
    public static Map<String, Object> parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        return GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** A new object from key, value, key, value... */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < keyValues.length; k += 2) {
            m.put((String) keyValues[k], keyValues[k + 1]);
        }
        return m;
    }

    public static String write(Object v) {
        return GSON.toJson(v);
    }
}
