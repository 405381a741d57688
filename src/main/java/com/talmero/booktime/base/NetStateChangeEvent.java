/*
 * Carries one flag saying whether the network is available, fixed at construction.
 */
package com.talmero.booktime.base;

public class NetStateChangeEvent {
    private boolean available;
    public NetStateChangeEvent(boolean available){
        this.available=available;
    }

    public boolean isAvailable() {
        return available;
    }
}
