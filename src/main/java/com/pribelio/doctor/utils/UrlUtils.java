/*
 * Joins map entries into a query string in the map's iteration order, encoding keys and values
 * with Uri.encode.
 */
package com.pribelio.doctor.utils;

import android.net.Uri;

import java.util.Map;

/**
 * 拼接URL查询参数
 */
public class UrlUtils {

    /**
     * 如 {page=1, doctor_id=5} 得到 "page=1&doctor_id=5"，值做URL编码
     */
    public static String buildParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs, so a null or empty map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(entry.getKey())).append('=');
                // A null value produces "key=" with nothing after the sign.
                if (entry.getValue() != null) {
                    sb.append(Uri.encode(entry.getValue()));
                }
            }
        }
        return sb.toString();
    }
}
