/*
 * Carries an availability flag and an int network type, both fixed at construction and exposed
 * read-only.
 */
package com.talmero.booktime.base;

public class NetWorkChangeEvent {
    private boolean netAvailable;
    private int netType;

    public NetWorkChangeEvent(boolean bNetAvailable, int netType){
        this.netAvailable=bNetAvailable;
        this.netType=netType;
    }

    public boolean isNetAvailable() {
        return netAvailable;
    }

    public int getNetType() {
        return netType;
    }
}
