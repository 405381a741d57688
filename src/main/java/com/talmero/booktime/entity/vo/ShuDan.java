package com.talmero.booktime.entity.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A book list (书单) as JsonParser.json2ShuDan reads it. It travels as the "shudan" bundle value,
 * so it is Serializable.
 */
public class ShuDan implements Serializable {

    private int id;
    private String name;
    private String desc;
    private int authorId;
    private String authorName;
    private String authorIcon;
    private boolean publish;
    private int collectConut;
    private boolean collect;
    private List<ShuDanItem> sdList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public boolean getPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public int getCollectConut() {
        return collectConut;
    }

    public void setCollectConut(int collectConut) {
        this.collectConut = collectConut;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public List<ShuDanItem> getSDList() {
        return sdList;
    }

    public void setSDList(List<ShuDanItem> sdList) {
        this.sdList = sdList;
    }

    /**
     * The number of books in the list.
     */
    public int getBookCount() {
        return sdList == null ? 0 : sdList.size();
    }

    /**
     * The list's cover: the image of its first book, or null for an empty list.
     */
    public String getIcon() {
        return sdList == null || sdList.isEmpty() ? null : sdList.get(0).getImg();
    }
}
