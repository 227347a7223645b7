/*
 * Colours every literal occurrence of targetText in text with a foreground span; highlighting "."
 * in "a.b.c" covers positions 1 and 3.
 */
package com.pribelio.doctor.utils;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHighlighter
{
    public static SpannableStringBuilder highlightMatches(final String text, final String targetText, int color)
    {
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        // targetText is matched literally, so characters like "." or "(" match themselves.
        Pattern p = Pattern.compile(Pattern.quote(targetText));
        Matcher m = p.matcher(text);
        while (m.find()) {
            // 未指定颜色时默认红色
            if (color == 0) {
                color = 0xFFFF0000;
            }
            spanText.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), 33);
        }
        return spanText;
    }
}
