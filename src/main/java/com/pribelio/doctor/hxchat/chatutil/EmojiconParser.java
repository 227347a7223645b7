/*
 * Turns emoji codes in text into inline images. A static block registers each code from
 * EmojiconRepository, then any code from the session's chat SDK config, as a literal pattern
 * mapped to a resource id or a file path. buildEmojiSpannable wraps the text in a Spannable and
 * runs replaceEmojis over every registered pattern.
 */
package com.pribelio.doctor.hxchat.chatutil;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.pribelio.doctor.hxchat.entity.EaseEmojicon;
import com.pribelio.doctor.hxchat.entity.EmojiconRepository;
import com.pribelio.doctor.hxchat.session.AppSession;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiconParser {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Keyed by compiled Pattern, which doesn't override equals, so registering the same code twice
     * adds a second entry instead of replacing the first. HashMap iteration order decides which
     * pattern is applied first.
     */
    private static final Map<Pattern, Object> emojiPatterns = new HashMap<Pattern, Object>();


    static {
        for (EaseEmojicon emojicon : EmojiconRepository.getEmojicons()) {
            addEmojiPattern(emojicon.getEmojiCode(), emojicon.getEmojiId());
        }

        // Config entries are added after the built-in ones; when the config or its map is null,
        // only the built-in codes are registered.
        AppSession.ChatSdkConfig chatSdkConfig = AppSession.getInstance().getChatSdkConfig();
        if (chatSdkConfig != null && chatSdkConfig.getEmojiconMap() != null) {
            for (Map.Entry<String, Object> entry : chatSdkConfig.getEmojiconMap().entrySet()) {
                addEmojiPattern(entry.getKey(), entry.getValue());
            }
        }
    }

    public static Spannable buildEmojiSpannable(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);

        // The boolean from replaceEmojis is dropped; the Spannable is returned whether or not any
        // emoji matched.
        replaceEmojis(context, spannable);

        return spannable;
    }

    public static void addEmojiPattern(String emojiCode, Object iconUrlOrId) {
        // Pattern.quote makes each code match literally, so characters such as brackets or
        // parentheses in a code aren't read as regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(emojiCode));
        emojiPatterns.put(pattern, iconUrlOrId);
    }

    /**
     * Existing image spans lying wholly inside a match are replaced; a match overlapping a span
     * that reaches beyond it is left alone. A String value not starting with "http" is a file
     * path, an Integer is used as a resource id, and other values are skipped. A missing file returns false at once,
     * skipping the remaining patterns even if spans were already set.
     */
    public static boolean replaceEmojis(Context context, Spannable spannable) {
        boolean hasEmoji = false;
        for (Map.Entry<Pattern, Object> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Spans in the match range are checked in turn; the first one that reaches past
                // the match ends the check, and this match gets no new image.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    Object value = entry.getValue();
                    if (value instanceof String && !((String) value).startsWith("http")) {
                        File file = new File((String) value);
                        if (!file.exists() || file.isDirectory()) {
                            return false;
                        }
                        // A file path is loaded through a file Uri, while an Integer value below
                        // goes through the resource-id constructor.
                        spannable.setSpan(new ImageSpan(context, Uri.fromFile(file)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (value instanceof Integer) {
                        spannable.setSpan(new ImageSpan(context, (Integer) value), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        continue;
                    }
                    // Set only when an image span was actually added, so skipped values don't
                    // count.
                    hasEmoji = true;
                }
            }
        }
        return hasEmoji;
    }


}
