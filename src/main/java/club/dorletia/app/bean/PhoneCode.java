/*
 * Read-only pair of a dialling code and a country name, parsed from JSON.
 */
package club.dorletia.app.bean;

/**
 * 国家/地区的电话区号 (JSON: code, country)
 */
public class PhoneCode {

    String code;
    String country;

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    /**
     * 单选列表里显示的文字，例如 "Taiwan +886"
     */
    @Override
    public String toString() {
        // A missing field prints as the text null, since string concatenation renders null that
        // way.
        return country + " " + code;
    }
}
