package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * An interest category from getInterestSortList; num is how many of its interests are chosen.
 */
public class Interest implements Serializable {
    String id;
    String name;
    String photo;
    int num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
