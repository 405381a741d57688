package com.talmero.booktime.bookdetail.readbook;

import com.talmero.booktime.R;

/**
 * Reading backgrounds, stored by ordinal: BG_0..BG_4 are the five the settings offer, BG_1 being
 * the textured R.mipmap.fangzhen. NIGHT is what the page uses in night mode.
 */
public enum PageStyle {
    BG_0(R.color.read_font_0, R.color.read_bg_0),
    BG_1(R.color.read_font_1, R.color.read_bg_1),
    BG_2(R.color.read_font_2, R.color.read_bg_2),
    BG_3(R.color.read_font_3, R.color.read_bg_3),
    BG_4(R.color.read_font_4, R.color.read_bg_4),
    NIGHT(R.color.read_font_night, R.color.read_bg_night);

    private final int fontColor;
    private final int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    /** Colour resource of the text. */
    public int getFontColor() {
        return fontColor;
    }

    /** Colour resource of the page. */
    public int getBgColor() {
        return bgColor;
    }
}
