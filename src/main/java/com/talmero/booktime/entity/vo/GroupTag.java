package com.talmero.booktime.entity.vo;

/**
 * A group heading row in a comment list, such as "最热评论". No caller sets moreText, so the
 * heading's "more" text stays empty.
 */
public class GroupTag {

    private String tag;
    private String moreText;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMoreText() {
        return moreText;
    }
}
