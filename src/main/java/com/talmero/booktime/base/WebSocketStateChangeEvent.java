/*
 * Carries one flag saying whether the WebSocket is connected, fixed at construction.
 */
package com.talmero.booktime.base;

public class WebSocketStateChangeEvent {
    private boolean connected;
    public WebSocketStateChangeEvent(boolean connected){
        this.connected=connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
