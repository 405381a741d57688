/*
 * Holds a novel's name, author, introduction, id and small icon as the header item of the novel
 * page list. getItemType reports BASE_INFO, so RecylerViewAdapter gives it the base info layout
 * and NovelBaseInfoHolder.
 */
package com.talmero.booktime.novelpage;

import com.talmero.booktime.comm.RecyclerViewItem;

public class NovelBaseInfo implements RecyclerViewItem{
    private String novelName;
    private String authorName;
    private String introduce;
    private int novelId;
    private String smallIcon;

    @Override
    public int getItemType() {
        return RecylerViewAdapter.BASE_INFO;
    }

    public String getNovelName() {
        return novelName;
    }

    public void setNovelName(String novelName) {
        this.novelName = novelName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getNovelId() {
        return novelId;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    /**
     * The stored string is passed unchanged to ImgUtil.fill when RecylerViewAdapter binds the
     * header.
     */
    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }
}
