/*
 * First-run guide that pages through four GuidancePagerFragment pages with a row of indicator
 * dots, then leaves for the home or login screen. Callers use start, which stores the launch
 * source in a static field before launching; enterApp later reads that field to choose the next
 * activity. onCreate finds the views and draws the first dot, fills the pager, and then attaches
 * the page listener that redraws the dots. Each page reports its clicks back through onMyClick,
 * which marks the first install as done and closes the guide.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.fragment.GuidancePagerFragment;
import com.pribelio.doctor.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动导航页
 */
public class GuidancePageActivity extends BaseCommonActivity implements GuidancePagerFragment.OnMyClickListener {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;


    /**
     * Index of the selected page, set by the page listener.
     */
    private int currentPage;

    /**
     * 默认值是 -1；为 0 时进入首页，否则进入登录页
     */
    public static int launchSource = -1;

    public static void start(BaseCommonActivity activity, int source) {
        // The value is static, so the new instance reads it in enterApp after this call returns.
        launchSource = source;
        activity.startActivityClass(GuidancePageActivity.class);
    }

    public class PageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * Each page gets its index and this activity as its click listener, so every page's clicks
     * arrive at onMyClick.
     */
    private void addPage(List<Fragment> list, int i) {
        GuidancePagerFragment fragment = new GuidancePagerFragment();
        fragment.setPageIndex(i);
        fragment.setClickListener(this);
        list.add(fragment);
    }


    private void updateDots(int index) {
        // The dots are rebuilt from scratch on every call; the count of 4 must match the four
        // pages created in subscribeRefresh.
        dotsLayout.removeAllViews();
        for (int i = 0; i < 4; i++) {
            ImageView point = new ImageView(this);
            if (i == index) {
                point.setImageResource(R.drawable.guidance_blue_circle);
            } else {
                point.setImageResource(R.drawable.guidance_gray_circle);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // Every dot except the first gets a left margin of 20 pixels, which spaces the
                // dots evenly.
                params.leftMargin = 20;
            }
            point.setLayoutParams(params);
            dotsLayout.addView(point);
        }
    }

    private void enterApp(boolean about) {
        // A source of 0 goes to the home page; -1 and any other value go to the login page.
        if (launchSource == 0) {
            startActivityClass(HomePageActivity.class);
        } else {
            startActivityClass(LoginActivity.class);
        }
        // The flag is set to false on both paths, before the optional about page opens.
        PrefsHelper.putBoolean(context, "isFirstInstall", false);
        if (about) {
            openAboutWeb();
        }
        // finish removes the guide, so going back does not return to it; if the about page was
        // opened, it sits above the next screen.
        finish();
    }

    private void subscribeRefresh() {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            addPage(list, i);
        }
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
    }

    private void initStateLayout() {
        viewPager = (ViewPager) findView(R.id.view_pager);
        dotsLayout = (LinearLayout) findView(R.id.bottom_points);

        updateDots(0);
    }

    private void applyStatusBarHeight() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDots(position);
                currentPage = position;
                // The last page, index 3, hides the dot row; moving to any other page shows it
                // again.
                if (currentPage == 3) {
                    dotsLayout.setVisibility(View.GONE);
                } else {
                    dotsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void openAboutWeb() {
        // 2 为生产环境，其余为测试环境
        String url = (AppConfig.getEnvironment() == 2) ? "http://api.doctor-app.example/p/webapp/app_doctor/aq_detail.html?article_id=23"
                : "http://dev.api.doctor-app.example/p/webapp/app_doctor/aq_detail.html?article_id=110";

        // The page is started through context after enterApp has already started the home or login
        // screen.
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_page);
        initStateLayout();
        subscribeRefresh();
        applyStatusBarHeight();
    }


    @Override
    public void onMyClick(View v) {
        // A click on the view with id text_about_tag also opens the about page; any other click
        // only enters the app.
        enterApp(v.getId() == R.id.text_about_tag);
    }
}
