/*
 * Lists time options as radio-style rows and tracks one selected index. The caller sets this index
 * and reads it back as the chosen option's time value. Rows reuse a holder kept in the view's tag.
 * The selected row gets the checked icon, and every row but the last shows a divider.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.bean.OnlineEntity;

import java.util.List;

public class OnlineSettingsAdapter extends BaseListAdapter<OnlineEntity> {

    /**
     * Position of the checked row, given at construction. getItemView compares it with each
     * position, and getSelectedTime uses it as an index.
     */
    private int selectedIndex;

    public OnlineSettingsAdapter(Context context, List<OnlineEntity> list, int selectedIndex) {
        super(context, list);
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_online_settings, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineEntity item = getItem(position);
        holder.timeText.setText(item.getText());
        // Only the row whose position equals selectedIndex gets the checked icon. An index outside
        // the list leaves every row unchecked.
        holder.checkIcon.setImageResource(selectedIndex == position ? R
                .drawable.icon_online_radio_checked : R.drawable
                .icon_online_radio_unchecked);

        // The last row hides its divider and every other row shows it, which also resets recycled
        // rows.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Does not refresh the list. The check icons change only after notifyDataSetChanged or a later
     * rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    /**
     * Reads the time of the item at selectedIndex, so the index must point at an existing item
     * when this is called.
     */
    public long getSelectedTime() {
        return getItem(getSelectedIndex()).getTime();
    }

    class ViewHolder {
        TextView timeText;
        ImageView checkIcon;
        View divider;

        public ViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.text_time);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            divider = view.findViewById(R.id.line_divider);
        }
    }
}
