/*
 * Encodes a string's UTF-8 bytes as URL-safe Base64 without line breaks or '=' padding, so the
 * result fits in a URL unescaped. A null string gives "".
 */
package com.pribelio.doctor.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求参数编码：UTF-8 后做 URL 安全的 Base64
 */
public class StringCodec {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. The decoder must accept that alphabet
        // and missing padding.
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
