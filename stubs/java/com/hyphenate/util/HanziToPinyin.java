// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): Chinese characters to pinyin, through the
// platform's ICU transliterator.
package com.hyphenate.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The character as given. */
        public String source;
        /** Its pinyin in capitals, e.g. "ZHANG" for "张"; the character itself when it has none. */
        public String target;
    }

    private static HanziToPinyin instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /** One token a character. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i++) {
            Token token = new Token();
            token.source = input.substring(i, i + 1);
            char c = input.charAt(i);
            // Every character below 256, a space included, becomes its own LATIN token, whereas
            // the SDK joins a run of Latin characters into one token and drops spaces.
            if (c < 256) {
                token.type = Token.LATIN;
                token.target = token.source;
            } else {
                String pinyin = transliterator.transliterate(token.source).trim();
                boolean found = !pinyin.equals(token.source);
                token.type = found ? Token.PINYIN : Token.UNKNOWN;
                token.target = found ? pinyin.toUpperCase(Locale.US) : token.source;
            }
            tokens.add(token);
        }
        return tokens;
    }
}
