package club.dorletia.app.bean;

/**
 * A member who viewed my profile (myGuest). All values are strings as shown on screen.
 */
public class Guest {
    String member_id;
    String nickname;
    String age;
    String datetime;
    String photo;
    String gender;

    public String getMember_id() {
        return member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAge() {
        return age;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }
}
