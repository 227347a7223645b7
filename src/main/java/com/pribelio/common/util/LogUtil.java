package com.pribelio.common.util;

import android.util.Log;

/**
 * Log Utility Class
 *
 */
public class LogUtil {

    /**
     * {@link Log#VERBOSE} logging is disabled; nothing is logged.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int verbose(String tag, String msg){
        // Verbose, debug and info return 0 without logging, so their messages never appear in
        // logcat.
        return 0;
    }

    /**
     * {@link Log#DEBUG} logging is disabled; nothing is logged.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int debug(String tag, String msg){
        return 0;
    }

    /**
     * {@link Log#INFO} logging is disabled; nothing is logged.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int info(String tag, String msg){
        return 0;
    }

    /**
     * Send a {@link Log#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int warn(String tag, String msg){
        // Only warn and error actually reach android.util.Log.
        return Log.w(tag, msg);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int error(String tag, String msg){
        return Log.e(tag, msg);
    }

}
