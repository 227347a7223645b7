/*
 * Creates an image quick reply. The user picks an image, which is decoded and uploaded, and
 * chooses labels in SetLabelActivity. Saving sends the uploaded URL and the joined label ids
 * through ShortcutReplyManager, stores the returned reply locally if its id is not already there,
 * and opens the reply manager. imagePath holds the uploaded URL and drives the screen: Save is
 * enabled only after a successful upload, and leaving with an image asks whether to save first.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ShortcutReplyManager;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.download.FileUploader;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.utils.BitmapUtils;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

import java.io.Serializable;
import java.util.List;

public class AddPicShortcutReplyActivity extends BaseActivity implements ShortcutReplyManager.LabelsListener {
	private ShortcutReplyManager shortcutReplyManager;
	/**
	 * Stays null until SetLabelActivity returns a list; it is sent to that activity and drawn in
	 * labelSelectLayout.
	 */
	private List<LabelDbBean> labels;
	/**
	 * Set only when an upload succeeds, to the URL returned by the uploader rather than the local
	 * file path.
	 */
	private String imagePath;
	private int labelMargin;
	private FlowLayout.LayoutParams labelLayoutParams;
	private RelativeLayout labelLayout;
	private FlowLayout labelSelectLayout;
	private ImageView contentImage;
	private ConfirmDialog2 confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pic_shortcutreply);


		initViews();
		bindListeners();
		initLabels();
	}

	private void initViews() {
		labelLayout = (RelativeLayout) findView(R.id.label_layout);
		labelSelectLayout = (FlowLayout) findView(R.id.label_select_layout);

		contentImage = (ImageView) findView(R.id.shortcut_content_img);
	}

	private void bindListeners() {
		labelLayout.setOnClickListener(this);
		contentImage.setOnClickListener(this);
	}

	private void initLabels() {
		// Every label gets the same 5dp margin on all four sides, through a shared set of layout
		// params.
		labelMargin = DensityUtils.dpToPx(this, 5.0F);
		labelLayoutParams = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.setMargins(labelMargin, labelMargin, labelMargin,
				labelMargin);
		shortcutReplyManager = new ShortcutReplyManager();
		shortcutReplyManager.setContext(this);
		shortcutReplyManager.setLabelsListener(this);
		// The manager gets its context, its listener and the user before the first showLabels
		// call, which passes the labels list while it is still null.
		shortcutReplyManager.initUser(userId,this);
		shortcutReplyManager.showLabels(labelSelectLayout, labels, "轻触添加标签",
				labelLayoutParams, labelMargin);

		// 还没有图片时禁用保存按钮
		if (TextUtils.isEmpty(imagePath) && getTitleLayout()!=null){
			getTitleLayout().setRightTextEnabled(false);
		}
	}

	@Override
	public void onLabelsLoaded() {
		// 本页不拉取标签库，标签在设置标签页中选择，这里无需刷新
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.label_layout:
			Intent intent = new Intent(context, SetLabelActivity.class);
			intent.putExtra("action", "shortcut_reply_action_new_add");
			// The current labels are sent along so SetLabelActivity can start from them; its
			// answer comes back under request code 10000.
			intent.putExtra("labelList", (Serializable) labels);
			startActivityForResult(intent, 10000);
			break;
		case R.id.shortcut_content_img:
            Intent intent1 = new Intent(this, PhotoPickerActivity.class);
            startActivityForResult(intent1, 1001);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so data is read only when an activity
		// returned successfully.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
            case 1001:
                // The picker returns the chosen file path under the extra "path1101".
                String pathFromPicker = data.getStringExtra("path1101");
                // Files that are not images get a format toast, and files that decode to a null
                // bitmap get a retry toast; only a decoded bitmap is uploaded.
                if(ClickUtil.isImageFile(pathFromPicker)) {
                    long timeStamp  = System.currentTimeMillis();
                    final Bitmap bitmap = BitmapUtils.decodeFile(pathFromPicker, 0);
                    if(bitmap != null) {
                        uploadImage(bitmap, timeStamp);
                    } else
                        ToastUtils.showShortToast(context, "图片选择操作失败,请重新选择");
                } else {
                    ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
                }
                break;
			case 10000:
				// The returned list replaces labels as a whole and is redrawn with the same params
				// and hint.
				labels = (List<LabelDbBean>) data.getSerializableExtra("labelList");
				if (shortcutReplyManager != null) {
					shortcutReplyManager.showLabels(labelSelectLayout, labels, "轻触添加标签",
							labelLayoutParams, labelMargin);
				}
				break;
			}
		}
	}
    /**
     * Only calls with originLen 2 are handled, and uploadImage builds its FileUploader with 2 as
     * the second argument. The dialog is closed on success and on failure; only success enables
     * Save, stores the URL and shows the image.
     */
    private FileUploader.UploadListener uploadCallback =  new FileUploader.UploadListener() {
        @Override
        public void onUploadComplete(String fileurl,String file, String bitmapUrl, boolean success, long fileDetailId, long chatId, long totalSize, int originLen, long timeStamp) {
            switch(originLen) {
                case 2:
                    loadingDialog.dismiss();
					if (success) {
						if (getTitleLayout()!=null){
							getTitleLayout().setRightTextEnabled(true);
						}
						imagePath =  fileurl;
						ImageLoader.displayImage(contentImage, imagePath);
					} else {
                        ToastUtils.showShortToast(context,"图片上传失败,请检查网络后重试");
                    }
                    break;
            }
        }
    };
    protected void uploadImage(Bitmap bitmap,long timeStamp){
        // The loading dialog stays up until uploadCallback dismisses it.
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        new FileUploader(this,2,uploadCallback,timeStamp,0L).uploadBitmap(bitmap,0L,0L,FileUploadRequest.TYPE_IMAGE);
    }
	@Override
	protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
		super.setTitleBackListener(headerLayout);
		// The title's left button and the hardware back key both go through handleBack.
		headerLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		}).setTitle("添加图片回复").setRightText("保存")
				.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						trySave();
					}
				});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		hideSoftInput();
		// With no uploaded image there is nothing to lose, so the screen just closes; otherwise
		// the save dialog asks first.
		if (TextUtils.isEmpty(imagePath)) {
			finish();
		} else {
			showSaveDialog();
		}
	}

	private void trySave() {
		if (shortcutReplyManager != null) {
			// Labels are checked before the image, so a reply that has neither shows the label
			// message.
			if (labels == null || labels.size() <= 0) {
				shortcutReplyManager.showMessageDialog("由于快捷回复只能通过文字查找，为了您能找到图片，请为其添加标签");
				return;
			}
			if (TextUtils.isEmpty(imagePath)) {
				shortcutReplyManager.showMessageDialog("请先添加快捷回复图片");
				return;
			}
			submitShortcutReply();
		}
	}

	private void submitShortcutReply() {
		// The label list is joined into one id string for the request.
		String labelIds = shortcutReplyManager.joinLabelIds(labels);
		loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
		shortcutReplyManager.addShortcutReply(2, imagePath, labelIds, new ShortcutReplyManager.ShortcutReplyCallback() {

					@Override
					public void onResult(Object result) {
						// The result is cast to ShortcutReplyDbBean, and the reply is inserted
						// locally only when its reply id is not already stored for this user, so
						// repeated saves do not add duplicate rows.
						ShortcutReplyDbBean bean = (ShortcutReplyDbBean) result;
						boolean isExists = ShortcutReplyDao.hasReplyId(
								context, userId, bean.getReplyId());
						if (!isExists) {
							ShortcutReplyDao.insertReply(context,
									bean.getContent(), userId, bean.getType(),
									bean.getCreateTime(),
									bean.getRecentUserTime(),
									bean.getLabelIds(), bean.getReplyId());
						}
						loadingDialog.dismiss();
						ToastUtils.showShortToast(context, "添加成功");
						shortcutReplyManager.openShortcutReplyManager();
					}
				});
	}

	private void showSaveDialog() {
		// A new dialog is built on each call and kept in confirmDialog so its buttons can dismiss
		// it.
		confirmDialog = new ConfirmDialog2(this);
		confirmDialog.addItem("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Save runs the same checks as the title button; if one fails, the dialog is
				// already gone and the user stays on the screen.
				trySave();
			}
		}, true);
		confirmDialog.addItem("不保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				finish();
			}
		}, true);
		// The dialog cannot be cancelled, so the user has to choose to save or to discard.
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}
}
