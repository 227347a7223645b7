/*
 * Binds system messages into a swipeable list, one row per message with its text, time and an
 * arrow. The arrow shows only for messages that carry a URL.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseSwipeListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.bean.SystemMsgEntity;
import com.pribelio.doctor.utils.DateUtils;

import java.util.List;

public class SystemMsgAdapter extends BaseSwipeListAdapter<SystemMsgEntity>{

    public SystemMsgAdapter(Context context, List<SystemMsgEntity> items) {
        super(context, items);
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_msg, null);
        }

        TextView textContent = (TextView) ViewHolderUtils.getView(convertView, R.id.text_content);
        TextView textTime = (TextView) ViewHolderUtils.getView(convertView, R.id.text_time);
        ImageView ivArrow = (ImageView) ViewHolderUtils.getView(convertView, R.id.iv_arrow);

        SystemMsgEntity msg = getItem(index);

        textContent.setText(msg.getSystemMsgContent());
        // The stored timestamp is in seconds and is multiplied by 1000 as a long to give the
        // milliseconds the formatter takes, e.g. 1700000000 becomes 1700000000000.
        textTime.setText(DateUtils.formatTimestamp(msg.getSystemMsgTimestamp() * 1000L, "yyyy-MM-dd HH:mm"));
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a URL keep
        // the same layout.
        ivArrow.setVisibility(TextUtils.isEmpty(msg.getSystemMsgUrl()) ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }
}
