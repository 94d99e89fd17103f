package club.dorletia.app.bean;

/**
 * 礼物。由 Gson 从 getGiftList 的 "gift" 或 gift_list 解析；id 来自 BaseBean。
 */
public class Gift extends BaseBean {
    String name;
    String src;//图片地址
    String value;//价格（接他点数）

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
