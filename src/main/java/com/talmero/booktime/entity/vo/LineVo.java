package com.talmero.booktime.entity.vo;

/**
 * A divider row in a comment list. type 1 is a thick gap and 2 a hairline; color (a colour
 * resource id) and height (px) describe a custom line.
 */
public class LineVo {

    private int type;
    private int color;
    private int height;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
