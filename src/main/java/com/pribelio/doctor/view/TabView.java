/*
 * Builds a bar of four consultation tabs from one layout and keeps parallel arrays of their
 * containers, icons, labels and badges, all indexed 0 to 3 in the order quick, free, tel, plan.
 * Clicks arrive on separate click containers. onClick turns a click on a not-yet-selected tab into
 * a setSelectedView call for styling, a callback on the OnTabClickListener, a saved index in
 * DoctorPrefs and an update of selectedIndex. Other methods restyle the labels from a stored
 * font-size preference, set per-tab badges, and show or hide tabs.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.utils.DoctorPrefs;

public class TabView extends LinearLayout implements View.OnClickListener {

    private OnTabClickListener itemClickListener;

    private RelativeLayout[] tabLayouts;

    private ImageView[] tabImages;
    private TextView[] tabTexts;
    /**
     * Icons for the selected and normal states, indexed like tabLayouts. Both need exactly
     * tabCount entries because setSelectedView reads them for every tab.
     */
    private int[] selectedIcons = new int[]{R.mipmap.icon_consult_fast_press, R.mipmap.icon_consult_pic_press,
            R.mipmap.icon_consult_phone_press, R.mipmap.icon_consult_plan_press};
    private int[] normalIcons = new int[]{R.mipmap.icon_consult_fast, R.mipmap.icon_consult_pic,
            R.mipmap.icon_consult_phone, R.mipmap.icon_consult_plan};
    /**
     * These containers receive clicks and control tab visibility, while the tabLayouts views carry
     * the selected background.
     */
    private RelativeLayout quickClickView, freeClickView, telClickView, planClickView;

    // 紧急问诊，咨询，电话，方案
    private int tabCount = 4;

    /**
     * Kept for DoctorPrefs when the clicked tab index is saved.
     */
    private Context context;

    /**
     * Each tab has a plain dot image and a numbered text badge. updateRedPoint hides the text when
     * the dot shows, and hides the dot when the count is used.
     */
    private ImageView[] redPointImages;
    private TextView[] redPointTexts;

    /**
     * Set to -1 until the first click, so that any tab click, including one on tab 0, goes
     * through. setSelectedView alone does not change it.
     */
    private int selectedIndex;

    public TabView(Context context) {
        super(context);
        this.context = context;
        // initViews must run before bindClickListeners, which uses the click views that initViews
        // looks up.
        initViews();
        bindClickListeners();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindClickListeners();
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        // Inflates into this view, so the findViewById calls below search the tab layout's
        // children.
        inflate(getContext(), R.layout.base_tab_view, this);
        tabLayouts = new RelativeLayout[tabCount];
        tabImages = new ImageView[tabCount];
        tabTexts = new TextView[tabCount];
        redPointImages = new ImageView[tabCount];
        redPointTexts = new TextView[tabCount];

        // 紧急问诊，咨询，电话，方案
        quickClickView = (RelativeLayout) findViewById(R.id.consult_quick_click_view);
        freeClickView = (RelativeLayout) findViewById(R.id.consult_free_click_view);
        telClickView = (RelativeLayout) findViewById(R.id.consult_tel_click_view);
        planClickView = (RelativeLayout) findViewById(R.id.consult_plan_click_view);

        tabLayouts[0] = (RelativeLayout) findViewById(R.id.consult_quick_layout);
        tabLayouts[1] = (RelativeLayout) findViewById(R.id.consult_free_layout);
        tabLayouts[2] = (RelativeLayout) findViewById(R.id.consult_tel_layout);
        tabLayouts[3] = (RelativeLayout) findViewById(R.id.consult_plan_layout);

        tabImages[0] = (ImageView) findViewById(R.id.consult_quick_img);
        tabImages[1] = (ImageView) findViewById(R.id.consult_free_img);
        tabImages[2] = (ImageView) findViewById(R.id.consult_tel_img);
        tabImages[3] = (ImageView) findViewById(R.id.consult_plan_img);

        tabTexts[0] = (TextView) findViewById(R.id.consult_quick_text);
        tabTexts[1] = (TextView) findViewById(R.id.consult_free_text);
        tabTexts[2] = (TextView) findViewById(R.id.consult_tel_text);
        tabTexts[3] = (TextView) findViewById(R.id.consult_plan_text);

        redPointImages[0] = (ImageView) findViewById(R.id.quick_red_point_img);
        redPointTexts[0] = (TextView) findViewById(R.id.quick_red_point_text);

        redPointImages[1] = (ImageView) findViewById(R.id.free_red_point_img);
        redPointTexts[1] = (TextView) findViewById(R.id.free_red_point_text);

        redPointImages[2] = (ImageView) findViewById(R.id.tel_red_point_img);
        redPointTexts[2] = (TextView) findViewById(R.id.tel_red_point_text);

        redPointImages[3] = (ImageView) findViewById(R.id.plan_red_point_img);
        redPointTexts[3] = (TextView) findViewById(R.id.plan_red_point_text);
        // Only the first label starts bold, before any tab has been styled by setSelectedView.
        tabTexts[0].getPaint().setFakeBoldText(true);

        updateFontSize();

        selectedIndex = -1;
    }

    private void bindClickListeners() {
        quickClickView.setOnClickListener(this);
        freeClickView.setOnClickListener(this);
        telClickView.setOnClickListener(this);
        planClickView.setOnClickListener(this);
    }

    /**
     * Reads the preference on every call and applies it to all four labels: a stored value of 1
     * picks eh_s4 and any other value picks eh_body1. getDimensionPixelSize already converts to
     * pixels, so the sizes are set in PX to avoid scaling them a second time.
     */
    public void updateFontSize() {
        // 0为正常字体，1为大字体
        if (PrefsHelper.getInt(getContext(), "key_im_font_size") == 1) {
            tabTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_s4));
            tabTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_s4));
            tabTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_s4));
            tabTexts[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_s4));
        } else {
            tabTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_body1));
            tabTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_body1));
            tabTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_body1));
            tabTexts[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eh_body1));
        }
    }

    /**
     * index selects the tab, from 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     * With totalNew 0 and newCount 3, only the plain dot shows. Otherwise the dot is hidden and
     * the count goes to the text badge, which gets the rectangle background at 10 or more and the
     * oval below that. So totalNew 12 uses the rectangle, and totalNew 0 with newCount 0 uses the
     * oval.
     */
    public void updateRedPoint(int totalNew, int newCount, int index) {
        if (totalNew == 0 && newCount > 0) {
            redPointImages[index].setVisibility(View.VISIBLE);
            redPointTexts[index].setVisibility(View.GONE);
        } else {
            redPointImages[index].setVisibility(View.GONE);
            AppHelper.setBadgeCount(totalNew, redPointTexts[index]);
            if (totalNew >= 10) {
                redPointTexts[index].setBackgroundResource(R.mipmap.red_point_rectangle);
            } else {
                redPointTexts[index].setBackgroundResource(R.mipmap.red_point_oval);
            }
        }
    }

    /**
     * Checks the click container, which is the view that setViewVisibility(0, ...) toggles.
     */
    public boolean isQuickClickViewVisible() {
        return quickClickView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.consult_quick_click_view:
                // Repeat clicks on the selected tab do nothing: no restyle, no callback and no
                // saved index.
                if (selectedIndex != 0) {
                    setSelectedView(0);
                    // The listener is optional; without one, the tab is still styled, saved and
                    // recorded as selected.
                    if (itemClickListener != null) {
                        itemClickListener.onQuickClick();
                    }
                    DoctorPrefs.setConsultIndex(context, 0);
                    selectedIndex = 0;
                }
                break;
            case R.id.consult_free_click_view:
                if (selectedIndex != 1) {
                    setSelectedView(1);
                    if (itemClickListener != null) {
                        itemClickListener.onFreeClick();
                    }
                    DoctorPrefs.setConsultIndex(context, 1);
                    selectedIndex = 1;
                }
                break;
            case R.id.consult_tel_click_view:
                if (selectedIndex != 2) {
                    setSelectedView(2);
                    if (itemClickListener != null) {
                        itemClickListener.onTelClick();
                    }
                    DoctorPrefs.setConsultIndex(context, 2);
                    selectedIndex = 2;
                }
                break;
            case R.id.consult_plan_click_view:
                if (selectedIndex != 3) {
                    setSelectedView(3);
                    if (itemClickListener != null) {
                        itemClickListener.onPlanClick();
                    }
                    DoctorPrefs.setConsultIndex(context, 3);
                    selectedIndex = 3;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is held, so a new one replaces the old, and null stops the callbacks.
     */
    public void setItemViewOnClickListener(OnTabClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it to the
     * plan click container, the same view that setViewVisibility(3, ...) sets.
     */
    public void setPlanLayoutVisible(int visibility) {
        planClickView.setVisibility(visibility);
    }

    /**
     * Styles the chosen tab as selected and every other tab as normal; an index outside 0 to 3
     * leaves all tabs normal. It does not update selectedIndex or notify the listener.
     */
    public void setSelectedView(int selectedViewIndex) {
        for (int i = 0; i < tabLayouts.length; i++) {
            if (i == selectedViewIndex) {
                tabLayouts[i].setBackgroundResource(R.drawable.shape_tab_selected);
                tabImages[i].setImageResource(selectedIcons[i]);
                tabTexts[i].setTextColor(getResources().getColor(R.color.eh_blue));
                tabTexts[i].getPaint().setFakeBoldText(true);
            } else {
                tabLayouts[i].setBackgroundResource(R.color.eh_nav_bg);
                tabImages[i].setImageResource(normalIcons[i]);
                tabTexts[i].setTextColor(getResources().getColor(R.color.eh_deep_grey));
                tabTexts[i].getPaint().setFakeBoldText(false);
            }
        }
    }

    /**
     * Maps indexes 0 to 3 to the quick, free, tel and plan click containers, and ignores any other
     * index. Hidden tabs use GONE.
     */
    public void setViewVisibility(int viewIndex, boolean visible) {
        switch (viewIndex) {
            case 0:
                if (visible) {
                    quickClickView.setVisibility(View.VISIBLE);
                } else {
                    quickClickView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (visible) {
                    freeClickView.setVisibility(View.VISIBLE);
                } else {
                    freeClickView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (visible) {
                    telClickView.setVisibility(View.VISIBLE);
                } else {
                    telClickView.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (visible) {
                    planClickView.setVisibility(View.VISIBLE);
                } else {
                    planClickView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Has one callback per tab, called from onClick only when that tab was not already selected.
     */
    public interface OnTabClickListener {
        void onQuickClick();

        void onFreeClick();

        void onTelClick();

        void onPlanClick();
    }
}
