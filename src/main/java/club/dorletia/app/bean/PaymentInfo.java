/*
 * Mutable holder filled through its setters rather than parsed. logo is a plain int, so it stays 0
 * until setLogo is called, and type stays null until setType is called.
 */
package club.dorletia.app.bean;

/**
 * 一种支付方式：显示名、图标（drawable 资源 id）和支付类型（Credit/ATM/CVS/Credit2）。
 */
public class PaymentInfo {
    String name;
    int logo;
    String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
