/*
 * Base for the app's fragments, mirroring the activity base. onCreate caches the host activity as
 * context, plus an inflater, the application, the MessageCenter and a loading dialog, so the
 * fragment must be attached by then. A subclass hands its root view to setContentView or
 * setContentViewWithState, which stores it and, when asked, wires the state layout;
 * detachContentView lets that stored view be attached again. onResume and onPause report page
 * start and end to MobclickAgent under the class's simple name.
 */
package com.pribelio.doctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener, Request.FailResponseListner,
        StateLayout.OnReloadListener {
    private View contentView;
    protected StateLayout stateLayout;

    protected MessageCenter dataManager;
    protected LoadingDialog2 loadingDialog;
    // app
    protected DoctorApplication app;

    // context
    protected Context context;
    //LayoutInflater
    protected LayoutInflater inflater;

    /**
     * Used as the analytics page name in onResume and onPause and as the log tag.
     */
    private final String pageName = getClass().getSimpleName();

    /**
     * Searches the view it is given rather than getView(), so it works while the subclass is still
     * building the view that onCreateView will return.
     */
    private void initStateLayout(View contentView) {
        stateLayout = (StateLayout) contentView.findViewById(R.id.state_layout);
        if (stateLayout != null) {
            stateLayout.showDefaultStates();
            stateLayout.addOnReloadListener(this);
        } else {
            throw new IllegalStateException("You must add stateLayout layout to xml");
        }
    }

    /**
     * 显示内容状态
     */
    public void showContent() {
        if (stateLayout != null) {
            stateLayout.showState(0);
        } else {
            // The state helpers throw unless setContentViewWithState(view, true) found a state
            // layout.
            throw new IllegalStateException("You should set the setSavedView(param) switch to true");
        }
    }

    /**
     * 显示网络异常状态
     */
    public void showNetworkError() {
        if (stateLayout != null) {
            stateLayout.showState(1);
        } else {
            throw new IllegalStateException("You should set the setSavedView(param) switch to true");
        }
    }

    /**
     * 显示一个空的状态
     */
    public void showEmptyState() {
        if (stateLayout != null) {
            stateLayout.showState(2);
        } else {
            throw new IllegalStateException("You should set the setSavedView(param) switch to true");
        }
    }

    /**
     * Exceptions from dismiss are logged and swallowed, so onFailure can call this whatever the
     * dialog's state.
     */
    public void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            LogUtil.debug(pageName, "baseActivity onDestroy mLoadingDialog，失败！");
        }
    }

    /**
     * A view can have only one parent, and adding it again while attached throws
     * IllegalStateException, so the stored view is first removed from its current parent. Returns
     * null if no content view was set.
     */
    protected View detachContentView() {
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = LayoutInflater.from(context);
        app = (DoctorApplication) getActivity().getApplication();
        dataManager = MessageCenter.getInstance();
        loadingDialog = new LoadingDialog2(context);
    }

    protected void setContentView(View contentView) {
        setContentViewWithState(contentView, false);
    }

    /**
     * 设置整体内容
     */
    protected void setContentViewWithState(View contentView, boolean hasState) {
        // The view is only stored here; returning it from onCreateView is left to the subclass.
        this.contentView = contentView;
        if (hasState) {
            initStateLayout(this.contentView);
        }
    }

    public void startActivityClass(Class<?> targetClass) {
        // Null checks on getActivity() cover calls made while the fragment is detached; those calls do
        // nothing.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), targetClass);
            getActivity().startActivity(intent);
        }
    }

    protected View findViewInRoot(int id) {
        // getView() is null before onCreateView returns and after onDestroyView, so calling this
        // then throws NullPointerException.
        return getView().findViewById(id);
    }

    public void startActivityIntent(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onReload(int state) {
    }

    protected String getStringRes(int id) {
        // Returns "" instead of failing when the fragment is detached.
        return getActivity() == null ? "" : getActivity().getResources().getString(id);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        ProductClickReporter.getInstance().reportClickById("common_btn_click",
                getClass().getSimpleName(), view.getId());
    }

    @Override
    public void onFailure(int seq, int state, int errorCode, String errorMess) {
        dismissLoadingDialog();
        // Same rule as the activity base: any state above -4 shows the generic network_exception
        // toast, while -4 and below show errorMess.
        if (state > -4) {
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), BasePribeLioApp.getInstance().getResources()
                    .getString(R.string.network_exception));
        } else {
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), errorMess);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired under the same pageName, so each visible period is
        // timed per fragment class.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
