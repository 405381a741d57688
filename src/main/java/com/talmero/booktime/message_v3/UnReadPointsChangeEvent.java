package com.talmero.booktime.message_v3;

/**
 * The unread message counts changed; receivers count them again from the stored conversations.
 */
public class UnReadPointsChangeEvent {

    private final int change;

    public UnReadPointsChangeEvent(int change) {
        this.change = change;
    }
}
