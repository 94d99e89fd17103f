package club.dorletia.app.view.piechart;

/**
 * One slice of a PieChart: a label, a weight and a colour resource id (R.color.xxx).
 */
public class PieData {
    String name;
    float value;
    int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
