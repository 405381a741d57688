package com.talmero.booktime.chatroom_v3.emoji;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat room's emotions: the panel lists their names, an emoji message carries the name, and
 * the room shows the emoji picture for it.
 */
public enum EmojiManager {
    INSTANCE;

    private final Map<String, String> emojis = new LinkedHashMap<>();

    EmojiManager() {
        emojis.put("微笑", "\uD83D\uDE0A");
        emojis.put("大笑", "\uD83D\uDE04");
        emojis.put("鼓掌", "\uD83D\uDC4F");
        emojis.put("点赞", "\uD83D\uDC4D");
        emojis.put("爱心", "\u2764\uFE0F");
        emojis.put("哭泣", "\uD83D\uDE2D");
        emojis.put("生气", "\uD83D\uDE20");
        emojis.put("惊讶", "\uD83D\uDE2E");
        emojis.put("玫瑰", "\uD83C\uDF39");
        emojis.put("加油", "\uD83D\uDCAA");
        emojis.put("再见", "\uD83D\uDC4B");
        emojis.put("晚安", "\uD83C\uDF19");
    }

    /** The emotion names, in panel order. */
    public List<String> getEmojiStrList() {
        return new ArrayList<>(emojis.keySet());
    }

    /**
     * The emoji for the emotion name in a message, or null when text names no emotion (for
     * example because it already is the emoji). The sender's name does not change the picture.
     */
    public String getEmojiString(String text, String name) {
        return emojis.get(text);
    }
}
