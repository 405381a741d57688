/*
 * Holds one like notice as a plain bean. Who liked, and the id and text of the liked comment, can
 * be read back; time and type are stored through setters only.
 */
package com.talmero.booktime.entity.vo.message;

/**
 * Someone liked my comment: who (whoName, whoUid), which comment (sourceId, sourceContent), when
 * and what kind of like.
 */
public class LikeMeItemVo {

    private String whoName;
    private int whoUid;
    /**
     * An int, so it reads 0 when never set.
     */
    private int sourceId;
    private String sourceContent;
    /**
     * A raw long kept as given; this class does no time conversion.
     */
    private long time;
    private String type;

    public String getWhoName() {
        return whoName;
    }

    public void setWhoName(String whoName) {
        this.whoName = whoName;
    }

    public int getWhoUid() {
        return whoUid;
    }

    public void setWhoUid(int whoUid) {
        this.whoUid = whoUid;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
