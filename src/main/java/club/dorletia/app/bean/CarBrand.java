package club.dorletia.app.bean;

/**
 * A car brand from getCarBrandList (id and display name).
 */
public class CarBrand extends BaseBean {
    String name;

    public String getName() {
        return name;
    }
}
