/*
 * Shows one page of the emoji grid. Each instance reads its page index from its arguments in
 * onCreate, then in onCreateView gives the adapter the one-based range of twenty emoji positions
 * that page covers.
 */
package com.pribelio.doctor.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.im.GridEmotionAdapter;

/**
 * 网格中表情子项
 */
public class GridFragment extends Fragment {
    private int index;

    private GridView gridView;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The index goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static GridFragment newInstance(int index) {
        GridFragment fragment = new GridFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_fragment_gridview);

        // Each page covers twenty positions starting at one: index 0 gives 1 to 20, index 2 gives
        // 41 to 60.
        int startIndex = index * 20 + 1;
        int endIndex = (index + 1) * 20;
        GridEmotionAdapter adapter = new GridEmotionAdapter(getActivity(), startIndex, endIndex);
        gridView.setAdapter(adapter);

        // The listener must be set before onCreateView, because it is attached only here.
        if(itemClickListener != null){
            gridView.setOnItemClickListener(itemClickListener);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the index stays 0, which is the first page.
        if(getArguments() != null){
            this.index = getArguments().getInt("index", 0);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
