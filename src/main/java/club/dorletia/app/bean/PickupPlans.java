package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * A purchasable pickup-point plan: price (money), points, bonus points (extra), product name,
 * description (body) and the accepted payment types as a comma list (howtopay).
 */
public class PickupPlans implements Serializable {
    String money;
    String point;
    String extra;
    String name;
    String body;
    String howtopay;

    public String getMoney() {
        return money;
    }

    public String getPoint() {
        return point;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getHowtopay() {
        return howtopay;
    }
}
