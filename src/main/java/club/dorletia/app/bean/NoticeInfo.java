/*
 * Read-only notice record: Gson fills the fields by their JSON names and the class exposes getters
 * only, so screens read a notice exactly as received.
 */
package club.dorletia.app.bean;

import java.util.List;

/**
 * 官方通知，由 Gson 解析。ntype 为 MESSAGE/LINK/MISSION；nptype 是内含 JSON 的字符串（LINK 的 url）；
 * is_read 为 "1" 表示已读。
 */
public class NoticeInfo {
    String nid;
    String title;
    String ntype;
    String content;
    String nptype;
    /**
     * Holds the Mission tasks and stays null when the JSON lacks this key.
     */
    List<Mission> mission_list;
    String is_read;
    String create_time;

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getNtype() {
        return ntype;
    }

    public String getContent() {
        return content;
    }

    public String getNptype() {
        return nptype;
    }

    public List<Mission> getMission_list() {
        return mission_list;
    }

    public String getIs_read() {
        return is_read;
    }

    public String getCreate_time() {
        return create_time;
    }
}
