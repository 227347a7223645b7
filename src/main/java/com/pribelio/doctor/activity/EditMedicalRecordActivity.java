/*
 * Lets the user write a free-text medical record for one patient, submit it, and hand the text
 * back to the launching screen. `start()` puts the patient id into a static field and into the
 * intent extra, and `onCreate` reads the extra, falling back to the static value. Each text change
 * updates the character counter and enables the title bar's "提交" button only while the field is
 * non-empty. Tapping the button sends a `CaseDescRequest`. On success the activity finishes with
 * `RESULT_OK`, and on failure it only dismisses the loading dialog so the user can try again.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.protocol.CaseDescRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ClickUtil;

/**
 * 编辑病历的Activity 用于填写并提交病历内容的界面。
 *
 */
public class EditMedicalRecordActivity extends BaseCommonActivity implements
		View.OnTouchListener {
	/**
	 * Static, so the value set in `start()` is readable before the activity exists; it is shared
	 * by every instance and is the id `submitRecord` sends.
	 */
	private static long patientId;
	EditText contentEdit;
	private TextView wordNumberTips;
	private View paddingTopView;

	public static void start(Activity activity, long clientId) {
		patientId = clientId;
		Intent intent = new Intent(activity,
				EditMedicalRecordActivity.class);
		intent.putExtra("patientId", clientId);
		// Request code 0; the caller gets the submitted text back in its `onActivityResult`.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, the default argument keeps whatever the static field already
		// holds.
		patientId = getIntent().getLongExtra("patientId", patientId);
		setContentView(R.layout.activity_edit_medical_record);
		initViews();
		setupTitleBar();

	}

	private void setupTitleBar() {
		getTitleLayout().setTitle("病历填写").setRightText("提交")
				.setRightClickListener(new SubmitClickListener(this)).setBackgroundResource(android.R.color.transparent);
		// Starts disabled because the field starts empty; `updateSubmitState` turns it on once
		// text exists.
		getTitleLayout().setRightTextEnabled(false);
	}

	private void submitRecord(final String content) {
		// 防止重复点击
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInputView(contentEdit);
		showLoadingDialog();
		CaseDescRequest request = new CaseDescRequest(this);
		// The success listener holds its own copy of the submitted text, so the result returns
		// exactly what was sent even if the field changes while the request runs; `this` receives
		// failures through `onFailure`.
		request.registerListener(164,
				new SubmitResponseListener(this, content), this);
		request.setParams(patientId, content);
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
		// An empty field shows just the limit, and otherwise the count over the limit, e.g. 12
		// characters gives "12/500"; the limit itself is not enforced here.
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
			getTitleLayout().setRightTextEnabled(false);
		} else {
			getTitleLayout().setRightTextEnabled(true);
		}
	}

	@Override
	public void onFailure(int requestId, int statusCode, int httpCode,
			String msg) {
		super.onFailure(requestId, statusCode, httpCode, msg);
		dismissLoadingDialog();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Only drags whose point lies more than 350 pixels below the view's top hide the
			// keyboard; returning false leaves normal `EditText` touch handling (cursor,
			// scrolling) intact.
			if (event.getY() > 350) {
				hideSoftInputView(v);
			}
			break;
		}
		return false;
	}

	private static class SubmitClickListener implements View.OnClickListener {
		private final EditMedicalRecordActivity activity;

		SubmitClickListener(EditMedicalRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitRecord(activity.contentEdit.getText().toString());
		}
	}

	private static class SubmitResponseListener implements Request.SuccessResponseListner<ResultStatus> {
		private final EditMedicalRecordActivity activity;
		private final String content;

		SubmitResponseListener(EditMedicalRecordActivity activity, String content) {
			this.activity = activity;
			this.content = content;
		}

		@Override
		public void onSucess(int requestId, ResultStatus result) {
			activity.dismissLoadingDialog();
			// The activity's own launch intent is reused as the result, so the caller receives the
			// original "patientId" extra together with "editStr".
			activity.setResult(RESULT_OK, activity.getIntent().putExtra("editStr", content));
			activity.finish();
		}
	}

	private static class ContentTextWatcher implements TextWatcher {
		private final EditMedicalRecordActivity activity;

		ContentTextWatcher(EditMedicalRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The counter follows every edit, while `afterTextChanged` separately switches the
			// submit button.
			activity.updateWordCount(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.updateSubmitState(s);
		}
	}
}
