/*
 * Turns a string into lowercase pinyin without tones, one character at a time, through pinyin4j.
 * It uses one shared instance whose output format is set once in the private constructor. Callers
 * get that instance from getInstance and call getSelling. A character that pinyin4j gives no
 * reading for is kept as it is.
 */
package com.talmero.booktime.message_v3.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in pinyin (through pinyin4j) so contacts sort by sound.
 */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();
    /**
     * Shared by every call and set only in the constructor, so each result comes out lowercase
     * with no tone marks or digits.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /** The text with each Chinese character replaced by its (first) pinyin; others stay. */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                // Gives null for a non-Chinese character such as 'A'. A character with several
                // readings gets one entry per reading, and only the first is used below.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On this exception pinyin stays null, so the character is appended unchanged.
                e.printStackTrace();
            }
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
