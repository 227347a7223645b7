/*
 * Fills a ListView popup with photo directories, one row per directory showing its cover, name and
 * photo count. getView inflates a row only when no recycled view is given and stores a
 * PhotoViewHolder in the view's tag. It reuses that holder later, so the three child lookups run
 * once per row view, and bind then fills the holder from the directory at that position.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.bean.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public class PhotoPopupListAdapter extends BaseAdapter {
    private List<PhotoDirectory> photoDirectories = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public PhotoPopupListAdapter(List<PhotoDirectory> photoDirectories, Context context) {
        this.photoDirectories = photoDirectories;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photoDirectories.size();
    }

    @Override
    public Object getItem(int position) {
        return photoDirectories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the directory object's hashCode rather than from its position.
        return photoDirectories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_photo_popup_list, parent, false);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder that was set when it was first inflated.
            holder = (PhotoViewHolder) convertView.getTag();
        }

        holder.bind(photoDirectories.get(position), position);

        return convertView;
    }

    private class PhotoViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public TextView countText;

        public PhotoViewHolder(View view) {
            coverImage = (ImageView) view.findViewById(R.id.photos_image);
            nameText = (TextView) view.findViewById(R.id.photos_text);
            countText = (TextView) view.findViewById(R.id.photos_count);

        }

        public void bind(PhotoDirectory photoDirectory, int position) {
            // Glide shows a thumbnail at 0.1 of the full size while the cover loads, and
            // dontAnimate turns off the transition when the image arrives.
            Glide
                    .with(context)
                    .load(photoDirectory.getCoverPath())
                    .dontAnimate()
                    .thumbnail(0.1f).into(coverImage);
            nameText.setText(photoDirectory.getName());
            // The count is the size of the directory's photo list, turned into a string so that
            // setText receives text.
            countText.setText(String.valueOf(photoDirectory.getPhotos().size()));

        }
    }
}
