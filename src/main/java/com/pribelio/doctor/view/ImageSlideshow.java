/*
 * Shows a banner of images in a ViewPager with a row of indicator dots, turning pages
 * automatically. Callers pass the data with setImageTitleBeanList and then call loadBanner, which
 * builds the pages, adapter, dots and timer. With n > 1 images the pager holds n + 2 pages: a copy
 * of the last image at 0, the real images at 1..n, and a copy of the first at n + 1. When
 * scrolling settles on a copy, the pager jumps without animation to the matching real page, so
 * paging loops without end. A Handler runnable advances one page every delay ms while autoPlay is
 * true. Scroll states switch autoPlay, and attaching or detaching the view restarts or stops the
 * runnable.
 */
package com.pribelio.doctor.view;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.bean.ImageTitleBean;

import java.util.ArrayList;
import java.util.List;

public class ImageSlideshow extends FrameLayout {
    private static final String TAG = ImageSlideshow.class.getSimpleName();

    private Context context;
    private View bannerView;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Pager index in the padded page space; normally 1..n once a scroll settles.
     */
    private int currentPosition;
    private int imageCount;
    private List<View> viewList;

    /**
     * Field initializers run after the FrameLayout super constructor, so getContext() already
     * works here. The 2.5 dp spacing is split in half on each side of every dot.
     */
    private int dotSize = DensityUtils.dpToPx(getContext(), 5);
    private int dotSpace = DensityUtils.dpToPx(getContext(), 2.5f);
    // 轮播时间间隔
    private int delay = 2500;
    // 是否自动轮播
    private boolean autoPlay;
    /**
     * Null until startAutoPlay first runs with at least two images.
     */
    private Handler handler;
    /**
     * Starts as an empty list from initList. setImageTitleBeanList may replace it with null, which
     * loadBanner only logs.
     */
    private List<ImageTitleBean> imageTitleBeans;
    private ItemClickListener itemClickListener;

    public ImageSlideshow(Context context) {
        this(context, null);
    }

    public ImageSlideshow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSlideshow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initView();
        initList();
    }

    private void initList() {
        imageTitleBeans = new ArrayList<>();
    }

    private void initView() {
        // Inflated with attachToRoot set to true, so the pager and dots are children of this view.
        bannerView = LayoutInflater.from(context).inflate(R.layout.view_image_banner, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
    }

    /**
     * Builds one dot per real image, so there are n dots for n + 2 pages. The first dot starts
     * selected.
     */
    private void initDots() {
        dotLayout.removeAllViews();
        // 添加底部小点
        for (int i = 0; i < imageCount; i++) {

            View view = new View(context);
            view.setBackgroundResource(R.drawable.dot_unselected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dotSize, dotSize);
            params.leftMargin = dotSpace / 2;
            params.rightMargin = dotSpace / 2;
            params.topMargin = dotSpace / 2;
            params.bottomMargin = dotSpace / 2;
            dotLayout.addView(view, params);
        }
        // Guard needed because getChildAt(0) returns null when no dots exist.
        if (imageCount > 0) {
            dotLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
        }
    }

    /**
     * Removes any pending runnable before a new Handler may be created, so reloading leaves at
     * most one loop. With fewer than two images, nothing is posted.
     */
    private void startAutoPlay() {
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
        if (imageCount < 2) {
            autoPlay = false;
        } else {
            autoPlay = true;
            handler = new Handler();
            handler.postDelayed(autoPlayRunnable, delay);
        }
    }

    /**
     * One image gives a single page with no copies, and zero images give an empty list. For n = 3
     * the pages are [img3, img1, img2, img3, img1].
     */
    private void setViewList(List<ImageTitleBean> imageTitleBeans) {
        viewList = new ArrayList<>();
        if (imageCount == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(context)
                    .load(imageTitleBeans.get(0).getImageUrl())
                    .placeholder(R.drawable.bg_image_default)
                    .into(imageView);
            viewList.add(view);
        } else if (imageCount > 1) {
            for (int i = 0; i < imageCount + 2; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_image_banner, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                // 实现首尾放置无限轮播
                if (i == 0) {
                    Glide.with(context)
                            .load(imageTitleBeans.get(imageCount - 1).getImageUrl())
                            .placeholder(R.drawable.bg_image_default)
                            .into(imageView);
                } else if (i == imageCount + 1) {
                    Glide.with(context)
                            .load(imageTitleBeans.get(0).getImageUrl())
                            .placeholder(R.drawable.bg_image_default)
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(imageTitleBeans.get(i - 1).getImageUrl())
                            .placeholder(R.drawable.bg_image_default)
                            .into(imageView);
                }

                viewList.add(view);
            }
        }
    }

    /**
     * 自动轮播
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoPlay) {
                // Steps forward through 1..n+1. With n = 3, 1→2, 3→4 (the copy of the first, later
                // swapped to 1), and 4 % 4 + 1 = 1.
                currentPosition = currentPosition % (imageCount + 1) + 1;
                viewPager.setCurrentItem(currentPosition);
                // The runnable re-posts itself, so it runs until the handler's callbacks are
                // removed.
                handler.postDelayed(autoPlayRunnable, delay);
            } else {
                // While paused by a drag, it checks again after 5000 ms instead of stopping.
                handler.postDelayed(autoPlayRunnable, 5000);
            }
        }
    };

    /**
     * Builds a new adapter on each load. currentPosition starts at 1, the first real image. With a
     * single image the pager stays on its only page, 0.
     */
    private void setViewPager(List<ImageTitleBean> imageTitleBeans) {
        setViewList(imageTitleBeans);
        viewPager.setAdapter(new BannerAdapter());

        currentPosition = 1;
        if (imageCount > 1) {
            viewPager.setCurrentItem(1);
        }

        // 页面监听
        viewPager.clearOnPageChangeListeners();
        // Existing listeners are cleared first, so repeated loads do not stack handlers.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // 选中的小点样式匹配
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    // Page p selects dot p - 1. On a copy page (0 or n + 1) no dot is selected
                    // until the jump to the real page.
                    if (i == position - 1) {
                        dotLayout.getChildAt(i).setBackgroundResource(
                                R.drawable.dot_selected);
                    } else {
                        dotLayout.getChildAt(i).setBackgroundResource(
                                R.drawable.dot_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The cases 0, 1 and 2 are ViewPager's idle, dragging and settling scroll states.
                switch (state) {
                    // 什么都没干
                    case 0:
                        // 对两头设置做处理，对切的时候不动画
                        if (viewPager.getCurrentItem() == 0) {
                            // Copy page 0 jumps to the real last page n, and copy page n + 1 jumps
                            // to the real first page 1. animate=false hides the jump.
                            viewPager.setCurrentItem(imageCount, false);
                        } else if (viewPager.getCurrentItem() == imageCount + 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                        // Syncs with the pager so auto-play goes on from wherever the user
                        // stopped.
                        currentPosition = viewPager.getCurrentItem();
                        autoPlay = true;
                        break;
                    // 手指拖动中
                    case 1:
                        // Pauses auto-play while a finger drags the pager.
                        autoPlay = false;
                        break;
                    // 滑向最终位置中
                    case 2:
                        autoPlay = true;
                        break;
                }
            }
        });
    }

    // 加载轮播图
    public void loadBanner() {
        // An empty list gives zero pages and no dots, and does not start auto-play.
        if (imageTitleBeans != null) {
            imageCount = imageTitleBeans.size();
            setViewPager(imageTitleBeans);
            initDots();
            startAutoPlay();
        } else {
            Log.e(TAG, "数据为空");
        }
    }

    //-------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer on reattach only when a handler exists and there is more than one
        // image.
        if (handler != null && imageCount > 1) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while detached.
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Used by the next post of the runnable.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Dot size and spacing take effect only at the next loadBanner, when initDots rebuilds the
     * dots.
     */
    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotSpace(int dotSpace) {
        this.dotSpace = dotSpace;
    }

    /**
     * Only stores the reference; loadBanner must be called to show the new data.
     */
    public void setImageTitleBeanList(List<ImageTitleBean> imageTitleBeans) {
        this.imageTitleBeans = imageTitleBeans;
    }

    /**
     * 自定义的ViewPager滑动适配器
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Serves the prebuilt page views, so the count is 0, 1 or n + 2.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the prebuilt view for this position. A click maps the pager position to a
            // data index: 0 for a single image, otherwise position - 1. setOnItemClickListener
            // must have been called before any page is tapped.
            View view = viewList.get(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageCount == 1) {
                        itemClickListener.onItemClick(v, position);
                    } else {
                        itemClickListener.onItemClick(v, position - 1);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the same prebuilt view that instantiateItem added, so it can be added again
            // later.
            container.removeView(viewList.get(position));
        }
    }

    //---------------------------------------------------------------------

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * position is the index into the image list, not the pager page.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
