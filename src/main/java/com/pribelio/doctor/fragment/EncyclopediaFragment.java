/*
 * Hosts two child tabs, an article list and a hot-discussion list, under an EncyclopediaTabView
 * with a header prompt above them. Tab clicks record the selected index and call showTab, which
 * hides both children and then adds or shows the chosen one in one child transaction. The selected
 * index is kept in a field, so a reused view or a recreated child manager returns to the same tab
 * instead of the first. A handler registered on dataManager under key 22 toggles the header from
 * network-state messages, and each resume posts message 1083 and updates the last seen id.
 */
package com.pribelio.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.view.EncyclopediaTabView;

import java.lang.ref.WeakReference;

public class EncyclopediaFragment extends BaseFragment implements EncyclopediaTabView.OnTabClickListener {
    private static final String[] tabTitles = new String[]{"文章", "热论"};
    /**
     * Index 0 is the article tab and index 1 the discussion tab, matching tabTitles; the two
     * trailing zero entries are not read by code here.
     */
    private static final int[] selectedIcons = new int[]{R.mipmap.nav_icon_artile_press, R.mipmap.nav_icon_discuss_press, 0, 0};
    private static final int[] normalIcons = new int[]{R.mipmap.nav_icon_artile, R.mipmap.nav_icon_discuss, 0, 0};
    private EncyclopediaTabView tabView;
    private RelativeLayout headerPromptLayout;
    /**
     * -1 means no tab chosen yet; initStateLayout turns it into 0 only in that case, so an
     * existing choice survives a rebuilt view.
     */
    private int selectedTab = -1;
    private NetworkStateHandler refreshHandler;

    private HotspotFragment hotspotFragment;
    private ArticleListFragment articleFragment;

    /**
     * Runs on every resume: posts message 1083 under key 22 and stores the saved encyclopedia max
     * time as the last seen id.
     */
    private void sendStatistics() {
        dataManager.dispatch(3, 22, 1083, null);
        AppHelper.updateLastSeenId(getActivity(), DoctorPrefs.getEncyclopediaMaxTime(getActivity()));
    }

    private void showSelectedTab() {
        switch (selectedTab) {
            case 0:
                tabView.setSelectedView(0);
                break;
            case 1:
                tabView.setSelectedView(1);
                break;
        }

        // Children restored by the child fragment manager after recreation are picked up again
        // and hidden before the selected tab is shown.
        articleFragment = (ArticleListFragment) getChildFragmentManager().findFragmentByTag("article");
        hotspotFragment = (HotspotFragment) getChildFragmentManager().findFragmentByTag("hotspot");
        showTab(selectedTab);
    }

    private void registerRefreshHandler() {
        if (refreshHandler == null) {
            refreshHandler = new NetworkStateHandler(this);
        }

        dataManager.register(22, refreshHandler);
    }

    private void bindTabListener() {
        tabView.setItemViewOnClickListener(this);
    }

    /**
     * The header is gone when hidden is true and visible otherwise; callers pass the
     * network-available flag, so the header shows only without network.
     */
    private void setHeaderHidden(boolean hidden) {
        if (hidden) {
            headerPromptLayout.setVisibility(View.GONE);
        } else {
            headerPromptLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initStateLayout(View view) {
        tabView = (EncyclopediaTabView) view.findViewById(R.id.tab_view);
        headerPromptLayout = (RelativeLayout) view.findViewById(R.id.header_prompt_layout);

        tabView.setEncyclopediaTab(tabTitles, selectedIcons, normalIcons);

        if (selectedTab == -1) { //恢复的时候不重回第一个Tab
            selectedTab = 0;
        }
    }

    @Override
    public void onArticleTabClick() {
        selectedTab = 0;
        showTab(selectedTab);
    }

    @Override
    public void onHotspotTabClick() {
        selectedTab = 1;
        showTab(selectedTab);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewContent = detachContentView();
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_encyclopedia, container, false);
            setContentView(viewContent);
            initStateLayout(viewContent);
            bindTabListener();
            registerRefreshHandler();
        }
        return viewContent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the child of the current tab, and only if that child exists.
        if (selectedTab == 0) {
            if (articleFragment != null) {
                articleFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (selectedTab == 1) {
            if (hotspotFragment != null) {
                hotspotFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Adds the tab's fragment under its tag the first time and just shows it later. The
     * transaction is committed here whether the caller passed one in or it was created locally. An
     * unknown tab index commits without adding anything.
     */
    void switchTab(int tab, FragmentTransaction transaction) {
        if (transaction == null) {
            FragmentManager childFm = getChildFragmentManager();
            transaction = childFm.beginTransaction();
        }

        switch (tab) {
            case 0:
                if (articleFragment == null) {
                    articleFragment = new ArticleListFragment();
                    transaction.add(R.id.consult_fragment_container, articleFragment, "article");
                } else {
                    transaction.show(articleFragment);
                }

                break;
            case 1:
                if (hotspotFragment == null) {
                    hotspotFragment = new HotspotFragment();
                    transaction.add(R.id.consult_fragment_container, hotspotFragment, "hotspot");
                } else {
                    transaction.show(hotspotFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Both children are hidden in the same transaction that shows the chosen one, so only one tab
     * is visible after the commit.
     */
    void showTab(int tab) {
        FragmentManager childFm = getChildFragmentManager();
        FragmentTransaction transaction = childFm.beginTransaction();
        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }

        if (hotspotFragment != null) {
            transaction.hide(hotspotFragment);
        }

        switchTab(tab, transaction);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab restoration waits for onActivityCreated so the child fragment manager can be queried
        // for restored children.
        showSelectedTab();
        // The current network state sets the header's starting visibility. Network-state messages change
        // it later.
        setHeaderHidden(AnalyticsReporter.isNetworkAvailable(context));

    }

    private static class NetworkStateHandler extends Handler {
        private final WeakReference<Fragment> fragmentWeakReference;

        public NetworkStateHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected fragment drops the message.
            EncyclopediaFragment fragment = (EncyclopediaFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1069:
                    // Message 1069 carries a Boolean network flag in obj; the unboxing cast
                    // assumes it is never null.
                    boolean isNewWorkOpen = (boolean) msg.obj;
                    LogUtil.info("EncyclopediaFragment", "MSG_UPDATE_ENCYCLOPEDIA_FRAGMENT_NETWORK_STATE isNewWorkOpen ＝ " + isNewWorkOpen);
                    fragment.setHeaderHidden(isNewWorkOpen);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendStatistics();
    }
}
