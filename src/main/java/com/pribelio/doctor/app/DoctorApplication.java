/*
 * Application object that starts app-wide services and caches the signed-in doctor's profile.
 * onCreate assigns the host and the debug flag before the parent's onCreate runs, then records the
 * instance and starts analytics, push, handlers, image loading, messaging and hot-fix patching;
 * the push callback is registered only in the main process. The profile lives in doctorInfo and is
 * mirrored to a file in the external-storage app folder. setDoctorInfo replaces that file,
 * getDoctorInfo reads it lazily, and deleteDoctorInfoFile clears both the file and the field.
 */
package com.pribelio.doctor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.hx.HxMessageHandler;
import com.pribelio.doctor.hxchat.HxChatHelper;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.utils.AppConfig;
import com.taobao.hotfix.HotFixManager;
import com.taobao.hotfix.PatchLoadStatusListener;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class DoctorApplication extends BasePribeLioApp {

	/**
	 * Set in onCreate, so getInstance2 returns null before then.
	 */
	private static DoctorApplication instance;

	private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;

	private String cachePath;
	private final String doctorInfoFileName = "/doctor_info";

	public static DoctorApplication getInstance2() {
		return instance;
	}

	/**
	 * Creates the medexa_doctor folder on external storage if it is missing and returns its path.
	 * mkdir creates only the last level, and its result is ignored.
	 */
	public static String getAppFolderPath() {
		File folderFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/medexa_doctor");
		if (!folderFile.exists()) {
			folderFile.mkdir();
		}
		StringBuffer stringBuffer = new StringBuffer(Environment
				.getExternalStorageDirectory().toString());
		stringBuffer.append("/medexa_doctor");
		return stringBuffer.toString();
	}
	private void initHotFix() {
		// The status callback only logs: codes 1 and 12 get their own messages, and nothing
		// restarts the app.
		HotFixManager.getInstance().initialize(this, Tools.getShortVersionName(this), "YOUR_HOTFIX_APP_ID", false, new PatchLoadStatusListener() {
			@Override
			public void onload(int mode, int code, String info, int handlePatchVersion) {
				Log.e("HotFix", "mode:" + mode);
				Log.e("HotFix", "code:" + code);
				Log.e("HotFix", "info:" + info);
				Log.e("HotFix", "handlePatchVersion:" + handlePatchVersion);
				if (code == 1) {
					Log.e("HotFix", "补丁加载成功");
				} else if (code == 12) {
					Log.e("HotFix", "新补丁生效需要重启. 业务方可自行实现逻辑, 提示用户或者强制重启," +
							" 建议: 用户可以监听进入后台事件, 然后应用自杀");
				} else {
					Log.e("HotFix", "其它错误信息, 查看PatchStatusCode类说明");
				}
			}
		});
		HotFixManager.getInstance().queryNewHotPatch();
	}
	/**
	 * Builds the profile file path once and caches it in cachePath; onCreate calls this early so
	 * that later calls reuse the cached value.
	 */
	private String getDoctorInfoPath(){
		if(TextUtils.isEmpty(cachePath)){
			StringBuilder builder = new StringBuilder();
			builder.append(getAppFolderPath());
			builder.append(doctorInfoFileName);
			cachePath = builder.toString();
		}
		return cachePath;
	}

	public void setDoctorInfo(
			GetDoctorInfoRequest.DoctorInfoEntity info) {
		LogUtil.debug("BasePribeLioApp", "setDoctorInfo() ");
		this.doctorInfo = info;
		// The old file is removed before writing, so a failed save leaves no file instead of the
		// previous profile.
		deleteFile(getDoctorInfoPath());
		FileUtil.saveObject(info, getDoctorInfoPath());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached, so classes in secondary dex files
		// can load before onCreate.
		MultiDex.install(this);
	}

	@Override
	public String getDeviceToken() {
		// Falls back to the push service token when the parent has none.
		String token = super.getDeviceToken();
		if(TextUtils.isEmpty(token)){
			token = XGPushConfig.getToken(this);
		}
		return token;
	}

	@Override
	public boolean deleteFile(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		// 文件存在则删除
		if (file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/*
	 * 从内存中获取用户信息，为空则从本地文件中获取用户信息
	 */
	public GetDoctorInfoRequest.DoctorInfoEntity getDoctorInfo() {
		LogUtil.debug("BasePribeLioApp", "getDoctorInfo() ");
		if (doctorInfo == null){
			readDoctorInfoFile();
		}
		return doctorInfo;
	}

	/**
	 * A stored profile whose user id is 0 is discarded, so getDoctorInfo returns null for it. The
	 * log line reads the file a second time.
	 */
	public void readDoctorInfoFile() {
		doctorInfo = (GetDoctorInfoRequest.DoctorInfoEntity) FileUtil
				.readObject(getDoctorInfoPath());
		LogUtil.debug("BasePribeLioApp",
				 "readDoctorlInfo() - mDoctorInfo:"
						+ doctorInfo + ",DOCTOR_INFO_FOLDER_PATH = "
						+ getDoctorInfoPath() + ",info = "
						+ FileUtil.readObject(getDoctorInfoPath()));
		if (doctorInfo != null && doctorInfo.getUserUin() == 0) {
			LogUtil.verbose("BasePribeLioApp",
					"readDoctorlInfo() - doctorInfo.getUin():"
							+ doctorInfo.getUserUin());
			doctorInfo = null;
		}

	}

	public void deleteDoctorInfoFile() {
		LogUtil.debug("BasePribeLioApp",
				"deleteDoctorInfoFile() ");

		deleteFile(getDoctorInfoPath());
		doctorInfo = null;
	}
	/**
	 * True only when a running process has this process's id and exactly the package name;
	 * processes of this app with any other name get false.
	 */
	public boolean isMainProcess() {

		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

		String mainProcessName = getPackageName();

		int myPid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo info : processInfos) {

			if (info.pid == myPid && mainProcessName != null && mainProcessName.equals(info.processName)) {

				return true;

			}

		}

		return false;

	}
	@Override
	public void onCreate() {
		AppConfig.init(this);
		// The host and the debug flag are in place before the parent's onCreate runs.
		selfServiceHost = AppConfig.getHost();
		debugMode = false;
		super.onCreate();
		getDoctorInfoPath();
		instance = this;
		MobclickAgent.openActivityDurationTrack(false);
		LogUtil.debug("sam", "LIBRARY_IS_DEBUG = " + debugMode + ",LIBRARY_HOST="+selfServiceHost);
		// The callback only logs the notification and reads its title and contents without using
		// them.
		if (isMainProcess()) {
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
				@Override
				public void handleNotify(XGNotifaction xGNotifaction) {
					LogUtil.debug("BasePribeLioApp", "处理信鸽通知：" + xGNotifaction);
					xGNotifaction.getTitle();//获取通知标题
					xGNotifaction.getContent();//获取通知内容
					xGNotifaction.getCustomContent();//获取通知的自定义内容
				}
			});
		}
		HandlerDispatcher.init();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new HxMessageHandler().init(this);
		HxChatHelper.getInstance().init(this);
		initHotFix();
	}

}
