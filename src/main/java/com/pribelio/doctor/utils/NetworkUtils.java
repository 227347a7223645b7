/*
 * Checks connectivity without a caller Context by passing the application instance from
 * BasePribeLioApp to AnalyticsReporter.isNetworkAvailable.
 */
package com.pribelio.doctor.utils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.AnalyticsReporter;

/**
 * 不需要Context的网络检查（用应用的Context）；有Context时直接用 AnalyticsReporter.isNetworkAvailable
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return AnalyticsReporter.isNetworkAvailable(BasePribeLioApp.getInstance());
    }
}
