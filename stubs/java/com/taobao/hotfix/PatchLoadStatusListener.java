// Stand-in for the Aliyun/Taobao HotFix 1.x SDK (not served here): the patch-load status listener.
package com.taobao.hotfix;

public interface PatchLoadStatusListener {

    void onload(int mode, int code, String info, int handlePatchVersion);
}
