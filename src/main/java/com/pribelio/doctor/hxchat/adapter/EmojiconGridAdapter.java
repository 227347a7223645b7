/*
 * Supplies the cells of an emoji grid. The row layout is picked by the type field when a cell is
 * first inflated. Each cell's image comes from the delete marker, the emoji's drawable id or its
 * big icon path loaded through Glide, checked in that order.
 */
package com.pribelio.doctor.hxchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.entity.EaseEmojicon;

public class EmojiconGridAdapter extends ArrayAdapter<EaseEmojicon> {
    /**
     * BIG_EXPRESSION selects the larger row layout; any other value, including null, uses the
     * normal one.
     */
    private EaseEmojicon.Type type;

	protected EmojiconGridAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen only when a view is first inflated; recycled views keep the layout
		// they were made with.
		if (convertView == null) {
			if (type == EaseEmojicon.Type.BIG_EXPRESSION) {
                convertView = View.inflate(getContext(), R.layout.ease_row_big_expression, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.ease_row_expression, null);
            }
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
		EaseEmojicon emojicon = getItem(position);

        // Only layouts that contain tv_name show a label, hence the null check.
        if (textView != null && emojicon.getIconPath() != null) {
            textView.setText(emojicon.getIconPath());
        }

        // The entry with this code is the delete key and always shows the delete drawable.
        if ("em_delete_delete_expression".equals(emojicon.getEmojiCode())) {
            imageView.setImageResource(R.drawable.ease_delete_expression);
        } else {
            // An id of 0 means there is no drawable, so the big icon path is used. When neither is
            // present the image view keeps what it showed before.
            if (emojicon.getEmojiId() != 0) {
                imageView.setImageResource(emojicon.getEmojiId());
            } else if (emojicon.getBigIconPath() != null) {
                Glide.with(getContext()).load(emojicon.getBigIconPath()).placeholder(R.drawable.ease_default_expression).into(imageView);
            }
        }

		return convertView;
	}
}
