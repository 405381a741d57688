package com.talmero.booktime.comm.sensitive;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.comm.http.HttpConnectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds and masks the words of res/raw/sensitive_words (one a line) in a text, walking a
 * character tree built from the list.
 * matchType 1 stops at the shortest listed word that matches; 2 takes the longest.
 */
public class SensitivewordFilter {

    private static final int MIN_MATCH_TYPE = 1;

    private static SensitivewordFilter instance;

    /** Each node maps the next character to its node; END marks where a listed word ends. */
    private static final Character END = '\0';
    private final Map<Character, Object> root = new HashMap<>();

    private SensitivewordFilter(String words) {
        for (String word : words.split("\n")) {
            addWord(word.trim());
        }
    }

    public static synchronized SensitivewordFilter getInstance() {
        if (instance == null) {
            String words = "";
            try {
                words = HttpConnectionUtil.readStream(BaseApplication.getInstance().getResources()
                        .openRawResource(R.raw.sensitive_words));
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = new SensitivewordFilter(words);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void addWord(String word) {
        if (word.isEmpty()) {
            return;
        }
        Map<Character, Object> node = root;
        for (int i = 0; i < word.length(); i++) {
            Map<Character, Object> next = (Map<Character, Object>) node.get(word.charAt(i));
            if (next == null) {
                next = new HashMap<>();
                node.put(word.charAt(i), next);
            }
            node = next;
        }
        node.put(END, Boolean.TRUE);
    }

    public boolean isContaintSensitiveWord(String txt, int matchType) {
        for (int i = 0; i < txt.length(); i++) {
            if (matchLength(txt, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The text with each character of every listed word in it replaced by replaceChar. */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            int length = matchLength(txt, i, matchType);
            if (length > 0) {
                for (int k = 0; k < length; k++) {
                    sb.append(replaceChar);
                }
                i += length;
            } else {
                sb.append(txt.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /** The length of the listed word starting at begin, or 0. */
    @SuppressWarnings("unchecked")
    private int matchLength(String txt, int begin, int matchType) {
        Map<Character, Object> node = root;
        int found = 0;
        for (int i = begin; i < txt.length(); i++) {
            Object next = node.get(txt.charAt(i));
            if (!(next instanceof Map)) {
                break;
            }
            node = (Map<Character, Object>) next;
            if (node.containsKey(END)) {
                found = i - begin + 1;
                if (matchType == MIN_MATCH_TYPE) {
                    break;
                }
            }
        }
        return found;
    }
}
