/*
 * Read-only row data: Gson fills the four String fields, there are no setters, and the id comes
 * from BaseBean.
 */
package club.dorletia.app.bean;

/**
 * 黑名单中的一位用户，id 作为 "ban_id" 解除封锁。由 Gson 解析。
 */
public class BlackList extends BaseBean {
    String nickname;
    String age;
    String photo;
    String gender;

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
}
