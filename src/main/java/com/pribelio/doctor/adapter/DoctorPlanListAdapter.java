/*
 * Binds each doctor plan row of a list. Name and time come straight from the plan, the
 * consultation-type label comes from parsing its JSON record info, and the time text is colored by
 * timeout and plan id. One optional listener, set through setOnPlanClickListener, receives the raw
 * record info and the plan id when the row's button is tapped.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.bean.DoctorPlanListEntity;
import com.pribelio.doctor.bean.DoctorPlanRecordInfoEntity;
import com.pribelio.doctor.utils.JsonUtils;

import java.util.List;

public class DoctorPlanListAdapter extends BaseListAdapter<DoctorPlanListEntity> {
    private OnPlanClickListener listener;
    public DoctorPlanListAdapter(Context context, List<DoctorPlanListEntity> items) {
        super(context, items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each call rewrites the texts, the time color and the click handler
        // for the plan now shown.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_doctor_plan_list, null);
        }
        final DoctorPlanListEntity plan = (DoctorPlanListEntity) getDatas().get(position);
        TextView nameText = (TextView) ViewHolderUtils.getView(convertView, R.id.plan_name_text);
        TextView timeText = (TextView) ViewHolderUtils.getView(convertView, R.id.plan_time_text);
        TextView typeText = (TextView) ViewHolderUtils.getView(convertView, R.id.plan_type_text);
        Button btn = (Button) ViewHolderUtils.getView(convertView, R.id.plan_btn);
        nameText.setText(plan.getPlanUserName());
        timeText.setText(plan.getPlanTime());
        // The label is set only when parsing yields an entity whose fromType is 0 to 3; in every
        // other case typeText is left as it was.
        DoctorPlanRecordInfoEntity entity = JsonUtils.fromJson(plan.getRecordInfo(), DoctorPlanRecordInfoEntity.class);
        if (entity != null) {
            switch (entity.getFromType()) {
                case 0:
                    typeText.setText("无");
                    break;
                case 1:
                    typeText.setText("图文咨询");
                    break;
                case 2:
                    typeText.setText("即时咨询");
                    break;
                case 3:
                    typeText.setText("电话咨询");
                    break;
            }
        }
        // A new handler is made on each bind and captures this row's plan, so a recycled button
        // reports the plan it shows now.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlanClick(plan.getRecordInfo(), plan.getPlanId());
                }
            }
        });
        // A timed-out plan (isTimeOut 1) takes the first color whatever its id; otherwise a plan
        // id of 0 picks the second color and any other id the third.
        if (plan.getIsTimeOut() == 1) {
            timeText.setTextColor(Color.parseColor("#72CDB1"));
        } else {
            if (plan.getPlanId() == 0) {
                timeText.setTextColor(Color.parseColor("#25A7C7"));
            } else {
                timeText.setTextColor(Color.parseColor("#4A4A4A"));
            }
        }
        return convertView;
    }

    public void setOnPlanClickListener(OnPlanClickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener gets the unparsed record info string and must parse it itself if it needs
     * fromType.
     */
    public interface OnPlanClickListener {
        public void onPlanClick(String recordInfo, long planId);
    }
}
