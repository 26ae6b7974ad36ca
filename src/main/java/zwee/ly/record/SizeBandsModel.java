package zwee.ly.record;

/**
 * One size band of the competition: its title (shown as the colour) and the size it stands for,
 * as text.
 */
public class SizeBandsModel {

    private String color;
    private String size;

    public SizeBandsModel(String color, String size) {
        this.color = color;
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }
}
