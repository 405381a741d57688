/*
 * Defines three spacing presets, each pairing a letter, line and paragraph spacing value. SPACE_0
 * has the largest of all three values and SPACE_2 the smallest, and SettingViewTextPace offers
 * them as its three buttons.
 */
package com.talmero.booktime.bookdetail.readbook;

//设置字间距 行间距 段落间距
public enum TextSpace {
    SPACE_0(0.06f, 1.4f, 2.6f), SPACE_1(0.04f, 0.65f, 2f), SPACE_2(0.02f, 0.4f, 1.5f);

    private float textSpace;
    private float lineSpace;
    private float paragraphSpace;

    TextSpace(float textSpace, float lineSpace, float paragraphSpace) {
        this.textSpace = textSpace;
        this.lineSpace = lineSpace;
        this.paragraphSpace = paragraphSpace;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getParagraphSpace() {
        return paragraphSpace;
    }

    public float getTextSpace() {
        return textSpace;
    }
}
