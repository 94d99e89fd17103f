/*
 * Holds the application form as String fields, each with a plain getter and setter and no other
 * logic. Every field stays null until it is set, and Gson leaves null fields out by default, so a
 * half-filled draft serialises only the entries already given.
 */
package club.dorletia.app.bean;

/**
 * Draft of the agency application form, kept as JSON in the preferences.
 */
public class ApplyInfo {
    /**
     * natureid_pic1 and natureid_pic2 are two separate picture entries, stored beside the natureid
     * field below.
     */
    String natureid_pic1;
    String natureid_pic2;
    String name;
    /**
     * old_name is kept apart from name. Neither is checked here, so any string or null is
     * accepted.
     */
    String old_name;
    String birthday;
    String place;
    String permanent_address;
    String mailing_address;
    String natureid;
    String phone;
    String email;

    /**
     * Getters and setters do no checking or trimming; values go in and come out unchanged.
     */
    public String getNatureid_pic1() {
        return natureid_pic1;
    }

    public void setNatureid_pic1(String natureid_pic1) {
        this.natureid_pic1 = natureid_pic1;
    }

    public String getNatureid_pic2() {
        return natureid_pic2;
    }

    public void setNatureid_pic2(String natureid_pic2) {
        this.natureid_pic2 = natureid_pic2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOld_name() {
        return old_name;
    }

    public void setOld_name(String old_name) {
        this.old_name = old_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPermanent_address() {
        return permanent_address;
    }

    public void setPermanent_address(String permanent_address) {
        this.permanent_address = permanent_address;
    }

    public String getMailing_address() {
        return mailing_address;
    }

    public void setMailing_address(String mailing_address) {
        this.mailing_address = mailing_address;
    }

    public String getNatureid() {
        return natureid;
    }

    public void setNatureid(String natureid) {
        this.natureid = natureid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
