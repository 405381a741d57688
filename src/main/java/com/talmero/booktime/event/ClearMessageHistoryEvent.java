/*
 * Event object that carries only the whoId passed to its constructor.
 */
package com.talmero.booktime.event;

public class ClearMessageHistoryEvent {

    private int whoId;

    public ClearMessageHistoryEvent(int whoId) {
        this.whoId = whoId;
    }

    public int getWhoId() {
        return whoId;
    }

    public void setWhoId(int whoId) {
        this.whoId = whoId;
    }
}
