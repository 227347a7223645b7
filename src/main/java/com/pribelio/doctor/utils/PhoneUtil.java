/*
 * Validates 11-digit mobile numbers with a regex, rejecting null or empty input first.
 */
package com.pribelio.doctor.utils;

import android.text.TextUtils;

/**
 * 手机号判断
 */
public class PhoneUtil {

    /**
     * 11位、以1开头的大陆手机号
     */
    public static boolean isPhoneNumber(String number) {
        // The second digit must be 3 to 9, and nothing may come before or after the digits.
        return !TextUtils.isEmpty(number) && number.matches("^1[3-9]\\d{9}$");
    }
}
