/*
 * UserInfo holds one user's profile, media, VIP, usage counters and notification settings, each
 * field written by a setter and read by a getter. Most getters hand back the raw field, but
 * several read-side getters normalize it: null or a "0"/"?" placeholder comes back as "", null
 * notification flags come back as "Y", and a null identity comes back as "SYS". getBirth_month and
 * getBirth_day also zero-pad one-digit values and store the padded result back into the field, so
 * reading them changes state. getPhoto picks the first non-null of photo, head_photo and wx_photo,
 * while toString concatenates raw fields and bypasses all of these defaults.
 */
package club.dorletia.app.bean;

import club.dorletia.app.utils.LogUtil;

import java.util.List;

/**
 * The id that toString prints is not declared here, so it is inherited from BaseBean; every other
 * field is package-private, so code in this package can skip the normalizing getters.
 */
public class UserInfo extends BaseBean{
    String mobile;
    String pass;
    String wx_id;
    String country;
    String province;
    String city;
    String nickname;
    /**
     * A null value reads as "SYS" through getIdentity, but toString prints the raw field and would
     * show "null".
     */
    String identity;//角色
    String head_photo;
    /**
     * getPhoto falls back to head_photo, then wx_photo, only while this field is null.
     */
    String photo;
    String gender;
    String imtoken;
    /**
     * The birth fields are strings in which "0" marks an unset value; their getters turn that into
     * "".
     */
    String birth_year;
    String birth_month;
    String birth_day;
    String height;
    /**
     * "?" marks an unknown blood type and is read back as "" by getBlood.
     */
    String blood;
    String relationship;
    String sexorient;
    String school;
    String career;
    String character;
    String coverphoto;
    int coverphoto_type;
    int coverphoto_status;
    float evaluation_starts;
    /**
     * An all-zero score string is reported as absent by getEvaluation_characters, which compares
     * against the exact text, so any whitespace or key-order difference counts as real data.
     */
    String evaluation_characters;
    String video;
    String video_status;
    String natureid_status;
    String car_status;
    String wx_photo;
    String no_criminal_record_status;
    String no_criminal_record;
    String current;
    String account;
    /**
     * The three VIP times are stored as plain longs with no conversion or check anywhere in this
     * class.
     */
    long vip_end_time;
    long vip_1_end_time_save;
    long vip_2_end_time_save;
    int vip;
    String gift_insurance;
    String pickup_point;
    String extra_pickup;
    String UID;
    List<Album> album;
    String pickup_profit;
    String search_advanced;
    /**
     * Each look_* or active_show count is paired with a matching *_total field; nothing here keeps
     * the two consistent or bounds one by the other.
     */
    int look_picture;
    int look_info;
    int look_video;
    int look_picture_total;
    int look_info_total;
    int look_video_total;
    int active_show;
    int active_show_total;
    int vip_type;
    String interest;
    /**
     * The notification and vibrate flags below default to "Y" on read while null, so a user who
     * never set them is treated as opted in.
     */
    String show_reward;
    String allow_push_notification;
    String app_vibrate;
    String notification_visitor;
    String notification_nearmission;
    AuthInfo authInfo;

    public long getVip_1_end_time_save() {
        return vip_1_end_time_save;
    }

    public void setVip_1_end_time_save(long vip_1_end_time_save) {
        this.vip_1_end_time_save = vip_1_end_time_save;
    }

    public long getVip_2_end_time_save() {
        return vip_2_end_time_save;
    }

    public void setVip_2_end_time_save(long vip_2_end_time_save) {
        this.vip_2_end_time_save = vip_2_end_time_save;
    }

    public String getNo_criminal_record() {
        return no_criminal_record;
    }

    public void setNo_criminal_record(String no_criminal_record) {
        this.no_criminal_record = no_criminal_record;
    }

    public String getNo_criminal_record_status() {
        // Null is mapped to "" so callers can compare or display the status without a null check.
        return no_criminal_record_status==null?"":no_criminal_record_status;
    }

    public void setNo_criminal_record_status(String no_criminal_record_status) {
        this.no_criminal_record_status = no_criminal_record_status;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getShow_reward() {
        return show_reward;
    }

    public void setShow_reward(String show_reward) {
        this.show_reward = show_reward;
    }

    public String getAllow_push_notification() {
        // Passing null to the setter restores this "Y" default on the next read, because only the
        // stored field is changed.
        if (allow_push_notification==null){
           return "Y";
        }
        return allow_push_notification;
    }

    public void setAllow_push_notification(String allow_push_notification) {
        this.allow_push_notification = allow_push_notification;
    }

    public String getApp_vibrate() {
        if (app_vibrate==null){
            return "Y";
        }
        return app_vibrate;
    }

    public void setApp_vibrate(String app_vibrate) {
        this.app_vibrate = app_vibrate;
    }

    public String getNotification_visitor() {
        if (notification_visitor==null){
            return "Y";
        }
        return notification_visitor;
    }

    public void setNotification_visitor(String notification_visitor) {
        this.notification_visitor = notification_visitor;
    }

    public String getNotification_nearmission() {
        if (notification_nearmission==null){
            return "Y";
        }
        return notification_nearmission;
    }

    public void setNotification_nearmission(String notification_nearmission) {
        this.notification_nearmission = notification_nearmission;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void setAlbum(List<Album> album) {
        // The list reference is stored as given, so later changes the caller makes to that list
        // show up through getAlbum.
        this.album = album;
    }

    public List<Album> getAlbum() {
        return album;
    }

    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public String getPickup_profit() {
        return pickup_profit;
    }

    public void setPickup_profit(String pickup_profit) {
        this.pickup_profit = pickup_profit;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getVip_end_time() {
        return vip_end_time;
    }

    public void setVip_end_time(long vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getGift_insurance() {
        return gift_insurance;
    }

    public void setGift_insurance(String gift_insurance) {
        this.gift_insurance = gift_insurance;
    }

    public String getExtra_pickup() {
        return extra_pickup;
    }

    public void setExtra_pickup(String extra_pickup) {
        this.extra_pickup = extra_pickup;
    }

    public String getSearch_advanced() {
        return search_advanced;
    }

    public void setSearch_advanced(String search_advanced) {
        this.search_advanced = search_advanced;
    }

    public int getLook_picture() {
        return look_picture;
    }

    public void setLook_picture(int look_picture) {
        this.look_picture = look_picture;
    }

    public int getLook_info() {
        return look_info;
    }

    public void setLook_info(int look_info) {
        this.look_info = look_info;
    }

    public int getLook_video() {
        return look_video;
    }

    public void setLook_video(int look_video) {
        this.look_video = look_video;
    }

    public int getLook_picture_total() {
        return look_picture_total;
    }

    public void setLook_picture_total(int look_picture_total) {
        this.look_picture_total = look_picture_total;
    }

    public int getLook_info_total() {
        return look_info_total;
    }

    public void setLook_info_total(int look_info_total) {
        this.look_info_total = look_info_total;
    }

    public int getLook_video_total() {
        return look_video_total;
    }

    public void setLook_video_total(int look_video_total) {
        this.look_video_total = look_video_total;
    }

    public int getActive_show() {
        return active_show;
    }

    public void setActive_show(int active_show) {
        this.active_show = active_show;
    }

    public int getActive_show_total() {
        return active_show_total;
    }

    public void setActive_show_total(int active_show_total) {
        this.active_show_total = active_show_total;
    }

    public String getPickup_point() {
        return pickup_point;
    }

    public void setPickup_point(String pickup_point) {
        this.pickup_point = pickup_point;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPass() {
        return pass;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getProvince() {
        // Both null and "0" read as "", for example a stored "0" gives "" while "44" gives "44".
        if (province!=null&&!"0".equals(province)){
            return province;
        }
        return "";
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(String head_photo) {
        this.head_photo = head_photo;
    }

    public String getWx_photo() {
        return wx_photo;
    }

    public void setWx_photo(String wx_photo) {
        this.wx_photo = wx_photo;
    }

    public String getCoverphoto() {
        return coverphoto;
    }

    public void setCoverphoto(String coverphoto) {
        this.coverphoto = coverphoto;
    }

    public int getCoverphoto_type() {
        return coverphoto_type;
    }

    public void setCoverphoto_type(int coverphoto_type) {
        this.coverphoto_type = coverphoto_type;
    }

    public int getCoverphoto_status() {
        return coverphoto_status;
    }

    public void setCoverphoto_status(int coverphoto_status) {
        this.coverphoto_status = coverphoto_status;
    }

    public float getEvaluation_starts() {
        return evaluation_starts;
    }

    public void setEvaluation_starts(float evaluation_starts) {
        this.evaluation_starts = evaluation_starts;
    }

    public String getEvaluation_characters() {
        // Example: {"1":0,"2":0,"3":0,"4":0,"5":0,"6":0} returns null, while the same text with
        // "2":1 is returned unchanged.
        if (evaluation_characters!=null&&!evaluation_characters.equals("{\"1\":0,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0}")){
            return evaluation_characters;
        }
        return null;
    }

    public void setEvaluation_characters(String evaluation_characters) {
        this.evaluation_characters = evaluation_characters;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_status() {
        // The same null-to-"" mapping is applied to the video, ID and car status getters below.
        return video_status==null?"":video_status;
    }

    public void setVideo_status(String video_status) {
        this.video_status = video_status;
    }

    public String getNatureid_status() {
        return natureid_status==null?"":natureid_status;
    }

    public void setNatureid_status(String natureid_status) {
        this.natureid_status = natureid_status;
    }

    public String getCar_status() {
        return car_status==null?"":car_status;
    }

    public void setCar_status(String car_status) {
        this.car_status = car_status;
    }

    public String getIdentity() {
        // A stored empty string is returned as "", not "SYS"; only null triggers the default.
        if (identity==null){
            return "SYS";
        }
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getWx_id() {
        return wx_id;
    }

    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        if (city!=null&&!"0".equals(city)){
            return city;
        }
        return "";
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        // When photo is set, the branch only logs it and control drops to the final return of
        // photo. When photo is null, head_photo is tried and then wx_photo.
        if (photo!=null) {
            LogUtil.print("头像："+photo);
        }else if (head_photo!=null){
            return head_photo;
        }else if (wx_photo!=null){
            return wx_photo;
        }
        // Reached when photo is non-null, or when all three fields are null, in which case this
        // returns null.
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImtoken() {
        return imtoken;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }

    public String getBirth_year() {
        if (birth_year!=null&&!"0".equals(birth_year)){
            return birth_year;
        }
        return "";
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getBirth_month() {
        // "0" means unset and must not be padded
        if (birth_month!=null&&birth_month.length()==1&&!"0".equals(birth_month)){
            birth_month="0"+birth_month;
        }
        // After padding, a null or "0" month still reads as "".
        if (birth_month!=null&&!"0".equals(birth_month)){
            return birth_month;
        }
        return "";
    }

    public void setBirth_month(String birth_month) {
        this.birth_month = birth_month;
    }

    public String getBirth_day() {
        // Example: "7" is rewritten to "07" in the field and returned, "12" is returned as is, and
        // "0" or null gives "".
        if (birth_day!=null&&!"0".equals(birth_day)){
            if (birth_day!=null&&birth_day.length()==1){
                birth_day="0"+birth_day;
            }
            return birth_day;
        }
        return "";
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }

    public String getBlood() {
        // Example: "?" and null read as "", while "AB" is returned unchanged.
        if (blood!=null&&!"?".equals(blood)){
            return blood;
        }
        return "";
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public String getHeight() {
        // Height is kept as a string, and "0" is treated as not filled in.
        if (height!=null&&!"0".equals(height)) {
            return height;
        }
        return "";
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getSexorient() {
        return sexorient;
    }

    public void setSexorient(String sexorient) {
        this.sexorient = sexorient;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator, and null fields print as "null", so two users can
        // produce the same text; photo and identity here are the raw fields, not the values their
        // getters return.
        return id+identity+wx_id+country+city+nickname+photo+gender+imtoken;
    }
}
