/*
 * Holds a single target id with its getter and setter.
 */
package com.talmero.booktime.entity.vo;

public class MoreVo {
    private Integer targetId;

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }
}
