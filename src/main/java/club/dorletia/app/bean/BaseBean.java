/*
 * Gives subclasses an int id, 0 until set, and makes them Serializable so they can travel as
 * Intent extras.
 */
package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * 带 id 的实体基类
 */
public class BaseBean implements Serializable {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
