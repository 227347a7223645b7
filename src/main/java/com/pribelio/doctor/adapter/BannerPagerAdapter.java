/*
 * Pages a set of banner images in a ViewPager, building one view per URL up front in the
 * constructor and caching it by index. instantiateItem attaches the cached view for a position and
 * destroyItem detaches that same view, so pages are reused rather than re-inflated. A single click
 * listener serves every banner and can read the banner index from the view tag under
 * R.id.position.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> banners;
    private SparseArray<View> viewCache;
    private View.OnClickListener clickListener;

    public BannerPagerAdapter(Context context, List<String> banners, View.OnClickListener clickListener) {
        this.context = context;
        this.banners = banners;
        this.viewCache = new SparseArray<>();
        this.clickListener = clickListener;
        fillViews();
    }

    private View createBannerView(int position, String url) {
        View view = View.inflate(context, R.layout.item_banner_view, null);
        view.setOnClickListener(clickListener);
        // The index is stored as a tag so the shared click listener can tell which banner was
        // tapped.
        view.setTag(R.id.position, position);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageLoader.displayImage(imageView, url);
        return view;
    }

    private void fillViews() {
        int size = banners.size();
        for (int i = 0; i < size; i++) {
            View view = createBannerView(i, banners.get(i));
            viewCache.put(i, view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged instead of keeping the current ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Return Cache View
        View view = viewCache.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewCache.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }
}
