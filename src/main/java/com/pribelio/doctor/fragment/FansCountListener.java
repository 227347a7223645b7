/*
 * Success listener for GetFansCountRequest that shows the count on a ContactFragment and then
 * caches it.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.GetFansCountRequest;

import java.lang.ref.WeakReference;

/**
 * 在线粉丝数请求的回调：展示并缓存结果。只弱引用页面，页面销毁后回调不做任何事。
 */
public class FansCountListener implements Request.SuccessResponseListner<GetFansCountRequest.Result> {

    /**
     * A weak reference, so a pending request does not keep the fragment alive after it is gone.
     */
    private final WeakReference<ContactFragment> fragmentRef;

    public FansCountListener(ContactFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSucess(int requestId, GetFansCountRequest.Result result) {
        ContactFragment fragment = fragmentRef.get();
        // A null result does nothing, so the previous display and cache stay as they were.
        if (fragment == null || result == null) {
            return;
        }
        fragment.showFansCount(result);
        fragment.cacheFansCount(result);
    }
}
