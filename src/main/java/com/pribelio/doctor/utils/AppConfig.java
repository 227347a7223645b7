/*
 * Static holder of the server environment. init must run first, to load the bundled properties
 * file and the saved choice; after that getHost and getBaseUrl derive addresses from serverType
 * and customHost. The switch and set methods change both fields and persist them through save, so
 * the selection survives a restart. Before init the properties are empty, and every lookup falls
 * back to its built-in default.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器环境配置。各环境的 host 和 HTTP 端口读自随应用发布的 assets/app_config.properties，
 * 调试页（DebugActivity）选中的环境和自定义 host 保存在偏好设置里，下次启动仍然生效。
 * 二进制协议和推送连接的端口（8080）由调用方给出。
 */
public class AppConfig {

    private static final String TAG = "AppConfig";
    private static final String CONFIG_FILE = "app_config.properties";
    private static final String KEY_SERVER_TYPE = "app_config_server_type";
    private static final String KEY_CUSTOM_HOST = "app_config_custom_host";

    /** 生产环境 */
    public static final int SERVER_PRODUCTION = 0;
    /** 预发布环境 */
    public static final int SERVER_PRE_RELEASE = 1;
    /** 开发环境，自定义 host 也属于此类 */
    public static final int SERVER_DEVELOPER = 2;

    /**
     * Filled once by init. It is read with the keys "server_type", "http_port" and "<name>.host",
     * where the name is developer, pre_release or production.
     */
    private static final Properties settings = new Properties();
    private static Context appContext;
    private static int serverType = SERVER_PRODUCTION;
    private static String customHost;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        InputStream in = null;
        try {
            in = appContext.getAssets().open(CONFIG_FILE);
            settings.load(in);
        } catch (IOException e) {
            LogUtil.error(TAG, "read " + CONFIG_FILE + " fail: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The file's server_type is only the default, since a value saved by an earlier switch
        // wins. If the file could not be read, "0" makes it production.
        int defaultType = Integer.parseInt(settings.getProperty("server_type", "0").trim());
        serverType = PrefsHelper.getPrefs(appContext).getInt(KEY_SERVER_TYPE, defaultType);
        customHost = PrefsHelper.getString(appContext, KEY_CUSTOM_HOST);
    }

    public static int getServerType() {
        return serverType;
    }

    /**
     * 2 为生产环境，其余为测试环境
     */
    public static int getEnvironment() {
        return serverType == SERVER_PRODUCTION ? 2 : 1;
    }

    public static boolean isCustomHost() {
        // A custom host counts only in the developer environment and only when it is non-empty.
        // Switching to pre-release or developer clears it.
        return serverType == SERVER_DEVELOPER && !TextUtils.isEmpty(customHost);
    }

    public static String getHost() {
        if (isCustomHost()) {
            return customHost;
        }
        // Any type other than developer or pre-release, including an unknown saved value, is read
        // as production.
        String name = serverType == SERVER_DEVELOPER ? "developer" : serverType == SERVER_PRE_RELEASE ? "pre_release" : "production";
        return settings.getProperty(name + ".host", "127.0.0.1").trim();
    }

    /**
     * 推送长连接的服务器，与协议服务器同一台
     */
    public static String getServerHost() {
        return getHost();
    }

    public static String getBaseUrl() {
        return "http://" + getHost() + ":" + settings.getProperty("http_port", "8081").trim();
    }

    public static void setCustomHost(String host) {
        customHost = host;
        save(SERVER_DEVELOPER);
    }

    public static void switchToPreRelease() {
        customHost = null;
        save(SERVER_PRE_RELEASE);
    }

    public static void switchToDeveloper() {
        customHost = null;
        save(SERVER_DEVELOPER);
    }

    private static void save(int type) {
        serverType = type;
        // Without init there is no context, so the choice lives only in memory until the process
        // ends. commit writes the preferences synchronously.
        if (appContext != null) {
            PrefsHelper.getPrefs(appContext).edit().putInt(KEY_SERVER_TYPE, type).putString(KEY_CUSTOM_HOST, customHost).commit();
        }
    }
}
