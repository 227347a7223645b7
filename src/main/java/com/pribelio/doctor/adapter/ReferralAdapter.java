/*
 * Lists doctors for referral, each row showing avatar, order count, name, title, platform tab and
 * title, department with address, and specialty. A flag icon marks one chosen row.
 * setSelectedPosition stores the position and a hide-all switch, then rebinds every row, and
 * getItemView shows the flag only on the stored position when the switch is off.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.bean.DepDoctorListBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 转诊科室
 */
public class ReferralAdapter extends BaseListAdapter<DepDoctorListBean> {

    /**
     * When true, the flag is hidden on all rows whatever the selected position is.
     */
    private boolean flagVisible;
    /**
     * -1 matches no row, so no flag shows until a position is chosen.
     */
    int selectedPosition = -1;// 选中的位置
    private Context context;

    public ReferralAdapter(Context context, List<DepDoctorListBean> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_referral_listview, null);
        }
        DepDoctorListBean doctorListBean = getItem(position);

        CircleImageView img_avatar = (CircleImageView) ViewHolderUtils.getView(convertView, R.id.img_avatar);
        ImageView iv_flag = (ImageView) ViewHolderUtils.getView(convertView, R.id.iv_flag);
        TextView tv_free_number = (TextView) ViewHolderUtils.getView(convertView, R.id.tv_free_number);
        TextView text_name = (TextView) ViewHolderUtils.getView(convertView, R.id.text_name);
        TextView text_title_1 = (TextView) ViewHolderUtils.getView(convertView, R.id.text_title_1);
        TextView text_tab = (TextView) ViewHolderUtils.getView(convertView, R.id.text_platform_title_2);
        TextView tv_dep = (TextView) ViewHolderUtils.getView(convertView, R.id.tv_dep_3);
        TextView text_address = (TextView) ViewHolderUtils.getView(convertView, R.id.text_address);
        TextView text_special = (TextView) ViewHolderUtils.getView(convertView, R.id.text_special);
        Glide.with(context).load(doctorListBean.getDoctor_headimg())
                .placeholder(R.drawable.ic_default_doctor)
                .into(img_avatar);
        // Concatenating with an empty string hands setText text, so a numeric count is not looked
        // up as a string resource id.
        tv_free_number.setText("" + doctorListBean.getDoctor_order_num());
        text_name.setText(doctorListBean.getUser_name());
        text_title_1.setText(doctorListBean.getDoctor_title());
        // Each of these labels is hidden with GONE when its text is blank after trimming, e.g. "
        // " collapses the label and frees its space.
        text_title_1.setVisibility(doctorListBean.getDoctor_title().trim().length() == 0 ? View.GONE : View.VISIBLE);
        text_tab.setText(doctorListBean.getPlatform_tab());
        text_tab.setVisibility(doctorListBean.getPlatform_tab().trim().length() == 0 ? View.GONE : View.VISIBLE);
        tv_dep.setText(doctorListBean.getPlatform_title());
        tv_dep.setVisibility(doctorListBean.getPlatform_title().trim().length() == 0 ? View.GONE : View.VISIBLE);
        text_address.setText(doctorListBean.getDoctor_dep() + " " + doctorListBean.getDoctor_addr());
        // A blank specialty clears the text; otherwise the value is shown after the prefix.
        text_special.setText(doctorListBean.getDoctor_specialty().trim().length() == 0 ? "" : "擅长: " + doctorListBean.getDoctor_specialty());
        // With flagVisible false and position 2 selected, only row 2 shows the flag; with
        // flagVisible true, no row shows it.
        if (flagVisible)
            iv_flag.setVisibility(View.GONE);
        else {
            if (position == selectedPosition)
                iv_flag.setVisibility(View.VISIBLE);
            else
                iv_flag.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectedPosition(int pos, boolean flag) {
        LogUtil.verbose("dev", "position:" + pos + "------" + flag);
        // Negative positions and positions past the list size are ignored, leaving both fields and
        // the list unchanged.
        if (pos < 0 || pos > datas.size())
            return;
        this.flagVisible = flag;
        selectedPosition = pos;
        notifyDataSetChanged();

    }
}
