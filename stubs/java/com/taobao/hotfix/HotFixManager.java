// Stand-in for the Aliyun/Taobao HotFix 1.x SDK (not served here): there is no patch server, so no patch is ever loaded.
package com.taobao.hotfix;

import android.app.Application;

public class HotFixManager {

    private static final HotFixManager INSTANCE = new HotFixManager();

    public static HotFixManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty body, so the listener is never called, whereas HotFix reports each patch load to it.
     */
    public void initialize(Application application, String appVersion, String appId, boolean debug,
                           PatchLoadStatusListener listener) {
    }

    /** Asks for a new patch: none exists, so the listener is not called. */
    public void queryNewHotPatch() {
    }
}
