package club.dorletia.app.bean;

/**
 * One album photo in a grid: id is the server's photo id (0 until uploaded), file is a URL or a
 * local path.
 */
public class Photo extends BaseBean {
    String file;
    String member_id;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
