/*
 * Read-only question and answer pair; either field stays null when absent.
 */
package club.dorletia.app.bean;

/**
 * 常见问题：标题与内容，由 Gson 解析。
 */
public class QAInfo {
    String title;
    String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
