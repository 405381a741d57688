/*
 * Event object carrying a single fan count, fanNum, given to its constructor.
 */
package com.talmero.booktime.event;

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
