/*
 * Binds a list of patient family entries into a single-choice dialog list. One row is highlighted
 * and a divider shows only under the last row. The highlighted row is an index that
 * setSelectedPosition changes before redrawing. Each row's label is either the family name or a
 * display name looked up per patient.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;

import java.util.List;

public class ListDialogAdapter extends BaseListAdapter<PatientInfoBean.PatientFamily> {
    
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    
    public ListDialogAdapter(Context context, List<PatientInfoBean.PatientFamily> list) {
        super(context, list);
    }
    
    @Override
    public View getItemView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_list_item, viewGroup, false);
        }
        PatientInfoBean.PatientFamily patientFamily = getDatas().get(position);
        TextView textView = ViewHolderUtils.getView(view, R.id.text);
        TextView lineView = ViewHolderUtils.getView(view, R.id.line);

        if (position == selectedPosition) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.eh_blue));
            textView.setBackgroundResource(R.color.eh_default_bg);
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.eh_light_black));
            textView.setBackgroundResource(R.color.white);
        }
        // The line view shows only on the final row. Every other row hides it, including a
        // recycled view that was the last row before.
        if (position == getCount() - 1) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
        
        // Type 0 shows the family name as is. Any other type queries the local store for a display
        // name on each bind, and falls back to the family name when that lookup is null or empty.
        if (patientFamily.getPatientType() == 0) {
            textView.setText(patientFamily.getFamilyName());
        } else {
            String remarkName = FocusPatientDao.queryDisplayName(context, patientFamily.getPatientId(), patientFamily.getPatientType());
            textView.setText(TextUtils.isEmpty(remarkName) ? patientFamily.getFamilyName() : remarkName);
        }
        return view;
    }
    
    /**
     * Redraws all rows so the old highlight is cleared and the new one is applied.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
