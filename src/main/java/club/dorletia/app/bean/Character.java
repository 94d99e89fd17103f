package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * A character or interest tag from getCharacterList / getInterestList. The id is a string such as
 * "12"; selected marks the tag as chosen.
 */
public class Character implements Serializable {
    String id;
    String name;
    boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
