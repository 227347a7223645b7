/*
 * Independent static helpers: hex and binary conversion, conversion between time text and
 * milliseconds with SimpleDateFormat in the device's default time zone and locale, reachability
 * checks that block the calling thread, app metadata and version lookups through PackageManager, a
 * device id lookup, and audio duration through MediaPlayer. No state is kept between calls. Most
 * failures are logged and turned into a fallback value instead of being thrown.
 */
package com.pribelio.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Tools {

    /**
     * Returns null, not an empty string, for null or empty input. Each byte is masked with 0xFF so
     * negative bytes are not sign-extended, and single digits get a leading 0: byte -1 gives "ff"
     * and byte 10 gives "0a". Output is lowercase.
     */
    public static String bytesToHex(byte[] b) {
        String result = null;
        if (b != null && b.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0XFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Runs the system ping with 2 packets and a 10 second deadline and waits for it to exit.
     * Returns true only when the exit status is 0; an I/O error or an interrupt returns false.
     */
    public static boolean ping(String address) {
        boolean flag = false;

        String cmd = "ping -c 2 -w 10 " + address;
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            int result = p.waitFor();
            if (result == 0) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * connect is called without a timeout, so the call blocks until the attempt succeeds or fails.
     * The socket is closed afterwards, and only a successful connect returns true.
     */
    public static boolean isPortReachable(String ip, int port) {
        boolean isconnent = false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port));
            isconnent = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isconnent;
    }

    /**
     * One array entry per binary digit, most significant first, with no leading zeros: 5 gives {1,
     * 0, 1} and 0 gives {0}. A negative number gives 32 entries from its two's-complement form.
     */
    public static byte[] toBinaryBytes(int n) {
        String binary = Integer.toBinaryString(n);
        byte ret[] = new byte[binary.length()];
        for (int i = 0; i < ret.length; i++) {
            // Each character is '0' or '1', so Byte.decode yields 0 or 1.
            ret[i] = Byte.decode(binary.charAt(i) + "");
        }
        return ret;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" in the default time zone. Text that cannot be parsed is logged
     * and gives 0.
     */
    public static long parseTimeMillis(String timeText) {
        long millis = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(timeText);
            calendar.setTime(date);
            millis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long parseTimeOrNow(String timeText) {
        long millis = parseTimeMillis(timeText);
        // 0 is the failure value of parseTimeMillis, so text that parses to exactly the epoch
        // instant is also replaced by the current time.
        if (millis == 0) {
            millis = System.currentTimeMillis();
        }
        return millis;
    }

    public static String formatTime(long timeMillis) {
        return formatTime(timeMillis, null);
    }

    public static String formatTime(long timeMillis, String format) {
        if (format == null) {
            // Null selects the pattern parseTimeMillis reads, so the two convert back and forth to
            // the second.
            format = "yyyy-MM-dd HH:mm:ss";
        }
        Date timeNow = new Date(timeMillis);

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(timeNow);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }

    // timestamp is in seconds
    public static String formatTimestamp(long timestamp, String format) {
        String a = "";
        // Zero means no time and yields an empty string. Any other value is multiplied by 1000
        // before formatting, so 90 becomes 90000 ms.
        if (timestamp != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date = new Date(timestamp * 1000);
            a = sdf.format(date);
        }
        return a;
    }

    /**
     * Returns {year, month} with month counted from 1, or null when the text does not match
     * "yyyy-MM". Calendar.MONTH is zero-based, hence the + 1: March reads as 2 and is stored as 3.
     */
    public static int[] parseYearMonth(String yearMonthText) {
        int[] ymArray = new int[2];
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        try {
            Date date = sdf.parse(yearMonthText);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            ymArray = null;
        }
        if (ymArray != null) {
            ymArray[0] = calendar.get(Calendar.YEAR);
            ymArray[1] = calendar.get(Calendar.MONTH) + 1;
        }
        return ymArray;
    }

    /**
     * Returns 0 when context or key is null, when the package lookup fails, when there is no
     * metadata, or when the key is missing, since Bundle.getInt defaults to 0.
     */
    public static int getMetaDataInt(Context context, String key) {
        int value = 0;
        if (context != null && key != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = null;
                if (appInfo != null) {
                    metaData = appInfo.metaData;
                }
                if (metaData != null) {
                    value = metaData.getInt(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        return value;
    }

    /**
     * Stays "" for null arguments or missing metadata. However, Bundle.getString returns null when
     * the metadata exists but lacks the key, so callers may receive null.
     */
    public static String getMetaDataString(Context context, String key) {
        String value = "";
        if (context != null && key != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = null;
                if (appInfo != null) {
                    metaData = appInfo.metaData;
                }
                if (metaData != null) {
                    value = metaData.getString(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        return value;
    }

    /**
     * Missing parts print as 0, and metadata values 1, 2 and 3 give "1.2.3".
     */
    public static String getShortVersionName(Context context) {
        return String.valueOf(getMetaDataInt(context, "VERSION_A")) + "."
                + String.valueOf(getMetaDataInt(context, "VERSION_B")) + "."
                + String.valueOf(getMetaDataInt(context, "VERSION_C"));
    }

    public static String getVersionName(Context context) {
        return String.valueOf(getMetaDataInt(context, "VERSION_A")) + "."
                + String.valueOf(getMetaDataInt(context, "VERSION_B")) + "."
                + String.valueOf(getMetaDataInt(context, "VERSION_C")) + "."
                + String.valueOf(getMetaDataInt(context, "VERSION_D"));
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss". On a parse failure the error is logged and "" is
     * returned.
     */
    public static String reformatTime(String source_time, String format) {
        String date_str = "";
        SimpleDateFormat dataFormat = new SimpleDateFormat(format);

        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date source_date;
        try {
            source_date = sp.parse(source_time);
            date_str = dataFormat.format(source_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date_str;
    }

    public static int getVersionCode(Context context) {
        // -1 marks a failed lookup.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getDeviceId(Context context) {
        // The zero string is returned only when the lookup throws, for example with a
        // SecurityException or a NullPointerException when no telephony service is returned. A
        // null from getDeviceId is passed through as is.
        String deviceId = "000000000000000";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static long getAudioDurationMs(String filePath) {

        LogUtil.debug("Tools", "voiceDurationTime - filePath:" + filePath);

        // prepare runs synchronously on the calling thread and reads the file before the duration
        // is known. The player is released after getDuration has been read.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("Tools", "voiceDurationTime - Exception");
        }

        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    public static String getVoiceDurationLabel(String filePath) {

        LogUtil.debug("Tools", "voiceDurationTime - filePath:" + filePath);

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("Tools", "voiceDurationTime - Exception");
        }

        long ms = mediaPlayer.getDuration();
        mediaPlayer.release();

        LogUtil.debug("Tools", "voiceDurationTime - ms:" + ms);

        // Whole seconds, truncated, with a minimum of 1 and followed by a double-quote mark: 2500
        // ms gives 2, and 800 ms gives 0, which is shown as 1.
        int voiceTime = (int) (ms / 1000);
        String result;
        if (voiceTime < 1) {
            result = "1\"";
        } else {
            result = String.valueOf(voiceTime) + "\"";
        }
        return result;
    }

}
