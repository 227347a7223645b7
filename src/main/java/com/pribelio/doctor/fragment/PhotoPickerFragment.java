/*
 * Shows the device's photos in a three-column staggered grid and lets the user switch photo
 * folders through a popup list. onCreate builds the photo and directory lists and the grid
 * adapter, and starts the directory load. onCreateView then wires the grid and the popup, so
 * setAnchorImage and setHeaderLayout must be called before the view is created. The grid adapter
 * and the popup adapter are handed the same list objects that the load callback and folder
 * selection clear and refill in place.
 */
package com.pribelio.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PhotoPickerActivity;
import com.pribelio.doctor.activity.PhotoViewActivity;
import com.pribelio.doctor.adapter.PhotoPickerAdapter;
import com.pribelio.doctor.adapter.PhotoPopupListAdapter;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.app.BaseFragment;
import com.pribelio.doctor.bean.Photo;
import com.pribelio.doctor.bean.PhotoDirectory;
import com.pribelio.doctor.utils.PhotoDirectoryLoader;
import com.pribelio.doctor.view.FolderPopupWindow;
import com.pribelio.doctor.view.HeaderTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends BaseFragment implements FolderPopupWindow.OnDirectorySelectedListener {
    private HeaderTitleLayout headerLayout;
    private ImageView anchorImage;
    private PhotoPickerAdapter photoAdapter;

    /**
     * Backing list given to the grid adapter; it is cleared and refilled, never replaced, so the
     * adapter's reference stays current.
     */
    private List<Photo> photos;
    /**
     * Folders from the loader, indexed by the position the popup reports to onDirectorySelected.
     */
    private List<PhotoDirectory> directories;

    private PhotoPickerActivity pickerActivity;

    private FolderPopupWindow folderPopup;

    public static PhotoPickerFragment newInstance() {
        return new PhotoPickerFragment();
    }

    /**
     * Runs from onCreate, before onCreateView, so the adapter and lists exist when initStateLayout
     * attaches them.
     */
    private void initData() {
        directories = new ArrayList<>();
        photos = new ArrayList<>();
        photoAdapter = new PhotoPickerAdapter(getActivity(), photos);

        // The callback replaces the directory list, shows the first folder's photos and notifies
        // the grid to redraw.
        PhotoDirectoryLoader.loadDirectories(getActivity(), null, new PhotoDirectoryLoader.LoadCallback() {
            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> photoDirectories) {
                directories.clear();
                directories.addAll(photoDirectories);

                photos.clear();
                photos.addAll(photoDirectories.get(0).getPhotos());
                photoAdapter.notifyDataSetChanged();
            }
        });
        // The host must be a PhotoPickerActivity; any other host makes this cast throw
        // ClassCastException.
        pickerActivity = (PhotoPickerActivity) getActivity();
    }

    private void initStateLayout(View root) {
        RecyclerView photoView = (RecyclerView) root.findViewById(R.id.photo_view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Lets the staggered grid move items between columns to close gaps left when cells differ
        // in height.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoView.setLayoutManager(layoutManager);
        photoView.setAdapter(photoAdapter);
        photoView.setItemAnimator(new DefaultItemAnimator());

        PhotoPopupListAdapter adapter = new PhotoPopupListAdapter(directories, getActivity());
        folderPopup = new FolderPopupWindow(getActivity());
        folderPopup.setAdapter(adapter);
        // The anchor image and header layout are read only here, so they stay null in the popup if
        // their setters run after the view is built.
        folderPopup.setAnchorImage(anchorImage);
        folderPopup.setHeaderLayout(headerLayout);
        folderPopup.setOnDirectorySelectedListener(this);
    }

    /**
     * Needs onCreateView to have run, since folderPopup is created there; the popup is shown only
     * while the host activity is not finishing.
     */
    public void togglePopup(){
        if(folderPopup.isShowing()){
            folderPopup.hidePopup();
        }else {
            if(!getActivity().isFinishing()){
                folderPopup.showPopup();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        initStateLayout(root);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int pos) {
                // Opens the full-size viewer for the tapped item, found by its position in the
                // adapter's data and passed by its path.
                PhotoViewActivity.start(getActivity(), ((Photo) photoAdapter.getDatas().get(pos)).getPath());
            }
        });

    }

    public void setAnchorImage(ImageView anchorImage) {
        this.anchorImage = anchorImage;
    }

    public void setHeaderLayout(HeaderTitleLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    @Override
    public void onDirectorySelected(int pos) {
        folderPopup.dismiss();

        photos.clear();
        photos.addAll(directories.get(pos).getPhotos());
        photoAdapter.notifyDataSetChanged();
        pickerActivity.setTitleText(directories.get(pos).getName());
    }

    @Override
    public void onPause() {
        // Closes an open popup when the fragment pauses; the null check covers a pause before the
        // view existed.
        if(folderPopup != null && folderPopup.isShowing()){
            folderPopup.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup again on destroy, guarded for the case where no view was ever
        // created.
        if(folderPopup != null){
            folderPopup.dismiss();
        }
    }
}
