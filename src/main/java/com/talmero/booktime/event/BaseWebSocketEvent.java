/*
 * Base for event objects that carry a timeOut flag, which is set through the constructor.
 */
package com.talmero.booktime.event;

public class BaseWebSocketEvent {
    private boolean timeOut;

    public BaseWebSocketEvent(boolean timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
