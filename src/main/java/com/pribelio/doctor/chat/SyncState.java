/*
 * Holds a single process-wide static timestamp, which is 0 until something assigns it.
 */
package com.pribelio.doctor.chat;

public class SyncState {
    public static long lastSyncTime = 0;
}
