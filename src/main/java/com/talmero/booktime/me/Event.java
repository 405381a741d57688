package com.talmero.booktime.me;

/**
 * EventBus events about the signed-in user.
 */
public class Event {

    /**
     * My avatar changed; url is the new image.
     */
    public static class UserImageChange {
        private final String url;

        public UserImageChange(String url) {
            this.url = url;
        }
    }

    /**
     * My name changed; the new name is in GlobalValue "user_name".
     */
    public static class UserNameChange {
    }

    /**
     * The server pushed new red points; they are in GlobalValue "redpoint".
     */
    public static class RedPointEvent {
    }

    /**
     * The server pushed a friend request; json is the push body.
     */
    public static class FriendRequestEvent {
        private final String json;

        public FriendRequestEvent(String json) {
            this.json = json;
        }
    }
}
