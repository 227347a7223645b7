/*
 * Shows one page of the guidance pager, selected by pageIndex among four images and the matching
 * entries of two string-array resources. The owner must call setPageIndex before the view is
 * created and setClickListener before the user can tap. Only the last page shows the action button
 * and the about link, and both clicks are forwarded to the listener. A page with an empty blue
 * title hides the bottom text block and moves the image with larger margins.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.util.DensityUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class GuidancePagerFragment extends Fragment implements View.OnClickListener {
    private ImageView imageView;
    private LinearLayout bottomLayout;
    private TextView blueTitleView, darkTitleView, aboutTagView;
    private Button actionButton;
    /**
     * Four pages; pageIndex must be 0 to 3 and the title arrays need at least that many entries.
     */
    private int[] guidanceImages = new int[]{R.mipmap.guidance_1, R.mipmap.guidance_2, R.mipmap.guidance_3, R.mipmap.guidance_4};
    private String[] blueTitles, darkTitles;
    private int pageIndex;
    private OnMyClickListener clickListener;

    private void bindClickListeners() {
        actionButton.setOnClickListener(this);
        aboutTagView.setOnClickListener(this);
    }

    private void initViews(View view) {
        actionButton = (Button) view.findViewById(R.id.guidance_btn);
        imageView = (ImageView) view.findViewById(R.id.guidance_image);

        blueTitleView = (TextView) view.findViewById(R.id.blue_title);
        darkTitleView = (TextView) view.findViewById(R.id.dark_title);

        aboutTagView = (TextView) view.findViewById(R.id.text_about_tag);
        // Titles are read from resources through the activity, so the fragment must be attached
        // when its view is created.
        blueTitles = getActivity().getResources().getStringArray(R.array.guidance_blue_titles);
        darkTitles = getActivity().getResources().getStringArray(R.array.guidance_dark_titles);

        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_bottom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guidance_page, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView.setImageResource(guidanceImages[pageIndex]);

        // Example: with four images only pageIndex 3 shows the button and about link. Earlier
        // pages keep them INVISIBLE, so their space stays in the layout.
        if (pageIndex == guidanceImages.length - 1) {
            // init button
            actionButton.setVisibility(View.VISIBLE);
            aboutTagView.setVisibility(View.VISIBLE);
        } else {
            aboutTagView.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
        }

        blueTitleView.setText(blueTitles[pageIndex]);
        darkTitleView.setText(darkTitles[pageIndex]);

        // An empty blue title gives the image 30 dp top and 80 dp bottom margins and removes the
        // bottom text block. Otherwise only the top margin is set, to 10 dp.
        if (TextUtils.isEmpty(blueTitles[pageIndex])) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            int topMargin = DensityUtils.dpToPx(30);
            int bottomMargin = DensityUtils.dpToPx(80);
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
            bottomLayout.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            int topMargin = DensityUtils.dpToPx(10);
            layoutParams.topMargin = topMargin;
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are bound on every page, but only the last page shows the views that receive
        // clicks.
        bindClickListeners();
    }


    public void setClickListener(OnMyClickListener listener) {
        this.clickListener = listener;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onClick(View v) {
        // Forwards both the button and the about link with the clicked view so the listener can
        // tell them apart. setClickListener must have been called before any click.
        clickListener.onMyClick(v);
    }

    public interface OnMyClickListener {
        void onMyClick(View view);
    }
}
