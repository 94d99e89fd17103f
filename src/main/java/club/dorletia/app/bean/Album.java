package club.dorletia.app.bean;

/**
 * 相册里的一张照片 (JSON: id, file)
 */
public class Album extends BaseBean {

    String file;

    public String getFile() {
        return file;
    }
}
