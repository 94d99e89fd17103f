/*
 * Holds one gift record as Gson reads it: the other member's profile fields, the gift's name,
 * image and value, two status texts, a pickup point, a status number and a time. The class has
 * getters only, so a record is read-only once parsed.
 */
package club.dorletia.app.bean;

/**
 * 送出/收到礼物的记录，由 Gson 解析。member_id 是字符串，作为 "member_id" extra 传给 UserInfoActivity。
 */
public class GiftRecord {
    String member_id;
    String nickname;
    String age;
    String photo;
    String gender;
    String name;
    String src;
    String value;
    String status_str_give;
    String status_str_received;
    String pickup_point;
    /**
     * This is the only non-string field, so a missing status reads as 0 while missing strings stay
     * null.
     */
    int status;
    String add_time;

    public String getMember_id() {
        return member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public String getValue() {
        return value;
    }

    public String getStatus_str_give() {
        return status_str_give;
    }

    public String getStatus_str_received() {
        return status_str_received;
    }

    public String getPickup_point() {
        return pickup_point;
    }

    public int getStatus() {
        return status;
    }

    public String getAdd_time() {
        return add_time;
    }
}
