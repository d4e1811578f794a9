/*
 * Turns a string into a spelling for sorting and searching. Each char that pinyin4j gives readings
 * for is replaced by its first reading, in lowercase with no tone, and every other char is copied
 * as it is. One shared instance holds the output format, which the private constructor sets once,
 * so callers reach it through getInstance.
 */
package com.selronia.bluetoothphone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells a name for sorting and searching: each Chinese character becomes its pinyin, any other
 * character stays as it is.
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                // A char with no Hanyu reading gives null or an empty array, and a caught
                // exception also leaves pinyin null, so in all these cases the char itself is
                // kept.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings adds only its first, so each input char yields
                // exactly one spelling.
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
