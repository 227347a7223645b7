/*
 * Builds a name's sort key from pinyin4j. Each character is replaced by its first uppercase,
 * toneless reading, and characters without a reading are upper-cased instead. The key falls back
 * to "#" unless it begins with A to Z.
 */
package com.pribelio.doctor.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 名字的排序字母（pinyin4j）：汉字转成不带声调的大写拼音，如 "张三" 得到 "ZHANGSAN"；
 * 首字不是字母（也不是汉字）时为 "#"
 */
public class PinyinUtil {

    /**
     * Configured once in the static block, then reused by every call.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String toSortLetters(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        // Surrounding whitespace is trimmed. A whitespace-only name ends up as an empty key and
        // later becomes "#".
        for (char c : name.trim().toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives null for non-Chinese characters, so digits and Latin letters take the
            // else branch. A character with several readings uses only the first one returned.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        String letters = sb.toString();
        // For example, "3号" builds "3HAO"; its first char '3' is outside A to Z, so "#" is
        // returned.
        if (letters.isEmpty() || letters.charAt(0) < 'A' || letters.charAt(0) > 'Z') {
            return "#";
        }
        return letters;
    }
}
