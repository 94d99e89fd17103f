/*
 * Mutable card filled through setters, with no parsing of its own; logo stays 0, and title and
 * body stay null, until they are set.
 */
package club.dorletia.app.bean;

/**
 * VIP 权益卡片：图标、标题、说明
 */
public class VipExplain {

    int logo;//drawable 资源 id
    String title;
    String body;

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
