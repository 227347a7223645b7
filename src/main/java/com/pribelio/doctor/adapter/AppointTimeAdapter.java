/*
 * Builds a list of appointment slots where the fixed positions 0, 13 and 23 are section titles and
 * every other position is a time slot. Two delegates split the positions: TitleDelegate claims
 * exactly the positions isTitlePosition accepts and AppointTimeDelegate claims all the rest.
 * Colours, backgrounds and the phone icon are chosen once in the constructor, a green set when
 * isOverseaDoc is true and a blue set otherwise. Each slot's status then selects which of those
 * resources it shows.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.AdapterDelegate;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.bean.AppointTime;

import java.util.List;

public class AppointTimeAdapter extends BaseRecyclerAdapter<AppointTime> {
    /**
     * These fields hold resource ids (R.color, R.drawable, R.mipmap), not resolved colours or
     * drawables.
     */
    private int mainColor;
    private int lineColor;
    private int selectedTextColor;
    private int selectedBackground;
    private int activeBackground;
    private int activeBackgroundWhite;
    private int phoneIcon;
    private int grayPhoneIcon;
    private int grayBackground;

    /**
     * Title positions are fixed indexes, not derived from the data. The list must therefore put
     * the title entries at 0, 13 and 23, which leaves positions 1 to 12 for morning slots and 14
     * to 22 for afternoon slots.
     */
    private int morningType = 0;
    private int afternoonType = 13;
    private int eveningType = 23;

    public AppointTimeAdapter(Context context, List<AppointTime> data, boolean isOverseaDoc) {
        super(context, data);
        // Styles are set before the delegates are registered, and both delegates read these fields
        // when they bind.
        initStyles(isOverseaDoc);

        addItemViewDelegate(new TitleDelegate());
        addItemViewDelegate(new AppointTimeDelegate());
    }

    private void initStyles(boolean isOverseaDoc) {
        // Only the main colour, the three active or selected backgrounds and the phone icon differ
        // between palettes. The grey and white values below are shared by both.
        if (isOverseaDoc) {
            mainColor = R.color.eh_green;
            selectedBackground = R.drawable.shape_green_stroke_white_solid_corner_3;
            activeBackground = R.drawable.shape_green_corner_3;
            activeBackgroundWhite = R.drawable.shape_white_green_corrner_3;
            phoneIcon = R.mipmap.icon_green_phone;
        } else {
            mainColor = R.color.eh_blue;
            selectedBackground = R.drawable.shape_blue_stroke_white_solid_corner_3;
            activeBackground = R.drawable.shape_blue_corner_3;
            activeBackgroundWhite = R.drawable.shape_white_blue_corner_3;
            phoneIcon = R.mipmap.icon_blue_phone;
        }
        lineColor = R.color.eh_line_gray;
        selectedTextColor = R.color.white;
        grayBackground = R.drawable.shape_light_gray_corner_3;
        grayPhoneIcon = R.mipmap.icon_gray_phone;
    }

    public boolean isTitlePosition(int position) {
        return position == morningType || position == afternoonType || position == eveningType;
    }

    /**
     * 标题
     */
    public class TitleDelegate implements AdapterDelegate<AppointTime> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_appoint_title;
        }

        @Override
        public boolean isForViewType(AppointTime item, int position) {
            return isTitlePosition(position);
        }

        /**
         * The title and icon depend only on the position, and the item itself is ignored. The
         * labels are hard-coded Chinese strings for morning, afternoon and evening.
         */
        @Override
        public void convert(BaseViewHolder holder, AppointTime item, int position) {
            String title = "";
            int iconRes = 0;
            if (position == morningType) {
                title = "上午";
                iconRes = R.mipmap.icon_sunrise;
            } else if (position == afternoonType) {
                title = "下午";
                iconRes = R.mipmap.icon_afternoon;
            } else if (position == eveningType) {
                title = "晚上";
                iconRes = R.mipmap.icon_moon;
            }

            holder.setText(R.id.title, title);
            holder.setImageResource(R.id.icon, iconRes);
        }
    }

    /**
     * 时间
     */
    public class AppointTimeDelegate implements AdapterDelegate<AppointTime> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_appoint_time;
        }

        @Override
        public boolean isForViewType(AppointTime item, int position) {
            return !isTitlePosition(position);
        }

        @Override
        public void convert(BaseViewHolder holder, AppointTime item, int position) {
            // Status picks the cell style. -1 is a grey cell with no phone row. 0 is the selected
            // outline. 1 is a filled cell with a white phone icon and show_appoint hidden. 2 is a
            // white cell in the main colour with show_appoint shown. 3 is a grey cell with the
            // grey phone icon.
            switch (item.getStatus()) {
                case -1:
                    holder.getConvertView().setBackgroundResource(grayBackground);
                    holder.setVisible(R.id.under_time_layout, false);
                    holder.setTextColor(R.id.appoint_time, lineColor);
                    break;
                case 0:
                    holder.getConvertView().setBackgroundResource(selectedBackground);
                    holder.setVisible(R.id.under_time_layout, false);
                    holder.setTextColor(R.id.appoint_time, mainColor);
                    break;
                case 1:
                    holder.getConvertView().setBackgroundResource(activeBackground);
                    holder.setVisible(R.id.under_time_layout, true);
                    holder.setVisible(R.id.show_appoint, false);
                    holder.setImageResource(R.id.icon_phone, R.mipmap.icon_white_phone);
                    holder.setTextColor(R.id.appoint_time, selectedTextColor);
                    break;
                case 2:
                    holder.getConvertView().setBackgroundResource(activeBackgroundWhite);
                    holder.setVisible(R.id.under_time_layout, true);
                    holder.setVisible(R.id.show_appoint, true);
                    holder.setImageResource(R.id.icon_phone, phoneIcon);
                    holder.setTextColor(R.id.appoint_time, mainColor);
                    holder.setTextColor(R.id.show_appoint, mainColor);
                    break;
                case 3:
                    holder.getConvertView().setBackgroundResource(grayBackground);
                    holder.setVisible(R.id.under_time_layout, true);
                    holder.setVisible(R.id.show_appoint, true);
                    holder.setImageResource(R.id.icon_phone, grayPhoneIcon);
                    holder.setTextColor(R.id.appoint_time, lineColor);
                    holder.setTextColor(R.id.show_appoint, lineColor);
                    break;
            }
            // The time text is set after the switch, so it applies to every status.
            holder.setText(R.id.appoint_time, item.getTime());
        }
    }
}
