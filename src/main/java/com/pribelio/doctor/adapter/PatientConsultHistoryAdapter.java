/*
 * Shows a patient's consultation history with two row layouts chosen by advisory type. Type 1 rows
 * have a symptoms title, and every other type uses the plain layout. Both kinds show the advisory
 * content and a formatted time. The two view-type methods keep each recycled row matched to its
 * layout.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.utils.DateUtils;

import java.util.List;

public class PatientConsultHistoryAdapter extends BaseListAdapter<PatientConsultHistoryEntity> {

    public PatientConsultHistoryAdapter(Context context, List<PatientConsultHistoryEntity> list) {
        super(context, list);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PatientConsultHistoryEntity bean = getItem(position);
        int advisoryType = bean.getAdvisoryType();

        // The list separates view types, so a recycled view always comes from this row's layout.
        if (convertView == null) {
            if (advisoryType == 1) {
                convertView = inflater.inflate(R.layout.patient_consult_history_other_listview_item, null);
            } else {
                convertView = inflater.inflate(R.layout.patient_consult_history_listview_item, null);
            }
        }

        TextView symptomsText = ViewHolderUtils.getView(convertView, R.id.title_text);
        TextView contentText = ViewHolderUtils.getView(convertView, R.id.content_text);
        TextView timeText = ViewHolderUtils.getView(convertView, R.id.time_text);
        contentText.setText(bean.getAdvisoryContent());
        timeText.setText(DateUtils.formatTimestamp(bean.getAdvisoryTime(), "yyyy-MM-dd HH:mm"));
        // Only type 1 rows fill the title view. The other layout's title, if it has one, is left
        // as inflated.
        if (advisoryType == 1) {
            String symptomStr = bean.getAdvisorySymptoms();
            if (!TextUtils.isEmpty(symptomStr)) {
                symptomsText.setText(symptomStr);
            } else {
                // An empty or null symptoms string shows the fixed label "病征" instead.
                symptomsText.setText("病征");
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts means two view types, so getItemViewType may return only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type 1 to view type 1 and every other advisory type to 0, matching the layout
        // choice in getItemView.
        return getItem(position).getAdvisoryType() == 1 ? 1 : 0;
    }

}
