/*
 * Lets the user pick up to three labels for a shortcut reply from the labels stored locally, or
 * type a new label that is first saved to the server and the local store. Selected labels appear
 * as copies in the upper flow layout, followed by an input box while fewer than three are chosen.
 * The lower flow layout lists every saved label, and its selection state is kept in
 * labelSelectedMap and selectedViews. The intent's action picks the outcome: the add action opens
 * a preview, the manager action submits label ids to update an existing reply, and the new-add
 * action returns the chosen labels as a result. onCreate must run initViews before readIntent,
 * because reading the intent already fills the layouts, the map and the list.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.protocol.LabelSaveRequest;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.LabelView;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 标签绑定（可新增）
 */
public class SetLabelActivity extends BaseActivity{
	private FlowLayout selectedLayout;
	private FlowLayout labelLayout;
	/**
	 * Selection state for each label view in the lower list. Every saved label view is put here as
	 * false, then set to true when it is preset or tapped.
	 */
	private HashMap<TextView, Boolean> labelSelectedMap;
	/**
	 * Ordered selection drawn in the upper area. The click listener caps it at 3, and its size
	 * decides whether an input box follows. After saveNewLabel it can also hold the EditText the
	 * new label was typed into.
	 */
	private List<TextView> selectedViews;
	private TextView promptText;
	/**
	 * Filled at the same index as savedLabels, even though the views are added to labelLayout in
	 * reverse order.
	 */
	private TextView[] labelViews;
	private TextView nonePromptText;
	private View tipsText;
	private String content;
	/**
	 * True while the last child of selectedLayout is the input box, which onClick and
	 * saveInputOrDispatch then cast to EditText.
	 */
	private boolean hasInputBox = false;
	/**
	 * Reply type, 1 when the extra is absent. With type 2, submitLabels sends an update only if at
	 * least one label is selected.
	 */
	private int type;
	private String action;
	/**
	 * Labels already bound to the reply, supplied by the caller. Saved labels whose ids match
	 * start out selected.
	 */
	private List<LabelDbBean> presetLabels;
	private List<LabelDbBean> savedLabels;
	/**
	 * 5 dp converted to pixels, used for the input box's margins and padding.
	 */
	private int margin;

	private FlowLayout.LayoutParams layoutParams;

	/**
	 * Read only for the manager action. collectDate must hold a millisecond count, because
	 * updateShortcutReply parses it with Long.valueOf.
	 */
	private long replyId;
	private String collectDate;
	private String toAction;
	private RecordDbBean recordBean;
	private String feedbackResource;
	private String feedbackResourceDraft;

	private ConfirmDialog2 dialog;

	/**
	 * @param context
	 * @param content 快捷回复内容
	 * @param type 快捷回复类型
	 * @param toAction PreviewShortcutReplyActivity的action
	 */
	public static void startForContent(Context context, String content, int type, String toAction) {
		// Always starts in the add action without a recordBean extra, so readIntent leaves
		// recordBean null.
		Intent intent = new Intent(context, SetLabelActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		intent.putExtra("action", "shortcut_reply_action_add");
		intent.putExtra("toAction", toAction);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param content 快捷回复内容
	 * @param type 快捷回复类型
	 * @param toAction PreviewShortcutReplyActivity的action
	 */
	public static void startForRecord(Context context, String content, int type, String toAction, String adviceDocumentAction, RecordDbBean recordBean) {
		// readIntent reads recordBean back only when toAction is "from_chat" or "from_quick_chat".
		Intent intent = new Intent(context, SetLabelActivity.class);
		intent.putExtra("recordBean", recordBean);
		intent.putExtra("adviceDocumentAction", adviceDocumentAction);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		intent.putExtra("action", "shortcut_reply_action_add");
		intent.putExtra("toAction", toAction);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.set_label_select_layout:
				// With an input box present, non-empty trimmed text is saved as a new label with
				// an empty action, so dispatchByAction does nothing afterwards. Without a box, and
				// with fewer than three labels selected, the area (including the placeholder) is
				// cleared and replaced by a focused input box.
				if(hasInputBox){
					int childCount = selectedLayout.getChildCount();
					if(childCount > 0) {
						EditText editText = (EditText) selectedLayout.getChildAt(childCount - 1);
						String labelText = editText.getText().toString().trim();
						if(labelText.length() > 0){
							saveNewLabel("", editText, labelText);
						}
					}
				}else{
					if(selectedViews.size() < 3){
						promptText.setVisibility(View.GONE);
						selectedLayout.removeAllViews();
						appendInputBox(true);
						tipsText.setVisibility(View.GONE);
						// 默认打开软键盘
						toggleSoftInput();
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_label);
		initViews();
		bindListeners();
		readIntent();

		// Stays empty for any action other than the three handled below.
		String rightText = "";
		if ("shortcut_reply_action_add".equals(action)) {
			rightText = "下一步";
		} else if ("shortcut_reply_action_manager".equals(action) || "shortcut_reply_action_new_add".equals(action)) {
			rightText = "完成";
		}

		if (getTitleLayout() != null) {
			getTitleLayout().setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackOrFinish();
				}
			}).setTitle(getStringRes(R.string.set_label_title)).setRightText(rightText).setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In manager mode with nothing selected, onBackOrFinish would only finish, so
					// the right button saves or dispatches directly. Otherwise it goes through the
					// save dialog.
					if ("shortcut_reply_action_manager".equals(action) && selectedViews.isEmpty()) {
						saveInputOrDispatch();
					} else {
						onBackOrFinish();
					}
				}
			});
		}
	}

	/**
	 * 绑定监听器事件
	 */
	private void bindListeners() {
		//容器点击时默认获取焦点
		selectedLayout.setOnClickListener(this);
	}
	
	/**
	 * 获取intent里的数据
	 */
	private void readIntent() {
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		type = intent.getIntExtra("type", 1);
		action = intent.getStringExtra("action");
		toAction = intent.getStringExtra("toAction");

		if("shortcut_reply_action_add".equals(action)){
			if ("from_chat".equals(toAction) || "from_quick_chat".equals(toAction)) {
				recordBean = (RecordDbBean) intent.getSerializableExtra("recordBean");
				if (recordBean != null) {
					feedbackResource = recordBean.getFeedbackResource();
					feedbackResourceDraft = recordBean.getFeedbackResourceDraft();
				}
			}
		} else if ("shortcut_reply_action_manager".equals(action)) {
			presetLabels = (List<LabelDbBean>) intent.getSerializableExtra("labelList");
			replyId = intent.getLongExtra("replyId", 0);
			collectDate = intent.getStringExtra("collectDate");
		} else if ("shortcut_reply_action_new_add".equals(action)){
			presetLabels = (List<LabelDbBean>) intent.getSerializableExtra("labelList");
		}
		// Must run after presetLabels is read, because showSavedLabels marks the matching presets
		// as selected. setupByAction then relies on the selectedViews that this produces.
		loadSavedLabels();

		setupByAction();
	}

	/**
	 * 根据action显示相应UI
	 */
	private void setupByAction() {
		// This comparison, unlike the others, needs a non-null action extra.
		if(action.equals("shortcut_reply_action_add")){
			addPlaceholderInput();
		}else if(action.equals("shortcut_reply_action_manager") || "shortcut_reply_action_new_add".equals(action)){
			// For example, if two presets match saved labels, the prompt is hidden and two copies
			// plus an input box are drawn.
			int selectedCount = selectedViews.size();
			updatePromptVisibility(selectedCount);
			if(selectedCount > 0){
				refreshSelectedViews(false);
			}
		}
	}
	private void addPlaceholderInput() {
		// An invisible label keeps the upper area at label height while nothing is shown in it.
		LabelView labelView = new LabelView(context, "", 0, 1);
		labelView.setVisibility(View.INVISIBLE);
		selectedLayout.addView(labelView);
	}

	/**
	 * 加载已保存的label
	 */
	private void loadSavedLabels() {
		savedLabels = ShortcutReplyDao.getLabels(context, userId);
		showSavedLabels();
	}

	/**
	 * 显示是否有保存的label
	 */
	private void showSavedLabels(){
		if(savedLabels != null && savedLabels.size() > 0){
			nonePromptText.setVisibility(View.GONE);
			int labelsSize = savedLabels.size();
			labelViews = new TextView[labelsSize];
			TextView textView;
			// Walks backwards, so with three saved labels the views are added to labelLayout for
			// indexes 2, 1, 0 while labelViews keeps the original indexes.
			for(int i = labelsSize - 1; i>=0; i--) {
				LabelDbBean item = savedLabels.get(i);
				textView = new LabelView(context, item.getLabelText(), item.getLabelId(), 1);
				labelViews[i] = textView;
				if("shortcut_reply_action_add".equals(action)) {
					labelSelectedMap.put(textView, false);
				}else if("shortcut_reply_action_manager".equals(action) || "shortcut_reply_action_new_add".equals(action)) {
					labelSelectedMap.put(textView, false);
					if(presetLabels != null){
						int presetSize = presetLabels.size();
						if(presetSize > 0) {
							for (int k=0; k<presetSize;k++) {
								LabelDbBean value = presetLabels.get(k);
								// Matches by label id. Each match gets the selected style and is
								// appended to selectedViews.
								if (item.getLabelId() == value.getLabelId()) {
									labelSelectedMap.put(textView, true);
									((LabelView) textView).setLabelStyle(3);
									selectedViews.add(textView);
								}
							}
						}
					}
				}
				textView.setOnClickListener(new LabelClickListener());
				labelLayout.addView(textView);
				// The tips text is shown only once more than three labels were preselected.
				if(selectedViews.size() <= 3){
					tipsText.setVisibility(View.GONE);
				}else{
					tipsText.setVisibility(View.VISIBLE);
				}
			}
		}else{
			nonePromptText.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * 初始化控件
	 */
	private void initViews() {
		selectedLayout = (FlowLayout) findView(R.id.set_label_select_layout);
		labelLayout = (FlowLayout) findView(R.id.set_label_flowLayout);
		promptText = (TextView) findView(R.id.set_label_promp_text);
		nonePromptText = (TextView) findView(R.id.set_label_none_promp_text);
		tipsText = findViewById(R.id.tips_text);
		labelSelectedMap = new HashMap<>();
		selectedViews = new ArrayList<>();
		savedLabels = new ArrayList<>();

		margin = DensityUtils.dpToPx(this, 5.0F);
		layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		// No left margin, and 5 dp on the other sides.
		layoutParams.setMargins(0,margin,margin,margin);
	}

	/**
	 * 绑定label监听器
	 */
	private class LabelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			LabelView checkView = (LabelView) v;
			int size = selectedViews.size();
			// Unboxes the map entry. Every view with this listener was put into the map by
			// showSavedLabels.
			boolean selected = labelSelectedMap.get(checkView);

			if(!selected){
				// With three labels already selected, a fourth tap only shows the tips text.
				if(size < 3){
					checkView.setLabelStyle(3);
					selectedViews.add(checkView);
					labelSelectedMap.put(checkView, true);
					updatePromptVisibility(selectedViews.size());
					refreshSelectedViews(false);
				}else{
					tipsText.setVisibility(View.VISIBLE);
				}
			}else{
				// 移除label
				removeLabel(checkView, false);
			}
		}
	}

	public void showHintDialog(){
		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
		// Explains that shortcut replies are found only by text, so an image reply needs a label
		// to be found.
		builder.setMessage((CharSequence) "由于快捷回复只能通过文字查找，为了您能找到图片，请为其添加标签");
		builder.setPositiveText("确定");
		builder.setPositiveListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
	}

	private void updateShortcutReply(int type, final String content, String labelids, final long replyId, String collectDate) {
		loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
		// The stored collect time is formatted and sent together with the current time as the
		// update date.
		String oldDate = Tools.formatTime(Long.valueOf(collectDate));
		String currentDate = Tools.formatTime(System.currentTimeMillis());
		LogUtil.debug("SetLabelActivity","updateShortcutReplyDataRequest = oldDate = " + oldDate + ",currentDate = " + currentDate);
		ShortcutReplyRequest request = new ShortcutReplyRequest(this);
		request.registerListener(55, new Request.SuccessResponseListner() {
			@Override
			public void onSucess(int requestCode, Object object) {
				ShortcutReplyDbBean response = (ShortcutReplyDbBean) object;
				if (response != null) {
					LogUtil.debug("SetLabelActivity", "updateShortcutReplyDataRequest success = oldDate = " + response.getCreateTime() + ",currentDate = " + response.getRecentUserTime()+",response.getLabelIds() = "+response.getLabelIds());
					// Inserts or updates the local reply depending on whether its id is already
					// stored, then reads the stored row back to open the details screen. The
					// loading dialog is dismissed only on this non-null success path.
					if(!ShortcutReplyDao.hasReplyId(context, userId, response.getReplyId())){
						ShortcutReplyDao.insertReply(context, response.getContent(), userId, response.getType(), response.getCreateTime(), response.getRecentUserTime(), response.getLabelIds(), response.getReplyId());
					}else{
						ShortcutReplyDao.updateReply(context, response.getContent(), userId, response.getCreateTime(), response.getRecentUserTime(), response.getLabelIds(), response.getReplyId());
					}
					loadingDialog.dismiss();

					ToastUtils.showShortToast(context, "标签已绑定");
					ShortcutReplyDbBean dbBean = ShortcutReplyDao.getReply(context, userId, response.getReplyId());
					openReplyDetails(dbBean);
				}
			}
		}, this);
		request.setUserId(userId);
		request.setCollectDate(oldDate);
		request.setUpdateDate(currentDate);
		request.setLabelIds(labelids);
		request.setReplyContent(content);
		request.setReplyId(replyId);
		request.setReplyType(type);
		request.submit();
	}

	private void openReplyDetails(ShortcutReplyDbBean bean) {
		// Finishes this screen before starting the details screen with CLEAR_TOP.
		finish();
		Intent intent = new Intent(context, ShortcutReplyDetailsActivity.class);
		intent.putExtra("shortcutReplyDbBean", bean);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent(intent);
	}

	/**
	 * 移除选择的标签
	 * @param deleteTextView
	 * @param focusInput
	 */
	private void removeLabel(TextView deleteTextView, boolean focusInput) {
		if(selectedViews != null && selectedViews.size() > 0){
			// Removes the view from the ordered selection and redraws the upper area before the
			// lower list is touched.
			selectedViews.remove(deleteTextView);
			refreshSelectedViews(focusInput);
			LogUtil.debug("SetLabelActivity", "listTextView.getTag = " + deleteTextView.getTag());
			// The lower list is rebuilt from labelViews, with styles taken from the map, only when
			// the removed view carries the "TextView" tag. Input boxes created here are tagged
			// "EditText" instead.
			if(deleteTextView.getTag().equals("TextView")) {
				labelSelectedMap.put(deleteTextView, false);
				labelLayout.removeAllViews();
				for (int i = labelSelectedMap.size() - 1; i >= 0; i--) {
					LabelView displayTextView = (LabelView) labelViews[i];
					boolean checked = labelSelectedMap.get(displayTextView);
					if (checked) {
						displayTextView.setLabelStyle(3);
					} else {
						displayTextView.setLabelStyle(1);
					}
					displayTextView.setOnClickListener(new LabelClickListener());
					labelLayout.addView(displayTextView);
				}
			}
		}
	}

	/**
	 * 刷新已选择的标签区域
	 * @param focusInput
	 */
	private void refreshSelectedViews(boolean focusInput){
		//刷新已选择的标签视图
		refreshSelectedLayout(selectedLayout, selectedViews);
		// 如果少于3则添加输入框
		if(selectedViews.size() < 3){
			appendInputBox(focusInput);
		}else{
			hasInputBox = false;
		}
	}

	/**
	 * 已选择的标签显示在上方容器中
	 */
	private void refreshSelectedLayout(FlowLayout layout, final List<TextView> list){
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final TextView textView = list.get(i);
			// Draws new LabelView copies instead of moving the originals, which stay in
			// labelLayout. The popup's remove action on a copy removes its original.
			LabelView addedView = new LabelView(context, textView.getText().toString(), textView.getId(), 3);
			addedView.setWindowText("移除");
			addedView.setShowWindowOnClick(2);
			addedView.setPopupWindowOnclickListener(new LabelView.OnDeleteListener() {
				@Override
				public void onDeleteClick() {
					removeLabel(textView, true);
				}
			});
			layout.addView(addedView);
		}
	}
	
	/**
	 * 创建标签输入框
	 */
	@SuppressWarnings("deprecation")
	private EditText createInputBox(final boolean focusInput){
		final EditText editText = new EditText(context);
		editText.setLayoutParams(layoutParams);
		editText.setPadding(margin * 2, margin - 1, margin * 2, margin - 1);
		editText.setTextColor(getResources().getColor(R.color.black));
		editText.setTextSize(14);
		editText.setBackgroundResource(R.drawable.shape_input_label_bg);
		editText.setHint("添加标签");
		editText.setHintTextColor(getResources().getColor(R.color.app_edit_hint_text_color));
		editText.setTag("EditText");
		if(focusInput){
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
		}
		// Limits input to a weighted length of 20 and shows a toast when that is exceeded.
		StringUtils.setMaxWeightedLengthWithToast(context, editText, 20, "标签长度超出限制");
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) { //输入删除键
						// Backspace with the cursor at position 0 removes the last selected label
						// and refocuses the new input box.
						if (editText.getSelectionStart() == 0) {  //删除键前面没有字符了
							int selectedCount = selectedViews.size();
							if(selectedCount > 0) {
								TextView textView = selectedViews.get(selectedCount - 1);
								removeLabel(textView, true);
							}
						}
					}
				}else if (keyCode == KeyEvent.KEYCODE_ENTER){
					if (event.getAction() == KeyEvent.ACTION_DOWN) { //输入换行键
						// Consumes Enter on key down so no line break is inserted into the label.
						return true;
					}
				}
				return false;
			}
		});
		tipsText.setVisibility(View.GONE);
		return editText;
	}
	
	private void updatePromptVisibility(int selectedCount){
		if(selectedCount > 0){
			promptText.setVisibility(View.GONE);
		}else{
			promptText.setVisibility(View.VISIBLE);
			// With no selection, an invisible placeholder is added to the upper area.
			addPlaceholderInput();
		}
	}


	/**
	 * 按返回键
	 */
	@Override
	public void onBackPressed() {
		onBackOrFinish();
	}

	private void onBackOrFinish() {
		if(selectedViews != null && selectedViews.size() > 0){
			// Asks whether to save only when something is selected; otherwise the screen simply
			// closes.
			showSaveDialog();
		}else{
			finish();
		}
	}

	/**
	 * 显示是否保存dialog
	 */
	private void showSaveDialog() {
		dialog = new ConfirmDialog2(this);
		dialog.addItem("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveInputOrDispatch();
			}
		}, true);
		dialog.addItem("不保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		}, true);
		// Not cancelable, so the user must choose either save or don't save.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void appendInputBox(boolean focusInput){
		selectedLayout.addView(createInputBox(focusInput));
		hasInputBox = true;
	}

	/**
	 * 保存标签或者根据条件执行预览或返回数据
	 */
	private void saveInputOrDispatch() {
		// Pending text in the input box becomes a label first. Dispatch then runs in the save
		// callback, so the new label is included in what is dispatched.
		if(hasInputBox){
			int childCount = selectedLayout.getChildCount();
			if(childCount > 0) {
				EditText editText = (EditText) selectedLayout.getChildAt(childCount - 1);
				String labelText = editText.getText().toString().trim();
				if(labelText.length() > 0){
					saveNewLabel(action, editText, labelText);
				}else{
					dispatchByAction(action);
				}

			}
		}else{
			dispatchByAction(action);
		}
	}

	private void dispatchByAction(String action) {
		if("shortcut_reply_action_add".equals(action)){
			previewReply();
		}else if("shortcut_reply_action_manager".equals(action)){
			submitLabels();
		} else if ("shortcut_reply_action_new_add".equals(action)) {
			returnLabelResult();
		}
	}

	private void saveNewLabel(final String action, final EditText editText, String labelText) {
		LabelSaveRequest request = new LabelSaveRequest(this);
		request.registerListener(52, new Request.SuccessResponseListner() {
			@Override
			public void onSucess(int requestCode, Object object) {
				LabelDbBean response = (LabelDbBean) object;
				ShortcutReplyDao.insertLabel(context, userId, response.getLabelText(), response.getLabelId());
				// Stores the server label id under the same tag key that collectSelectedLabels and
				// submitLabels read.
				editText.setTag(R.id.label_textview_labelid, response.getLabelId());
				// The EditText itself joins the selection, and its text serves as the label text.
				selectedViews.add(editText);
				// Redraws the upper area, adding a fresh input box if fewer than three labels are
				// selected.
				refreshSelectedViews(false);
				dispatchByAction(action);
			}
		}, this);
		request.setUserId(userId);
		request.setLabelContent(labelText);
		request.submit();
	}

	/**
	 * 跳转到预览快捷回复界面
	 */
	private void previewReply() {
		List<LabelDbBean> labelList = collectSelectedLabels();
		// Needs a non-null toAction. Values other than the three checked here start nothing.
		if (toAction.equals("from_chat") || toAction.equals("from_quick_chat")) {
			PreviewShortcutReplyActivity.startWithRecord(context, content, labelList, type, toAction, "", recordBean);
		} else if (toAction.equals("from_manager")) {
			PreviewShortcutReplyActivity.start(context, content, labelList, type, toAction);
		}
	}

	private List<LabelDbBean> collectSelectedLabels() {
		List<LabelDbBean> labelList = new ArrayList<>();
		for (int i = 0; i < selectedViews.size(); i++) {
			LabelDbBean labelDbBean = new LabelDbBean();
			TextView labelView = selectedViews.get(i);
			labelDbBean.setLabelText(labelView.getText().toString());
			// Each selected view must carry a Long under the label id tag key: set by LabelView
			// for saved labels or by saveNewLabel for new ones.
			labelDbBean.setLabelId((Long)labelView.getTag(R.id.label_textview_labelid));
			labelList.add(labelDbBean);
		}
		return labelList;
	}

	private void returnLabelResult(){
		List<LabelDbBean> labelList = collectSelectedLabels();
		Intent intent = new Intent();
		// The label list is passed back to the caller as a Serializable extra.
		intent.putExtra("labelList", (Serializable) labelList);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 提交已选的标签ID
	 */
	private void submitLabels() {
		String mLabelIds = "";
		if(selectedViews.size() > 0){
			StringBuffer sbLabelId = new StringBuffer();
			for (int i = 0; i < selectedViews.size(); i++) {
				sbLabelId.append(selectedViews.get(i).getTag(R.id.label_textview_labelid)).append(",");
			}
			// Drops the trailing comma, for example "12,40," becomes "12,40".
			mLabelIds = sbLabelId.toString().substring(0, sbLabelId.length() - 1);
			LogUtil.debug("SetLabelActivity", "mLabelIds = " + mLabelIds + ",mReplyId = " + replyId);
		}
		// Types other than 2 update the reply even with an empty id string. Type 2 needs at least
		// one id, otherwise the hint dialog path is taken.
		if(type != 2){
			//更新标签
			updateShortcutReply(type, content, mLabelIds, replyId, collectDate);
		}else{
			if (!TextUtils.isEmpty(mLabelIds)) {
				updateShortcutReply(type, content, mLabelIds, replyId, collectDate);
			} else {
				showHintDialog();
			}
		}
	}
}
