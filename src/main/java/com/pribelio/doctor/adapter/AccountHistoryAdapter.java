/*
 * Fills rows of a list of monthly account summaries. Each AccountHistoryEntity becomes one
 * inflated row whose text views show the month label, total income, ordinary order count and
 * income, invited-user count and income, award income and attendance income, each followed by a
 * unit suffix. Rows are built through the getItemView hook of BaseListAdapter, which reuses a
 * passed-in view when there is one. Every row is reported as disabled, so the list treats the rows
 * as display only.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.protocol.bean.AccountHistoryEntity;

import java.util.List;

public class AccountHistoryAdapter extends BaseListAdapter<AccountHistoryEntity> {

    private Context context;

    public AccountHistoryAdapter(Context context, List<AccountHistoryEntity> array) {
        super(context, array);
        this.context = context;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so inflation happens only for a fresh
        // row, and the text fields are then set again below.
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.account_history_listview_item, null);
        }
        AccountHistoryEntity data = getDatas().get(position);

        TextView monthAccountTV = (TextView) ViewHolderUtils.getView(convertView, R.id.account_month);
        TextView incomeMonthTV = (TextView) ViewHolderUtils.getView(convertView, R.id.total_revenue_month);
        TextView incomeTV = (TextView) ViewHolderUtils.getView(convertView, R.id.total_revenue_money);
        TextView generalRecordNumTV = (TextView) ViewHolderUtils.getView(convertView, R.id.general_record_num);
        TextView generalRecordIncomeTV = (TextView) ViewHolderUtils.getView(convertView, R.id.general_record_money);
        TextView inviteUsersNumTV = (TextView) ViewHolderUtils.getView(convertView, R.id.invite_users_num);
        TextView inviteUsersIncomeTV = (TextView) ViewHolderUtils.getView(convertView, R.id.invite_users_money);
        TextView sprintAwardIncomeTV = (TextView) ViewHolderUtils.getView(convertView, R.id.sprint_award_money);
        TextView attendanceIncomeTV = (TextView) ViewHolderUtils.getView(convertView, R.id.attendance_money);

        monthAccountTV.setText(data.getCurrentMonth()+"账单");
        // Parsing may yield null. In that case the month field is left untouched and keeps
        // whatever text the inflated or recycled view already held. Otherwise the second element
        // of the returned array is shown.
        int[] dateAndMonth = Tools.parseYearMonth(data.getCurrentMonth());
        if(dateAndMonth!=null){
            incomeMonthTV.setText(dateAndMonth[1]+"");
        }
        incomeTV.setText(data.getTotalRevenue()+"元");
        generalRecordNumTV.setText(data.getCommenOrderCount()+"例");
        generalRecordIncomeTV.setText(data.getCommenOrderRevenue()+"元");
        inviteUsersNumTV.setText(data.getInviteFensCount()+"人");
        inviteUsersIncomeTV.setText(data.getInviteFensRevenue()+"元");
        sprintAwardIncomeTV.setText(data.getShootTargetAward()+"元");
        attendanceIncomeTV.setText(data.getWorkRevenue()+"元");
        return convertView;
    }

    /**
     * Returning false for every position makes the ListView treat the rows as neither clickable
     * nor selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
