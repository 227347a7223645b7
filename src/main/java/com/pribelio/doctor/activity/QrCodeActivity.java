/*
 * Shows the signed-in doctor's QR code card, filled from the profile already cached on the
 * application object. onCreate binds the views, then loadDoctorInfo fills them. No request is made
 * for the profile itself, so a missing cached profile only produces a toast.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;

public class QrCodeActivity extends BaseActivity {

	private ImageView qrCodeImg;
	private ImageView headImg;
	/**
	 * headImg and headImage both receive the same head URL in loadDoctorInfo.
	 */
	private ImageView headImage;
	private TextView departmentText;
	private TextView nameText;
	private TextView positionText;
	private TextView companyText;
	private GetDoctorInfoRequest.DoctorInfoEntity doctorInfo;

	private void loadQrCode(int userId) {
		// The QR image address is the configured base URL with the user's numeric id appended;
		// shape_qrcode_bg is passed for both drawable arguments.
		String url = ApiUrls.doctorQrcodeUrl + userId;
		ImageLoader.displayImage(qrCodeImg, url, R.drawable.shape_qrcode_bg, R.drawable.shape_qrcode_bg);
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout header) {
		super.setTitleBackListener(header);
		header.setTitle(getStringRes(R.string.own_doctor_qrcode_title_text));
	}

	/**
	 * 初始化view方法(如果有的话)
	 */
	public void initViews() {
		qrCodeImg = (ImageView) findView(R.id.own_qrcode_img);
		departmentText = (TextView) findView(R.id.own_qrcode_doctor_department);
		nameText = (TextView) findView(R.id.own_qrcode_doctor_name);
		positionText = (TextView) findView(R.id.own_qrcode_doctor_position);
		companyText = (TextView) findView(R.id.own_qrcode_doctor_company);
		headImg = (ImageView) findView(R.id.own_head_img);
		headImage = (ImageView) findView(R.id.own_head_image);
		
	}

	/**
	 * 初始化view方法(除去点击事件)(如果有的话)
	 */
	public void initAdditional() {
	}

	/**
	 * 初始化用户信息
	 */
	public void loadDoctorInfo() {
		// Reassigns the shared app field from getApplication before reading the cached
		// DoctorInfoEntity.
		app = (DoctorApplication) getApplication();
		doctorInfo = app.getDoctorInfo();
		if (doctorInfo != null) {
			loadQrCode(doctorInfo.getUserUin());
			String url = doctorInfo.getHeadUrl();
			ImageLoader.displayImage(headImage, url);
			ImageLoader.displayImage(headImg,url);
			// Company and name are made visible only when non-empty, while position and department
			// are set even when blank.
			if(!TextUtils.isEmpty(doctorInfo.getUserAddr())){
				companyText.setVisibility(View.VISIBLE);
				companyText.setText(doctorInfo.getUserAddr());
			}
			if(!TextUtils.isEmpty(doctorInfo.getUserName())) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(doctorInfo.getUserName());
			}
			positionText.setText(doctorInfo.getUserTitle());
			departmentText.setText(doctorInfo.getDepName());
		} else {
			ToastUtils.showShortToast(context, "获取医生个人信息失败");
		}
	}

	/**
	 * 该activity点击事件(如果有的话)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle s) {
		super.onCreate(s);
		setContentView(R.layout.activity_qrcode);

		initViews();
		initAdditional();
		loadDoctorInfo();
	}

}
