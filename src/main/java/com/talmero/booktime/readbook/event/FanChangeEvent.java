/*
 * Holds one mutable int, fanNum, set by the constructor and later read or replaced through its
 * getter and setter.
 */
package com.talmero.booktime.readbook.event;

// 粉丝数量变化时通知
public class FanChangeEvent {
    private int fanNum;

    public FanChangeEvent(int fanNum) {
        this.fanNum = fanNum;
    }

    public int getFanNum() {
        return fanNum;
    }

    public void setFanNum(int fanNum) {
        this.fanNum = fanNum;
    }
}
