/*
 * Stateless static helpers that share no state and each stand alone. The foreground check and the
 * screen wake catch any exception and fall back to false or to doing nothing.
 */
package com.pribelio.doctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.pribelio.doctor.db.SubsidyRulesDao;

import java.util.List;

public class AppUtils {

	/**
	 * Inserts a size/quality suffix before the last dot, e.g. a.pribelio.com/x.jpg with quality 200
	 * becomes a.pribelio.com/x_200px_80qu.jpg. Null becomes "", and other hosts pass through
	 * unchanged.
	 */
	public static String appendImageSize(String imageUrl, int quality) {
		if (null == imageUrl) {
			imageUrl = "";
		} else if (!imageUrl.contains("pribelio.com")) {
			Log.e("convertImageUri", "bad uri:" + imageUrl);
		} else {
			// quality fills the px field and 80 fills the qu field. lastIndexOf puts the suffix
			// before the final dot, so in x.y.jpg it goes before .jpg.
			String suffix = String.format("_%spx_%squ", quality, 80);

			int dotIndex = imageUrl.lastIndexOf(".");
			String headUrl = imageUrl.substring(0, dotIndex);
			String endUrl = imageUrl.substring(dotIndex);

			imageUrl = headUrl + suffix + endUrl;
		}
		return imageUrl;
	}
	
	public static boolean isMainThread() {
		// True only on the thread that owns the main Looper.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
	

	/**
	 * Two checks must both pass: the first running task's top activity must belong to this
	 * package, and a process named like the package must have importance 100, the
	 * RunningAppProcessInfo foreground level. A null context, a missing service, an empty task
	 * list or any exception gives false.
	 */
	public static boolean isAppOnForeground(Context context) {
		try {
			if (context == null)
				return false;

			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			if (activityManager != null) {
				String packageName = context.getPackageName();
				List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(10);
				if (appProcesses != null && appProcesses.size() > 0) {
					if (packageName != null && packageName.equals(appProcesses.get(0).topActivity.getPackageName())) {
						List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
						if (processInfoList != null) {
							for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
								if (appProcess.processName.equals(packageName) && appProcess.importance == 100) {
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			SubsidyRulesDao.updateRuleTime(context, "AppUtils isAppOnForeground Exception :" + ex.toString() + ",isOnFroegroud = false");
		}
		return false;
	}


	public static void wakeScreen(Context context) {
		try {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the lock is
			// released at once so none stays held. Any failure, a null context included, is only
			// printed.
			PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			mWakeLock.acquire();
			mWakeLock.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
