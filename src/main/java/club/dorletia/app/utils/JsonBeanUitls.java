/*
 * Converts JSON text and objects through one shared Gson instance. Blank text returns null before
 * reaching Gson, but malformed JSON still makes fromJson throw.
 */
package club.dorletia.app.utils;

import com.google.gson.Gson;

/**
 * 对象与 JSON 互转
 */
public class JsonBeanUitls {

    private static final Gson gson = new Gson();

    /**
     * @return json 为 null 或空时返回 null
     */
    public static <T> T json2bean(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    public static String bean2json(Object bean) {
        return gson.toJson(bean);
    }
}
