package com.pribelio.doctor.chat;

public class ChatFlags {
    /**
     * A global switch that starts off; any code may change it, with no locking.
     */
    public static boolean enabled = false;
}
