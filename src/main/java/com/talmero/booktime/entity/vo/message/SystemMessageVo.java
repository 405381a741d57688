package com.talmero.booktime.entity.vo.message;

/**
 * A system message (JsonParser.json2SystemMessageVoList). type, targetId and link say where a tap
 * jumps (JumpUtil.dynamicJump).
 */
public class SystemMessageVo {

    private int id;
    private int action;
    private int type;
    private String title;
    private String context;
    private String picUrl;
    private String link;
    private int targetId;

    public void setId(int id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The parser stores the message's "target" here; the list reads it back as the jump target id.
     */
    public void setTarget(int target) {
        this.targetId = target;
    }

    public int getTargetId() {
        return targetId;
    }
}
