// Stand-in for Umeng push (com.umeng.message.entity.UMessage): a push message parsed from its JSON
// {"msg_id":..., "body":{"title":..., "text":...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
    }
}
