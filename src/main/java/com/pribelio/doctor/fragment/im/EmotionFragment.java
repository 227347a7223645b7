/*
 * Hosts the emoji panel: a ViewPager of grid pages with a circle page indicator. onCreateView
 * finds both views or reuses a stored view. onActivityCreated runs after it and builds the page
 * adapter with the child fragment manager and the item click listener. setItemClickListener must
 * therefore be called before the activity is created.
 */
package com.pribelio.doctor.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.im.GridPagerAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 作为表情内容的视图
 */
public class EmotionFragment extends BaseFragment {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view skips the lookups, so the view fields keep the values found when it was
        // first built.
        View view = detachContentView();
        if (view == null) {
            view = inflater.inflate(R.layout.emotion_fragment, container, false);
            viewPager = (ViewPager) view.findViewById(R.id.emotion_fragment_viewpager);
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.emotion_fragment_indicator);
            setContentView(view);
        }
        return view;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapter setup is skipped when either view field is null.
        if(viewPager != null && pageIndicator != null){
            // The listener is handed to the adapter here; a later call to setItemClickListener
            // does not reach this adapter.
            GridPagerAdapter adapter = new GridPagerAdapter(getChildFragmentManager(), itemClickListener);

            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
        }
    }
}
