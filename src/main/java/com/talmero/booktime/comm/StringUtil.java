package com.talmero.booktime.comm;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The text URL-encoded as UTF-8; null stays "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 as upper-case hex. */
    public static String MD5(String text) {
        return MD5Util.MD5(text);
    }

    /** MD5 as lower-case hex. */
    public static String md5(String text) {
        return MD5Util.MD5(text).toLowerCase();
    }

    /** The text with every occurrence of keyWord drawn in color. */
    public static CharSequence colorKeyWords(String text, String keyWord, int color) {
        if (isEmpty(text) || isEmpty(keyWord)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(keyWord);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + keyWord.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyWord, start + keyWord.length());
        }
        return spannable;
    }

    /** At most the first count characters of the text; null gives "". */
    public static String getFirstWordsNotNull(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() <= count ? text : text.substring(0, count);
    }
}
