/*
 * Stores and reads doctor-app settings and cached values through PrefsHelper, with one string key
 * per value. A getter and its setter stay in sync only while both use the same key literal and the
 * same value type; if a key is renamed on one side, the getter falls back to its default. The
 * defaults passed to the getters decide what a fresh install sees: true for both emergency
 * switches, -1 for the home tab, 2 for the phone service status, and 0, false or an empty string
 * for the rest. getTotalOnlineDuration is the exception and takes PrefsHelper's own default.
 */
package com.pribelio.doctor.utils;

import android.content.Context;

import com.pribelio.common.util.PrefsHelper;

/**
 * 存储状态的通用类
 */
public class DoctorPrefs {

	/**
	 * Only writes pf_online_state_switch, so any reader must use this exact key with getBoolean.
	 */
	public static void setOnlineStateSwitch(Context context, boolean isOpen) {
		PrefsHelper.putBoolean(context, "pf_online_state_switch", isOpen);
	}

	/** 免费提示栏上次关闭的时间 */
	public static long getFreePrompBarLastCloseTime(Context context){
		// Returns 0 until the setter below has stored a time.
		return PrefsHelper.getLong(context,"pf_free_promp_bar_last_close_time",0l);
	}
	/** 免费提示栏上次关闭的时间 */
	public static void setFreePrompBarLastCloseTime(Context context , long time){
		PrefsHelper.putLong(context,"pf_free_promp_bar_last_close_time",time);
	}
	
	/**
	 * 是否开启急速问诊，默认开启
	 * @param context
	 * @return
	 */
	public static boolean isEmergencyOnlineSwitch(Context context) {
		// Defaults to true, so the switch reads as on until setEmergencyOnlineSwitch stores false.
		return PrefsHelper.getBoolean(context, "pf_emergency_online_switch", true);
	}

	public static void setEmergencyOnlineSwitch(Context context, boolean isOpen) {
		PrefsHelper.putBoolean(context, "pf_emergency_online_switch", isOpen);
	}

	/**
	 * 是否第一次开启急速问诊成功
	 * @param context 
	 * @return
	 */
	public static boolean isEmergencyOnlineSwitchFirstOpenSuccess(Context context) {
		// Also defaults to true, so before the first write this reports success rather than
		// failure.
		return PrefsHelper.getBoolean(context, "pf_emergency_online_switch_first_open_success", true);
	}

	/**
	 * 设置第一次开启急速问诊成功(true:开启成功；false：开启失败)
	 * @param context
	 * @param firstOpenEmergencySuccess
	 */
	public static void setEmergencyOnlineSwitchFirstOpenSuccess(
			Context context, boolean firstOpenEmergencySuccess) {
		PrefsHelper.putBoolean(context, "pf_emergency_online_switch_first_open_success",
				firstOpenEmergencySuccess);
	}

	public static void setDoctorQtcode(Context context, String doctorQtcode) {
		PrefsHelper.putString(context, "pf_doctor_qtcode", doctorQtcode);
	}

	public static void setDoctorNickname(Context context, String doctorNickname) {
		PrefsHelper.putString(context, "pf_doctor_nickname", doctorNickname);
	}

	/**
	 * 获取app首页tab下标
	 * @param context 
	 * @return -1是默认索引
	 */
	public static int getHomeTabIndex(Context context) {
		// Unlike every other key here, home_tab_index has no pf_ prefix and must be matched
		// exactly.
		return PrefsHelper.getInt(context, "home_tab_index", -1);
	}

	/**
	 * 设置app首页tab下标
	 * @param context 
	 * @param index
	 */
	public static void setHomeTabIndex(Context context, int index) {
		PrefsHelper.putInt(context, "home_tab_index", index);
	}

	/**
	 * 保存文字回复短语序列值
	 * @param contentValue
	 */
	public static void setShortcutReplyContentValue(Context context, String contentValue) {
		PrefsHelper.putString(context, "pf_shortcut_reply_content", contentValue);
	}
	
	/**
	 * 获取文字回复短语序列值
	 * @param context
	 * @return
	 */
	public static String  getShortcutReplyContent(Context context) {
		// An empty string means no shortcut replies have been saved.
		return  PrefsHelper.getString(context, "pf_shortcut_reply_content", "");
	}

	/**
	 * 设置在线值班剩余时长
	 * @param context
	 * @param surplusOnlineDuration
	 */
	public static void setSurplusOnlineDuration(Context context, long surplusOnlineDuration) {
		// Kept as a long, while pf_durationPerOrder is stored as an int. Each key must be read
		// with the same type it was written with.
		PrefsHelper.putLong(context, "pf_surplusOnlineDuration", surplusOnlineDuration);
	}

	/**
	 * 是否需要显示剩余时间提示气泡
	 * @param context
	 * @param isSurplusTimePrompt
	 */
	public static void setSurplusTimePrompt(Context context, boolean isSurplusTimePrompt) {
		PrefsHelper.putBoolean(context, "pf_is_surplus_time_prompt", isSurplusTimePrompt);
	}

	public static boolean isSurplusTimePrompt(Context context) {
		// Defaults to false, so the prompt flag stays off until it is set.
		return PrefsHelper.getBoolean(context, "pf_is_surplus_time_prompt", false);
	}
	
	/**
	 * 保存问诊下标
	 * @param indexValue
	 */
	public static void setConsultIndex(Context context, int indexValue) {
		PrefsHelper.putInt(context, "pf_consult_index", indexValue);
	}
	
	/**
	 * 获取问诊下标
	 * @param context
	 * @return
	 */
	public static int  getConsultIndex(Context context) {
		return  PrefsHelper.getInt(context, "pf_consult_index", 0);
	}
	/**
	 * 每次问诊单的问诊时长
	 */
	public static  int  getDurationPerOrder(Context context) {
		return PrefsHelper.getInt(context, "pf_durationPerOrder", 0);
	}
	/**
	 * 每次问诊单的问诊时长
	 * @param durationPerOrder
	 */
	public static void setDurationPerOrder(Context context, int durationPerOrder) {
		 PrefsHelper.putInt(context,"pf_durationPerOrder", durationPerOrder);
	}

	/**
	 * 总值班时长（缓存）
	 * @param context
	 * @param totalOnlineDuration
	 */
	public static void setTotalOnlineDuration(Context context, long totalOnlineDuration) {
		 PrefsHelper.putLong(context,"pf_totalOnlineDuration", totalOnlineDuration);
	}

	public static long getTotalOnlineDuration(Context context) {
		// Uses the two-argument getLong, so the value for a missing key comes from PrefsHelper,
		// not from this class.
		return PrefsHelper.getLong(context, "pf_totalOnlineDuration");
	}

	public static void setGtClientid(Context context, String clientId) {
		PrefsHelper.putString(context, "pf_gt_clientid", clientId);
	}
	
	public static String getGtClientid(Context context) {
		return  PrefsHelper.getString(context, "pf_gt_clientid", "");
	}
	
	public static long getVersionUpdatePeriodTime(Context context) {
		return PrefsHelper.getLong(context, "pf_version_update_period_time", 0l);
	}

	public static void setVersionUpdatePeriodTime(Context context,
			long currentTimeMillis) {
		PrefsHelper.putLong(context, "pf_version_update_period_time", currentTimeMillis);
	}

	public static long getEncyclopediaRedPointTime(Context context) {
		return PrefsHelper.getLong(context,"pf_encyclopedia_red_point_time",0l);
	}

	public static void setEncyclopediaRedPointTime(Context context,
			long lastVisitTime) {
		PrefsHelper.putLong(context,"pf_encyclopedia_red_point_time",lastVisitTime);
	}
	public static String getEncyclopediaMaxTime(Context context) {
		return PrefsHelper.getString(context,"pf_encyclopedia_max_time","");
	} 
	public static void setEncyclopediaMaxTime(Context context,
			String maxTime) {
		PrefsHelper.putString(context,"pf_encyclopedia_max_time",maxTime);
	}

	public static String getYearStockUrl(Context context) {
		return PrefsHelper.getString(context, "pf_year_stock_url", "");
	}

	public static void setYearStockUrl(Context context, String yearStockUrl) {
		PrefsHelper.putString(context, "pf_year_stock_url", yearStockUrl);
	}

	public static int getYearStockIsCanShow(Context context) {
		// Stored as an int flag, not a boolean, and 0 is returned when unset.
		// setYearStockIsHasShow writes a separate key, pf_year_stock_is_has_show.
		return PrefsHelper.getInt(context, "pf_year_stock_is_can_show", 0);
	}

	public static void setYearStockIsCanShow(Context context, int show) {
		PrefsHelper.putInt(context, "pf_year_stock_is_can_show", show);
	}

	public static void setYearStockIsHasShow(Context context, int show) {
		PrefsHelper.putInt(context, "pf_year_stock_is_has_show", show);
	}
	
	/**
	 * 电话总值班时长（缓存）
	 * @param context
	 */
	public static void setTelTotalOnlineDuration(Context context, long totalOnlineDuration) {
		 // Phone duty values use their own pf_tel_ keys, so they never overwrite the online totals
		 // stored by setTotalOnlineDuration and setSurplusOnlineDuration.
		 PrefsHelper.putLong(context,"pf_tel_totalOnlineDuration", totalOnlineDuration);
	}
	
	/**
	 * 电话值班剩余时长
	 * @param context
	 * @param surplusOnlineDuration
	 */
	public static void setTelSurplusOnlineDuration(Context context, long surplusOnlineDuration) {
		PrefsHelper.putLong(context, "pf_tel_surplusOnlineDuration", surplusOnlineDuration);
	}
	
	/**
	 * 电话服务能否接听的状态，默认为2
	 */
	public static int getTelServerStatus(Context context){
		// Defaults to 2 when no status has been saved.
		return PrefsHelper.getInt(context, "pf_tel_server_status",2);
	}
	
	/**
	 * 设置电话服务能否接听的状态
	 */
	public static void setTelServerStatus(Context context,int status){
		PrefsHelper.putInt(context, "pf_tel_server_status",status);
	}

}
