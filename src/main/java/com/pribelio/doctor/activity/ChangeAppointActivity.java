/*
 * Lets a doctor change appointment time slots, starting from the appoint_bean extra and reusing
 * AppointSettingActivity's menu, time list and adapter. Tapping a slot with status 0 or 1 flips it
 * and records the change in changedTimes against the bean's already-set slots. Saving sends only
 * changedTimes in a TimeSetRequest and finishes with result 1 on success. Back or the title's left
 * button finishes at once when nothing changed, otherwise asks whether to save first.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.bean.AppointTime;
import com.pribelio.doctor.bean.TimeEntity;
import com.pribelio.doctor.protocol.bean.AppointBean;
import com.pribelio.doctor.protocol.TimeSetRequest;
import com.pribelio.doctor.utils.AppointmentBuilder;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ListUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改预约接诊时间
 */
public class ChangeAppointActivity extends AppointSettingActivity {

	/**
	 * The bean goes in as a Serializable extra that initViews reads back; without it initViews
	 * cannot get the already-set slots.
	 */
	public static void start(Activity activity, AppointBean bean) {
		Intent intent = new Intent(activity, ChangeAppointActivity.class);
		intent.putExtra("appoint_bean", bean);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Slots changed on this screen; empty means nothing to save and back exits without asking.
	 */
	private List<TimeEntity> changedTimes;
	private List<TimeEntity> hasSetTimes;
	private AppointBean      appointBean2;
	private boolean          editable = true;

	/**
	 * 切换所选时间段的状态并记录修改
	 * @param index
	 */
	private void chooseMenu(int index) {
		// Ignores taps before the adapter exists or at an index outside timeList; title rows are
		// skipped too.
		if (timeAdapter == null || !ListUtils.isValidIndex(timeList, index)) { //如果选中的项不合法返回
			LogUtil.error("ChangeAppointActivity", "error: timeAdapter is null or timeData can not get position");
			return;
		}
		if (timeAdapter.isTitlePosition(index)) {
			return;
		}

		// Status 0 becomes 1 and goes to updateTimeEntities with true; status 1 becomes 0 with
		// false; any other status is left as it is.
		if (timeList.get(index).getStatus() == 0) {
			timeList.get(index).setStatus(1);
			AppointmentBuilder.updateTimeEntities(changedTimes, true, timeList.get(index), hasSetTimes);
			LogUtil.debug("time1", DateUtils.formatTimestamp(timeList.get(index).getTimeMills(),"yyyy-MM-dd HH:mm:ss"));
		} else if (timeList.get(index).getStatus() == 1) {
			timeList.get(index).setStatus(0);
			AppointmentBuilder.updateTimeEntities(changedTimes, false, timeList.get(index), hasSetTimes);
			LogUtil.debug("time2", DateUtils.formatTimestamp(timeList.get(index).getTimeMills(),"yyyy-MM-dd HH:mm:ss"));
		}
		timeAdapter.notifyItemChanged(index);
		// The tag joins the 1-based menu index and the slot time, so selectedIndex 0 gives a tag
		// starting with "1_".
		EventReporter.getInstance().reportEventWithTag(this.getClass().getSimpleName(), (selectedIndex + 1) + "_" + timeList.get(index).getTime(), "report_3_9_13");
	}

	/**
	 * 发送接诊时间
	 */
	private void requestAppointSetting() {
		// 无修改时间提示
		if (changedTimes.isEmpty()) {
			ToastUtils.showShortToast(this, getString(R.string.no_setting_change));
			return;
		}

		TimeSetRequest timeSetRequest = new TimeSetRequest(this);
		// Only the changed slots are sent, not the whole list.
		timeSetRequest.setTimeList(changedTimes);
		timeSetRequest.registerListener(30,
				new Request.SuccessResponseListner<String>() {
					@Override
					public void onSucess(int responseCode, String result) {
						// Result code 1 tells the caller the change went through.
						setResult(1);
						finish();
					}
				}, this);
		timeSetRequest.submit();
	}

	/**
	 * 无修改直接退出，否则弹出提示框
	 */
	private void exitOrConfirm() {
		if (changedTimes.isEmpty()) {
			finish();
		} else {
			showExitDialog();
		}
	}

	/**
	 * 显示退出提示框
	 */
	private void showExitDialog() {
		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
		builder.setMessage((CharSequence) getString(R.string.appoint_dialog_string));
		builder.setIconRes(R.mipmap.icon_appoint);
		builder.setPositiveText("确定");
		builder.setNegativeText("取消");
		// Not cancelable, so the user must choose: confirm saves through requestAppointSetting,
		// cancel finishes and drops the changes.
		builder.setCancelable(false);
		builder.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestAppointSetting();
			}
		});
		builder.setNegativeListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create();
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
		super.setTitleBackListener(titleLayout);
		titleLayout.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitOrConfirm();
			}
		}).setTitle(getString(R.string.appoint_setting_title)).setRightText(getString(R.string.save_string)).setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAppointSetting();
			}
		});
	}

	@Override
	public void onMenuItemSelected(int index) {
		super.onMenuItemSelected(index);
		// After the base class handles the selection, the time list is reloaded from appointments
		// for that index.
		loadTimes(appointments, index);
	}

	@Override
	public void initViews(boolean editable) {
		super.initViews(editable);
		// A fresh, empty change list each time initViews runs.
		changedTimes = new ArrayList<>();
		appointBean2 = (AppointBean) getIntent().getSerializableExtra("appoint_bean");
		hasSetTimes = appointBean2.getHasSetList();
	}

	@Override
	public void onBackPressed() {
		exitOrConfirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_setting);
		// Must run before any tap, since chooseMenu and exitOrConfirm use changedTimes and
		// hasSetTimes.
		initViews(editable);
		stateLayout.showState(3);
		setupRecyclerViews();
		timeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, RecyclerView.ViewHolder h, int pos) {
				// A tap reaches chooseMenu only while editable is true and the item's status is 0
				// or 1.
				int status = ((AppointTime) timeAdapter.getDatas().get(pos)).getStatus();
				if (editable && (status == 0 || status == 1))
					chooseMenu(pos);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appointBean2 = null;
	}

}
