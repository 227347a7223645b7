/*
 * Renders recent consultation rows: patient avatar and name, an icon for the consultation type,
 * the consultation text, its time, and a follow button. Rows are inflated only when no view is
 * recycled, and ViewHolderUtils.getView looks up each child on the row by id. The follow button
 * gets this row's patient and the signed-in user's id from the application. It is then refreshed
 * from the database and given its click handling, and each follow result is reported as an event
 * tagged with the position.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.RecentConsultationEntity;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.view.FocusBtnView;
import com.pribelio.doctor.view.PatientAvatarView;

import java.util.List;

public class RecentConsultationAdapter extends BaseListAdapter<RecentConsultationEntity>{

    public RecentConsultationAdapter(Context context, List<RecentConsultationEntity> items) {
        super(context, items);
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recent_consultation_listview_item, null);
        }
        RecentConsultationEntity data = getItem(index);

        TextView nameText = (TextView) ViewHolderUtils.getView(convertView, R.id.name_text);
        ImageView contentImg = (ImageView) ViewHolderUtils.getView(convertView, R.id.content_img);
        TextView contentText = (TextView) ViewHolderUtils.getView(convertView, R.id.content_text);
        TextView timeText = (TextView) ViewHolderUtils.getView(convertView, R.id.time_text);
        PatientAvatarView headImg = (PatientAvatarView) ViewHolderUtils.getView(convertView, R.id.head_img);
        FocusBtnView focusBtnView = (FocusBtnView) ViewHolderUtils.getView(convertView, R.id.focus_btn_view);
        // A new listener is set on every bind, replacing the one from the row this view showed
        // last.
        focusBtnView.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
            @Override
            public void onResult(boolean focus, int position, long patientId, long clientId, int patientType) {
                EventReporter.getInstance().reportEventWithTag("RecentConsultationAdapter", "近期咨询患者关注_" + position, "report_3_9_13");
            }
        });

        // Advisory types 1, 2 and 3 each pick their own icon.
        switch (data.getAdvisoryType())
        {
            case 1:
                contentImg.setImageResource(R.mipmap.icon_recent_consultation_free);
                break;
            case 2:
                contentImg.setImageResource(R.mipmap.icon_recent_consultation_quick);
                break;
            case 3:
                contentImg.setImageResource(R.mipmap.icon_recent_consultation_tel);
                break;
        }

        int patientType = data.getPatientType();
        headImg.setPatientInfo(data.getPatientAvatar(), patientType);
        nameText.setText(data.getPatientName());
        contentText.setText(data.getAdvisoryContent());
        timeText.setText(DateUtils.formatTimestamp(data.getAdvisoryTime(), "yyyy-MM-dd HH:mm"));
        // The style from the entity's focus status is set first and setFocusInfo then hands over
        // the ids. updateUiFromDb and addFocusClickListener are called only after that, so both
        // run with this row's patient and not a previous one.
        focusBtnView.setUiStyle(data.getFocusStatus());
        focusBtnView.setFocusInfo(DoctorApplication.getInstance2().getUserId(), data.getFriendClientId(), data.getPatientId(),data.getPatientType(), data.getPatientName());
        focusBtnView.updateUiFromDb(); focusBtnView.addFocusClickListener();
        return convertView;
    }
}
