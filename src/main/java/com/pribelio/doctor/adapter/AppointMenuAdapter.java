/*
 * Binds each AppointMenu entry into the adapter_appoint_menu row layout through BaseLayoutAdapter,
 * which calls convert once per row. The week and date labels come from the item. An icon marks
 * entries flagged as appointed, the first row is styled as today, and the background shows whether
 * the item is chosen.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseLayoutAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.bean.AppointMenu;

import java.util.List;

public class AppointMenuAdapter extends BaseLayoutAdapter<AppointMenu> {

    public AppointMenuAdapter(Context context, List<AppointMenu> items) {
        super(context, items, R.layout.adapter_appoint_menu);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AppointMenu item, int position) {
        viewHolder.setText(R.id.appoint_week, item.getWeek());
        viewHolder.setText(R.id.appoint_date, item.getDate());
        if (item.isAppoint()){
            viewHolder.setVisible(R.id.appoint_icon, true);
        }else{
            viewHolder.setVisible(R.id.appoint_icon, false);
        }
        // Position 0 alone gets the today icon and blue labels. Every other row sets them back to
        // grey, so a reused row view never keeps the first row's styling.
        if (position==0){
            viewHolder  .setVisible(R.id.today_icon, true)
                        .setTextColor(R.id.appoint_date, R.color.eh_blue)
                        .setTextColor(R.id.appoint_week,R.color.eh_blue);
        }else{
            viewHolder  .setVisible(R.id.today_icon, false)
                        .setTextColor(R.id.appoint_date, R.color.eh_deep_grey)
                        .setTextColor(R.id.appoint_week, R.color.eh_deep_grey);
        }
        if (!item.isChoose()){
            viewHolder.getConvertView().setBackgroundResource(R.color.eh_line_gray);
        }else{
            viewHolder.getConvertView().setBackgroundResource(R.color.white);
        }
    }


}
