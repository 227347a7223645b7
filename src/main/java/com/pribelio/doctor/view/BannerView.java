/*
 * Image banner built from a ViewPager plus a row of dot indicators, which advances by itself every
 * 3 seconds while it has more than one page. setImageList builds the adapter and dots and starts
 * the cycle, and the page-change listener moves the highlight between dots. AutoScrollHandler
 * holds the view weakly, moves to the next page and is re-armed after each selection. Touching the
 * pager pauses scrolling until the finger lifts. Dots take the indicator resources current when
 * setImageList runs, so setBannerIndicatorRes is called first.
 */
package com.pribelio.doctor.view;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.BannerPagerAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerView extends LinearLayout {
    private ViewPager pager;
    /**
     * Index of the page whose dot is highlighted; onPageSelected resets that dot before
     * highlighting the new one.
     */
    private int currentPosition;

    private AutoScrollHandler autoScrollHandler;
    private ViewGroup container;
    private LinearLayout indicatorLayout;

    @DrawableRes
    private int selectedIndicatorRes;
    @DrawableRes
    private int normalIndicatorRes;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_banner, this);
        pager = (ViewPager) findViewById(R.id.bannerPager);
        pager.setPageMargin(DensityUtils.dpToPx(10f));
        indicatorLayout = (LinearLayout) findViewById(R.id.pointLayout);
        container = (ViewGroup) findViewById(R.id.layout_banner);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageView imageView;
                imageView = (ImageView) indicatorLayout.getChildAt(currentPosition);
                imageView.setImageResource(normalIndicatorRes);
                imageView = (ImageView) indicatorLayout.getChildAt(position);
                imageView.setImageResource(selectedIndicatorRes);
                currentPosition = position;
            }
        });
        // Returning false leaves the event to the pager, so swiping still works. ACTION_UP
        // restarts the 3 second delay, while ACTION_CANCEL does nothing here.
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                    default:
                        break;
                }
                return false;
            }
        });

        // Created last because its constructor adds a listener to pager, which must already be
        // found.
        autoScrollHandler = new AutoScrollHandler(this);
    }

    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(100);
        }
    }

    public void startAutoScroll() {
        // Clears any pending advance before posting a new one, so at most one message 100 is
        // queued. A page count of 0 or 1 keeps the banner still.
        if (autoScrollHandler != null && autoScrollHandler.getPageCount() > 1) {
            autoScrollHandler.removeMessages(100);
            autoScrollHandler.sendEmptyMessageDelayed(100, 3000);
        }
    }

    public void setBannerIndicatorRes(@DrawableRes int selectedIndicatorRes, @DrawableRes int normalIndicatorRes) {
        this.selectedIndicatorRes = selectedIndicatorRes;
        this.normalIndicatorRes = normalIndicatorRes;
    }

    public void setImageList(final List<String> images) {

        // The click handler reads the position the adapter stored under the R.id.position tag and
        // looks it up in images.
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(getContext(), images, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag(R.id.position);
                if (clickListener != null) {
                    clickListener.onBannerClick(position, images.get(position));
                }
            }
        });

        // With no images the whole container is hidden, yet an adapter is still set on the pager
        // below.
        if (images == null || images.isEmpty()) {
            //如果没有图片就不显示
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            int pageCount = images.size();
            indicatorLayout.removeAllViews();
            // A single image gets no dots.
            if (pageCount > 1) {
                for (int i = 0; i < pageCount; i++) {
                    CircleImageView imageView = new CircleImageView(getContext());
                    imageView.setAlpha(0.5f);
                    imageView.setBorderColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.eh_line_gray));
                    imageView.setBorderWidth(1);
                    if (i == 0) {
                        imageView.setImageResource(selectedIndicatorRes);
                    } else {
                        imageView.setImageResource(normalIndicatorRes);
                    }

                    // Each dot is 5 dp square with a 5 dp left margin, drawn at half opacity with
                    // a 1 px border.
                    int width = DensityUtils.dpToPx(getContext(), 5f);
                    int height = width;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    params.leftMargin = width;
                    indicatorLayout.addView(imageView, params);
                }
            }

            currentPosition = 0;
            stopAutoScroll();

            // The page count is stored before scheduling so handleMessage knows where to wrap; the
            // first advance comes 3 seconds later.
            if (pageCount > 1) {
                autoScrollHandler.setPageCount(pageCount);
                autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
        pager.setAdapter(bannerAdapter);

    }

    private OnBannerClickListener clickListener;

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position, String url);
    }

    static class AutoScrollHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the view alive; handleMessage returns
         * quietly once the view is gone.
         */
        WeakReference<BannerView> viewRef;
        private int pageCount;

        AutoScrollHandler(BannerView view) {
            viewRef = new WeakReference<>(view);
            // Every page selection, by hand or automatic, re-arms the 3 second timer, and this
            // keeps the cycle going.
            view.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewRef.get().startAutoScroll();
                }
            });
        }

        int getPageCount() {
            return pageCount;
        }

        void setPageCount(int count) {
            pageCount = count;
        }

        @Override
        public void handleMessage(Message msg) {
            BannerView bannerView = viewRef.get();
            if (bannerView == null) {
                return;
            }
            ViewPager pager = bannerView.pager;
            if (pager == null) {
                return;
            }

            // Example with 3 pages: 0 to 1 and 1 to 2 scroll smoothly, then 2 jumps back to 0
            // without animation.
            int currentItem = pager.getCurrentItem();
            if (currentItem == pageCount - 1) {
                pager.setCurrentItem(0, false);
            } else {
                currentItem++;
                pager.setCurrentItem(currentItem);
            }
        }
    }
}
