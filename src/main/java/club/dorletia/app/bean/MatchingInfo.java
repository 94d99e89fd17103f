package club.dorletia.app.bean;

import club.dorletia.app.R;

import java.io.Serializable;
import java.util.List;

/**
 * A member who asked to join one of my missions, with the gifts he sent and his vehicle type
 * ("1" car, "2" motorcycle, "3" heavy motorcycle).
 */
public class MatchingInfo implements Serializable {
    String member_id;
    String nickname;
    String age;
    String photo;
    String gender;
    String car_type;
    List<Gift> gift_list;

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

    public List<Gift> getGift_list() {
        return gift_list;
    }

    /** Small vehicle icon for car_type; 0 when the type is missing or unknown. */
    public int getCar_type_src_small() {
        if ("1".equals(car_type)) {
            return R.drawable.ic_car_3;
        } else if ("2".equals(car_type)) {
            return R.drawable.ic_motorcycle_3;
        } else if ("3".equals(car_type)) {
            return R.drawable.ic_motogp_3;
        }
        return 0;
    }
}
