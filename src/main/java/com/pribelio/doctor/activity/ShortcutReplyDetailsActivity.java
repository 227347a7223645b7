/*
 * Shows one saved shortcut reply passed in through the intent, either text or an image (type 2),
 * together with its labels, collect time and last-use time. initData reads the reply bean, loads
 * its labels from the local database by id and hands them to ShortcutReplyManager to lay out in
 * the flow layout. Clicks lead to three places: the label area opens the label editor, the pencil
 * opens the text editor, and the image opens the photo picker. A picked image is decoded and
 * uploaded, and the returned URL is sent through sendShortcutReply and then inserted or updated
 * locally.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.Tools;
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
import com.pribelio.doctor.view.LabelView;

import java.io.Serializable;
import java.util.List;

public class ShortcutReplyDetailsActivity extends BaseActivity {
    private FlowLayout.LayoutParams labelParams;
    private FlowLayout labelFlowLayout;  //标签集包裹控件
    private int labelMargin;  //间距
    private ShortcutReplyManager replyManager;  //快捷回复标签管理类
    private List<LabelDbBean> labels; //标签集
    private String content;  //用来存储文本
    private int type;  //快捷回复类型（2:图片）
    private String labelIds;  //用来存储标签的id
    private long replyId;
    private String imageUrl;

    private TextView contentText; //快捷回复详情文本内容控件
    private ShortcutReplyDbBean replyBean;  //用来接收/更新快捷回复详情信息类
    private EditText contentEdit;  //快捷回复详情文本编辑控件
    private FrameLayout selectLabelLayout;  //选择标签点击部分
    private ImageView contentImage;  //快捷回复详情图片内容控件
    private TextView promptText; //提示文本
    private TextView secondTitleText; //第二个标题文本
    private ImageView writeImage;    //文本编辑切换按钮
    private RelativeLayout textLayout; //快捷回复文本显示部分
    private TextView collectTimeText; //收藏时间文本
    private TextView recentTimeText; //最近使用时间
    private LinearLayout recentTimeLayout; //最近使用时间布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before listeners are bound and data is shown, and updateTitle
        // runs last because it reads the type that initData sets.
        setContentView(R.layout.activity_shortcut_reply_details);
        initViews();
        bindListeners();
        initData();
        updateTitle();
    }

    //判断类型显示图片或文本
    private void showContent(int type, String content) {
        // Type 2 is an image reply, so the content string is an image URL. Only image replies get
        // a click listener on the image, which means only they can open the photo picker.
        if (type == 2) {
            contentImage.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            recentTimeLayout.setVisibility(View.GONE);
            ImageLoader.displayImage(contentImage, content);
            contentImage.setOnClickListener(this);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
            recentTimeLayout.setVisibility(View.VISIBLE);
            contentText.setText(content);
            contentEdit.setText(content);
            // Moves the cursor to the end of the text so editing continues after the existing
            // content.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    private void saveReply(int type, String content, String labelIds, long replyId, String collectDate) {
        // collectDate is parsed with Long.valueOf, so it must be a numeric millisecond string such
        // as the bean's create time.
        final String createTime = Tools.formatTime(Long.valueOf(collectDate));
        // Sending counts as a use, so the recent-use time becomes the current time, while the
        // collect time keeps the reply's original value.
        final String recentTime = Tools.formatTime(System.currentTimeMillis());

        // replyManager is only created in initData after a reply bean was found, so without one
        // nothing is sent.
        if (replyManager != null) {
            replyManager.sendShortcutReply(type, replyId, content, labelIds, recentTime, createTime,
                    new ShortcutReplyManager.ReplyCallback() {
                        @Override
                        public void onResult(Object result) {
                            //本地不存在该回复则插入，否则更新
                            ShortcutReplyDbBean bean = (ShortcutReplyDbBean) result;
                            // The reply id decides the branch: a reply not yet stored for this
                            // user is inserted with its type, and an existing one is updated in
                            // place.
                            if (!ShortcutReplyDao.hasReplyId(context, userId, bean.getReplyId())) {
                                ShortcutReplyDao.insertReply(context, bean.getContent(), userId, bean.getType(), bean.getCreateTime(), bean.getRecentUserTime(), bean.getLabelIds(), bean.getReplyId());
                            } else {
                                ShortcutReplyDao.updateReply(context, bean.getContent(), userId, bean.getCreateTime(), bean.getRecentUserTime(), bean.getLabelIds(), bean.getReplyId());
                            }
                            // Closes the loading dialog whose message uploadImage set, after the
                            // local store has been written.
                            loadingDialog.dismiss();
                            ToastUtils.showShortToast(context, "更新成功");
                        }
                    });
        }
    }

    // 上传选择的图片
    protected void uploadImage(Bitmap bitmap, long timestamp) {
        loadingDialog.setMessage("正在加载");
        // The listener below reacts only to file type 2, and the timestamp taken when the image
        // was picked is passed through to it.
        FileUploader uploader = new FileUploader(this, 2, uploadListener, timestamp, 0);
        uploader.uploadBitmap(bitmap, 0, 0, FileUploadRequest.TYPE_IMAGE);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout title) {
        super.setTitleBackListener(title);
        title.setTitle(getStringRes(R.string.shortcut_reply_details_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1001 is the request code used when the photo picker is started from the image
                // click.
                case 1001:
                    String path = data.getStringExtra("path1101");
                    // The path is checked before decoding, so a non-image file stops here with a
                    // toast and nothing is uploaded.
                    if (!ClickUtil.isImageFile(path)) {
                        ToastUtils.showShortToast(context, "文件格式错误，非图片格式");
                        return;
                    }
                    long timeStamp = System.currentTimeMillis();
                    Bitmap bitmap = BitmapUtils.decodeFile(path, 0);
                    if (null != bitmap) {
                        uploadImage(bitmap, timeStamp);
                    } else {
                        ToastUtils.showShortToast(context, "图片选择操作失败,请重新选择");
                    }
                    break;
            }
        }
    }

    private FileUploader.UploadListener uploadListener = new FileUploader.UploadListener() {
        @Override
        public void onUploadComplete(String fileUrl, String localPath, String fileName, boolean isSuccess, long fileSize, long offset, long totalSize, int fileType, long timestamp) {
            switch (fileType) {
                case 2:
                    if (isSuccess) {
                        // Both imageUrl and content take the new URL, so later trips to the label
                        // or text editor pass the uploaded image rather than the old one.
                        ShortcutReplyDetailsActivity.this.imageUrl = fileUrl;
                        content = fileUrl;
                        ImageLoader.displayImage(contentImage, imageUrl);
                        // The reply bean's create time is passed as collectDate, so replacing the
                        // image keeps the original collect time.
                        saveReply(type, imageUrl, labelIds, replyId, replyBean.getCreateTime());
                    } else {
                        // On a failed upload no reply is sent, and the dialog is closed here
                        // because saveReply's callback will not run.
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(context, "图片上传失败,请检查网络后重试");
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shortcut_reply_details_select_framelayout:
                Intent intent = new Intent(context, SetLabelActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("type", type);
                intent.putExtra("action", "shortcut_reply_action_manager");
                // labels stays null when the reply has no label ids, so the label editor may
                // receive a null list.
                intent.putExtra("labelList", (Serializable) labels);
                intent.putExtra("replyId",replyBean.getReplyId());
                intent.putExtra("collectDate", replyBean.getCreateTime());
                startIntent(intent);
                break;
            case R.id.shortcut_reply_write_img:
                intent = new Intent(context, SetShortCutReplyActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("action", "shortcut_reply_action_manager");
                intent.putExtra("labelIds", labelIds);
                intent.putExtra("replyId", replyBean.getReplyId());
                intent.putExtra("collectDate", replyBean.getCreateTime());
                startIntent(intent);
                break;
            case R.id.shortcut_reply_details_content_img:
                Intent selectIntent = new Intent(this, PhotoPickerActivity.class);
                startActivityForResult(selectIntent, 1001);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        labelFlowLayout = (FlowLayout) findView(R.id.shortcut_reply_details_select_layout);
        contentText = (TextView) findView(R.id.shortcut_reply_details_content_text);
        writeImage = (ImageView) findViewById(R.id.shortcut_reply_write_img);
        secondTitleText = (TextView) findViewById(R.id.second_title_text);
        contentEdit = (EditText) findViewById(R.id.shortcut_reply_details_content);
        promptText = (TextView) findView(R.id.shortcut_reply_details_promp_text);
        contentImage = (ImageView) findView(R.id.shortcut_reply_details_content_img);
        selectLabelLayout = (FrameLayout) findView(R.id.shortcut_reply_details_select_framelayout);
        collectTimeText = (TextView) findView(R.id.shortcut_reply_details_content_collect_time_text);
        recentTimeText = (TextView) findView(R.id.shortcut_reply_details_content_recent_time_text);
        textLayout = (RelativeLayout) findView(R.id.shortcut_reply_details_text_layout);
        recentTimeLayout = (LinearLayout) findView(R.id.shortcut_reply_details_content_recent_time_layout);
    }

    private void bindListeners() {
        selectLabelLayout.setOnClickListener(this);
        writeImage.setOnClickListener(this);
    }

    private void initData() {
        // Without the bean under "shortcutReplyDbBean" the screen finishes at once and no fields
        // are filled.
        replyBean = (ShortcutReplyDbBean) getIntent().getSerializableExtra("shortcutReplyDbBean");
        if (replyBean == null) {
            finish();
        } else {
            // One 5 dp margin is applied to all four sides of every label.
            labelMargin = DensityUtils.dpToPx(this, 5f);
            labelParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(labelMargin, labelMargin, labelMargin, labelMargin);
            replyManager = new ShortcutReplyManager();
            replyManager.setContext(this);
            replyManager.initUser(userId, this);
            content = replyBean.getContent();
            labelIds = replyBean.getLabelIds();
            type = replyBean.getType();
            replyId = replyBean.getReplyId();
            // An empty labelIds string skips the database lookup, which leaves labels null and
            // leads to the no-label prompt below.
            if (!TextUtils.isEmpty(labelIds)) {
                labels = ShortcutReplyDao.getLabelsByIds(context, userId, labelIds);
            }
            // The invisible placeholder is added before showLabels adds the real labels.
            addPlaceholderLabel();
            showContent(type, content);
            if (labels != null && labels.size() > 0) {
                hideNoLabelPrompt();
                if (replyManager != null) {
                    replyManager.showLabels(labelFlowLayout, labels, "轻触编辑标签", labelParams, labelMargin);
                }
            } else {
                showNoLabelPrompt();
            }
            // Both times are stored as millisecond strings and formatted for display here.
            collectTimeText.setText(Tools.formatTime(Long.valueOf(replyBean.getCreateTime())));
            recentTimeText.setText(Tools.formatTime(Long.valueOf(replyBean.getRecentUserTime())));
        }
    }

    //添加一个不可见的占位标签
    private void addPlaceholderLabel() {
        // The placeholder is added only when a reply manager exists, which is after a reply bean
        // was found.
        if (replyManager != null) {
            LabelView placeholderText = new LabelView(context, "", 0, 3);
            placeholderText.setVisibility(View.INVISIBLE);
            labelFlowLayout.addView(placeholderText);
        }
    }

    //标题文字更新
    private void updateTitle() {
        // Image replies get a title with a one-image limit, and all other types share the
        // text-title resource.
        if (type == 2) {
            secondTitleText.setText("图片 （最多只能添加一张）");
        } else {
            secondTitleText.setText(getString(R.string.short_cut_edit_text_title_400));
        }
    }

    //当无标签时显示提示文本,当有标签时隐藏此提示文本
    private void showNoLabelPrompt() {
        promptText.setVisibility(View.VISIBLE);
        // The prompt wording depends on the reply type and is visible only while the reply has no
        // labels.
        if (type == 2) {
            promptText.setText("为了你能找到该图片，请为其添加标签");
        } else {
            promptText.setText(getStringRes(R.string.shortcut_reply_none_label_promp));
        }
    }

    private void hideNoLabelPrompt() {
        promptText.setVisibility(View.GONE);
    }
}
