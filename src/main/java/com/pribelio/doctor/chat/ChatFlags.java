package com.pribelio.doctor.chat;

public class ChatFlags {
    /**
     * Whether the app is active in the foreground. It starts off; any code may change it, with no
     * locking.
     */
    public static boolean isActive = false;
}
