/*
 * Orders TagGrouping objects by where their tag id appears in a comma-separated id list given to
 * the constructor; with "3,1,2", tag 3 sorts before tag 1. An id missing from the list gets -1 and
 * sorts before every listed id. List entries that are not integers are read as -1.
 */
package com.pribelio.doctor.utils;

import com.pribelio.doctor.protocol.bean.TagGrouping;

import java.util.Comparator;

public class TagGroupingComparator implements Comparator {

    private String[] order;

    public TagGroupingComparator(String order) {
        this.order = order.split(",");

    }


    public int compareByTagOrder(TagGrouping lhs, TagGrouping rhs) {
        return indexOfTag(order, lhs.getTagId()) - indexOfTag(order, rhs.getTagId());
    }

    private int indexOfTag(String[] all, int tagId) {
        for (int i = 0; i < all.length; i++) {
            if (tagId == StringUtils.parseIntOrDefault(all[i], -1)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByTagOrder((TagGrouping) lhs, (TagGrouping) rhs);
    }
}
