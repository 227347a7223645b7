/*
 * The constructor sets both fields, and no accessor reads them back out.
 */
package com.pribelio.doctor.protocol.bean;

public class IdTimestampPair {
    private int id;
    private long timestamp;

    public IdTimestampPair(int id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }
}
