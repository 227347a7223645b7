package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.utils.ClickUtil;

/**
 * 编辑病历的Activity 用于填写并提交病历内容的界面。
 *
 */
public class EditMedicalRecordActivity extends BaseCommonActivity implements
		View.OnTouchListener {
	/**
	 * Set by start() before the activity launches and read when a record is submitted; being
	 * static, only the most recently passed client id is kept.
	 */
	private static long patientId;
	EditText contentEdit;
	private TextView wordNumberTips;
	private View paddingTopView;

	public static void start(Activity activity, long clientId) {
		patientId = clientId;
		Intent intent = new Intent(activity,
				EditMedicalRecordActivity.class);
		// Started for a result with request code 0, so the caller can react once the record is
		// submitted.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medical_record);
		initViews();
		setupTitleBar();

	}

	private void setupTitleBar() {
		initTitleBar("病历填写", android.R.color.transparent, "提交",
				new SubmitClickListener(this));
		// Submit stays disabled until updateSubmitState sees non-empty text.
		setRightButtonEnabled(false);
	}

	private void submitRecord(final String content) {
		// 防止重复点击
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInputView(contentEdit);
		showProgress();
		SubmitRecordRequest request = new SubmitRecordRequest(this);
		// The response for request id 164 goes to SubmitResponseListener, which receives the
		// submitted content; failures reach onFailure, which dismisses the progress shown above.
		request.registerListener(164,
				new SubmitResponseListener(this, content), this);
		request.setRecord(patientId, content);
		request.submit();
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		contentEdit = (EditText) findView(R.id.mr_edit_text);
		wordNumberTips = (TextView) findView(R.id.mr_word_number_tips);
		paddingTopView = findView(R.id.padding_top_empty_view);
		contentEdit.setOnTouchListener(this);
		bindTextWatcher();
	}

	private void bindTextWatcher() {
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));
	}

	/**
	 * 当文字内容修改时更新已输入字数提示
	 */
	private void updateWordCount(CharSequence s) {
		// An empty field shows only the limit, "500"; otherwise it shows the count, e.g. 37
		// characters gives "37/500".
		if (s.length() == 0) {
			wordNumberTips.setText("500");
		} else {
			wordNumberTips.setText(s.length() + "/500");
		}
	}

	/**
	 * 根据editText中文字的数量变化更新可提交状态
	 */
	public void updateSubmitState(Editable s) {
		if (s.length() == 0) {
			setRightButtonEnabled(false);
		} else {
			setRightButtonEnabled(true);
		}
	}

	@Override
	public void onFailure(int requestId, int statusCode, int httpCode,
			String msg) {
		super.onFailure(requestId, statusCode, httpCode, msg);
		// The progress from submitRecord has to be dismissed here, or it stays on screen after a
		// failed submit.
		dismissProgress();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Dragging below a y of 350 pixels in the edit box hides the keyboard.
			if (event.getY() > 350) {
				hideSoftInputView(v);
			}
			break;
		}
		// Returning false lets the EditText still handle the touch itself, for scrolling and
		// cursor placement.
		return false;
	}
}
