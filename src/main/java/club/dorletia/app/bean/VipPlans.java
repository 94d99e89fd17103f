package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * 会员方案，由 Gson 从 getLevelPlans_v4 解析，以 "VipPlans" extra 传给 ChoosePayTypeActivity。
 * howtopay 是逗号分隔的支付方式，如 "Credit,ATM,CVS"。
 */
public class VipPlans implements Serializable {
    String name;
    String money;
    String body;
    String howtopay;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getBody() {
        return body;
    }

    public String getHowtopay() {
        return howtopay;
    }
}
