package com.data.bean.watermark.type;

/** A watermark (mark) type: its number 1-15, whether it is the picked one, its name, and where the mark was dragged (-1 = not yet). */
public class TypeItem {
    private int type;
    private boolean selected;
    private String name;
    private int positionX = -1;
    private int positionY = -1;

    public TypeItem(int type, boolean selected, String name) {
        this.type = type;
        this.selected = selected;
        this.name = name;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPositionX() { return positionX; }
    public void setPositionX(int positionX) { this.positionX = positionX; }
    public int getPositionY() { return positionY; }
    public void setPositionY(int positionY) { this.positionY = positionY; }
}
