/*
 * Null-tolerant collection and index checks, plus a numeric comparison of a millisecond string
 * against a fixed value.
 */
package com.pribelio.doctor.utils;

import java.util.Collection;
import java.util.List;

public class ListUtils {
    /**
     * True when timeStr is at least the fixed value; null or non-numeric input throws
     * NumberFormatException.
     */
    public static boolean isOutdated(String timeStr) {
        return Long.valueOf("1496937600000") - Long.valueOf(timeStr) <= 0;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isValidIndex(List<?> l, int index) {
        return l != null && !l.isEmpty() && index >=0 && index < l.size();
    }
}
