package club.dorletia.app.bean;

/**
 * 快捷问候语，id 来自 BaseBean。由 Gson 解析，或新增时本地创建。
 */
public class Greetings extends BaseBean {
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
