/*
 * Builds a multipart request whose fields are first collected in one JSON object, then sent as an
 * encoded "json" part plus a "lang" part. The no-argument constructor seeds the object with the
 * signed-in user's credentials, an eight-character signature, the identity and the current
 * location. The boolean constructor starts empty. Callers add fields with addPart, addMAndP or
 * addArray, and must call toJson last, because the JSON is turned into a string only there.
 */
package club.dorletia.app.utils;

import club.dorletia.app.AppContext;
import club.dorletia.app.bean.BaseBean;
import club.dorletia.app.bean.UserInfo;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMultipartEntity extends MultipartEntity {

    /**
     * Never null after construction, so the add methods can be called even when no user is signed
     * in.
     */
    private JSONObject jsonObject = null;

    public MyMultipartEntity() {
        super();

        jsonObject = new JSONObject();
        UserInfo user = AppContext.getUserInfo();
        // With no signed-in user the object stays empty, and the request carries no credentials.
        if (user == null) {
            return;
        }
        String mobile = PreferenceUtils.getString("mobile");
        String pass = PreferenceUtils.getString("pass");
        try {

            String s;

            // WX and FB identities are signed from the wx id and user id. Every other identity
            // uses the stored mobile and pass, where a missing key concatenates as the text
            // "null".
            if (user.getIdentity() != null &&
                    (user.getIdentity().equals("WX") || user.getIdentity().equals("FB"))) {
                s = MD5Util.encode(user.getWx_id() + "SIGNATURE_SALT_PLACEHOLDER" + user.getId()).substring(0, 8);
                jsonObject.put("wx_id", user.getWx_id());
                LogUtil.print("jsonObject");

            } else {
                s = MD5Util.encode(mobile + "SIGNATURE_SALT_PLACEHOLDER" + pass).substring(0, 8);
                jsonObject.put("mobile", mobile);
                jsonObject.put("pass", pass);
                LogUtil.print(mobile);
            }
            // The signature is the first 8 hex characters of the MD5 digest of the two values
            // joined by the salt.
            jsonObject.put("s", s);
            jsonObject.put("identity", user.getIdentity());
            jsonObject.put("long", AppContext.lon);
            jsonObject.put("lat", AppContext.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the no-argument constructor, it adds no user, signature or location fields.
     */
    public MyMultipartEntity(boolean anonymous) {
        super();
        jsonObject = new JSONObject();
    }

    /**
     * 添加用户名密码
     * @param m
     * @param p
     */
    public void addMAndP(String m, String p) {
        // Same signing rule as the constructor, applied to the given pair and stored under "m",
        // "p" and "s".
        String s = MD5Util.encode(m + "SIGNATURE_SALT_PLACEHOLDER" + p).substring(0, 8);
        try {
            jsonObject.put("m", m);
            jsonObject.put("p", p);
            jsonObject.put("s", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts into the JSON object rather than the multipart body, so a repeated key replaces the
     * earlier value.
     */
    public void addPart(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPart(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T extends BaseBean> void addArray(String key, List<T> list) {
        // A null or empty list adds no key at all, not an empty array.
        if (list == null || list.size() <= 0) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            // Only each bean's id is sent, in list order.
            jsonArray.put(list.get(i).getId());
        }

        try {
            jsonObject.put(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toJson() {
        try {
            // The JSON is captured as a string here, so fields added after this call never reach
            // the body.
            addPart("json", new StringBody(Des4.encode(jsonObject.toString())));
            addPart("lang", new StringBody(TDevice.getSystemLang()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
