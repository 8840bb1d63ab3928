package app.data.local.model.bean;

/**
 * A colour swatch of the editor: its "#rrggbb" colour and whether it is the picked one. The
 * adapters read the picked flag as visible (the marker shows), the editor as checked: one value.
 */
public class CardItem {
    private Boolean checked;
    private String color;

    public CardItem(Boolean checked, String color) {
        this.checked = checked;
        this.color = color;
    }

    public Boolean isChecked() { return checked; }
    public void setChecked(Boolean checked) { this.checked = checked; }
    public Boolean getVisible() { return checked; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
