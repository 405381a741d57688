package com.talmero.booktime.message_v3;

/**
 * A private message arrived and is stored; result is the server's push body.
 */
public class NewFriendMsgEvent {

    private final String result;

    public NewFriendMsgEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
