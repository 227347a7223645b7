/*
 * Shows a read-only preview of a shortcut reply, either text or an image, with its chosen labels,
 * and saves it when the header's "完成" button is pressed. onCreate runs initViews, which builds the
 * views and the shared label params, before readIntent, which reads the extras and lays out the
 * content, the labels or the no-label prompt. The submit click joins the label ids into one string
 * and sends a ShortcutReplyRequest. Its success listener copies the returned reply into
 * ShortcutReplyDao, then closes this screen and opens the one named by toAction. Type 2 means an
 * image, and an image needs at least one label before it is sent.
 */
package com.pribelio.doctor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.List;

public class PreviewShortcutReplyActivity extends BaseActivity {
	private FlowLayout labelSelectLayout;
	private TextView contentText;
	private TextView labelPromptText;
	private ImageView labelMarkImg;
	private List<LabelDbBean> labelList;
	private int type;
	private ImageView contentImg;
	private String content;
	
	/**
	 * Caller tag set by the launcher ("from_chat", "from_manager" or "from_quick_chat"); after a
	 * successful save it picks which screen replaces this one, and any other value leaves this
	 * screen open.
	 */
	private String toAction;
	
	private FlowLayout.LayoutParams labelLayoutParams;
	
	/**
	 * Read from the intent only when toAction is "from_chat", and handed back to ChatFreeActivity
	 * after saving.
	 */
	private RecordDbBean recordBean;//聊天界面的病历对象
	
	private String feedbackResource;
	
	private String feedbackResourceDraft;
	
	/**
	 * 5dp in pixels, set in initViews; used for label margins and vertical padding, and doubled
	 * for horizontal padding.
	 */
	private int padding;
	
	/**
	 * Each navigate method finishes this activity before starting its target, so the preview does
	 * not stay on the back stack.
	 */
	private void navigateToChatFree(){
		finish();
        ChatFreeActivity.startChat(context, true, false, "", recordBean);	
	}
	
	private void navigateToManager(){
		finish();
		// CLEAR_TOP removes the activities above an existing manager instance in the task instead
		// of stacking on top of them.
		Intent manaIntent=new Intent(context,ShortCutReplyManagerActivity.class);
		manaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent(manaIntent);
	}
	
	private void navigateToChatQuick(){
		finish();
		Intent mainIntent=new Intent(context,ChatQuickActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent(mainIntent);
	}
	
	/**
	 * Builds one blue label chip. Every chip shares the single labelLayoutParams instance, and the
	 * label id is kept as a view tag under R.id.label_textview_labelid so it can be read back from
	 * the view.
	 */
	private TextView createLabelView(String labelTxt,long labelId){	
		TextView labelTextview=new TextView(context);
		labelTextview.setGravity(Gravity.CENTER);
		labelTextview.setLayoutParams(labelLayoutParams);
		labelTextview.setText(labelTxt);
		labelTextview.setPadding(padding*2, padding, padding*2, padding);
		labelTextview.setTextColor(getResources().getColor(R.color.white));
		labelTextview.setBackgroundResource(R.drawable.shape_label_bg_blue);
		labelTextview.setTag(R.id.label_textview_labelid,labelId);
		return labelTextview;
	}
	
	private void showContent( int type, String content){
		// 2：图片类型
		if (type == 2) {
			contentImg.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.GONE);
			ImageLoader.displayImage(contentImg, content, new ImageLoader.ImageLoadListener() {
				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource,
						boolean isFromMemoryCache) {
					// Fixes the height at 160dp and scales the width by the drawable's aspect
					// ratio; e.g. an 800x400 drawable with 160dp = 480px gives 400/480 ≈ 0.833 and
					// a width of 800 / 0.833 = 960px.
					ViewGroup.LayoutParams layParas = contentImg.getLayoutParams();
					layParas.height = DensityUtils.dpToPx(app, 160);
					layParas.width = (int) (
							resource.getIntrinsicWidth() / ((float)resource.getIntrinsicHeight()/(float)layParas.height));
					contentImg.setLayoutParams(layParas);
					return false;
				}	
			});
			//点击查看大图
			contentImg.setOnClickListener(this);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentImg.setVisibility(View.GONE);
			contentText.setText(content);
		}	
	}
	
	/**
	 * The request sends reply id 0 and uses one formatted timestamp for both the collect and the
	 * update date; the local row is later filled from the response, not from these arguments.
	 */
	private void submitShortcutReply(int type,String content,String labelIds){
		//正在提交
		loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
		
		String nowTime=Tools.formatTime(System.currentTimeMillis());
        long replyId=0L;
        ShortcutReplyRequest request=new ShortcutReplyRequest(this);
		// Job id 55 tags this request. When the response data is null the listener does nothing,
		// so no row is written and no navigation happens.
		request.registerListener(55, new Request.SuccessResponseListner<ShortcutReplyDbBean>() {
			@Override
			public void onSucess(int jobId, ShortcutReplyDbBean data) {
				handleResult(jobId, data);
			}
			
            private void handleResult(int jobId, ShortcutReplyDbBean data) {		
            	if(data!=null){
            		// Skips the insert when this user already has a row with the returned reply
            		// id, so a repeated response adds no duplicate.
            		if(!ShortcutReplyDao.hasReply(context, userId, data.getReplyId())){
		        		ShortcutReplyDao.insertReply(context, data.getContent(),
		        				         userId, data.getType(), data.getCreateTime(),data.getRecentUserTime(),data.getLabelIds(),data.getReplyId());   	 
		        	}          	
		        	loadingDialog.dismiss();
		        	ToastUtils.showShortToast(context, "添加成功");
		        	if(toAction.equals("from_chat")){
		        		navigateToChatFree();
		        	}else if(toAction.equals("from_manager")){
		        		navigateToManager();
		        	}else if(toAction.equals("from_quick_chat")){
		        		navigateToChatQuick();
		        	}
            	}
            }
		}, this);
		request.setUserId(userId);
		request.setCollectDate(nowTime);
		request.setUpdateDate(nowTime);		
		request.setLabelIds(labelIds);
		request.setReplyContent(content);
		request.setReplyId(replyId);
		request.setReplyType(type);
		request.submit();
	}
	
	/**
	 * The extra keys must match those read in readIntent. labelList is cast to Serializable, so
	 * the runtime list must implement it or the cast throws ClassCastException.
	 */
	public static void start(Context context,String content,List<LabelDbBean> labelList,int type,String toAction){
		Intent intent=new Intent(context,PreviewShortcutReplyActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("labelList", (Serializable)labelList);
		intent.putExtra("type", type);
		intent.putExtra("toAction", toAction);
		context.startActivity(intent);
	}
	
	/**
	 * Same as start, but it also carries the chat's RecordDbBean and an adviceDocumentAction
	 * extra; readIntent reads the record only when toAction is "from_chat".
	 */
	public static void startWithRecord(Context context,String content,List<LabelDbBean> labelList,int type,String toAction,String adviceDocumentAction,RecordDbBean recordBean){
		Intent intent=new Intent(context,PreviewShortcutReplyActivity.class);
		intent.putExtra("recordBean",recordBean);
		intent.putExtra("adviceDocumentAction", adviceDocumentAction);
		intent.putExtra("content", content);
		intent.putExtra("labelList", (Serializable)labelList);
		intent.putExtra("type", type);
		intent.putExtra("toAction", toAction);
		context.startActivity(intent);
	}
	
	private void addLabels(FlowLayout selectedLabelsLayout,List<LabelDbBean> labelList){
		// Clearing first also removes the invisible placeholder from addPlaceholderLabel, so the
		// placeholder stays only when there are no labels.
		selectedLabelsLayout.removeAllViews();
		for (int i = 0; i < labelList.size(); i++) {
			LabelDbBean labelInfo=labelList.get(i);
			TextView labelView=createLabelView(labelInfo.getLabelText(), labelInfo.getLabelId());
	   		selectedLabelsLayout.addView(labelView);	
		}
    }
	
	private void initViews() {
		labelSelectLayout=(FlowLayout)findView(R.id.preview_label_select_layout);
		contentText=(TextView)findView(R.id.preview_shortcut_content_text);
		labelPromptText=(TextView)findView(R.id.preview_label_promp_text);
		labelMarkImg=(ImageView)findView(R.id.preview_label_mark_img);
		contentImg=(ImageView)findView(R.id.preview_shortcut_content_img);
		padding=DensityUtils.dpToPx(this, 5.0F);
		labelLayoutParams=new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.setMargins(padding, padding, padding, padding);
	}

	private void initAdditional() {	
	}

	private void readIntent() {
		Intent intent=getIntent();
		content=intent.getStringExtra("content");
		labelList=(List<LabelDbBean>)intent.getSerializableExtra("labelList");
		// A missing type defaults to 1, which showContent treats as text.
		type=intent.getIntExtra("type",1);	
		toAction=intent.getStringExtra("toAction");
		if(toAction.equals("from_chat")){
			recordBean=(RecordDbBean)intent.getSerializableExtra("recordBean");
			if(recordBean!=null){
				feedbackResource=recordBean.getFeedbackResource();
				feedbackResourceDraft=recordBean.getFeedbackResourceDraft();
			}
		}	
		//添加占位用的标签
		addPlaceholderLabel();
		//显示内容
		showContent( type, content);
		// With labels, the mark icon replaces the prompt and the chips are added. With none, the
		// prompt is shown, and an image (type 2) also gets the add-label dialog at once.
		if(labelList!=null&&labelList.size()>0){
			showLabelMark();
			addLabels(labelSelectLayout,labelList);
		}else{
			showNoLabelPrompt();
			//如果没有标签，并且是图片，则显示提示
			if(type==2){
				showPreviewDialog();
			}
		}	
	}

	// 添加占位用的标签
	private void addPlaceholderLabel(){
		// An INVISIBLE view still takes its layout space, so this empty chip with id 0 keeps the
		// label area one chip tall when no labels are shown.
		TextView labelView=createLabelView("", 0L);
		labelView.setVisibility(View.INVISIBLE);
		labelSelectLayout.addView(labelView);		
	}
	//显示无标签的提示
	private void showNoLabelPrompt() {
		labelPromptText.setVisibility(View.VISIBLE);
		labelMarkImg.setVisibility(View.GONE);
		// Image replies get their own prompt text; every other type uses the string resource.
		if (type == 2) {
			labelPromptText.setText("为了你能找到该图片，请为其添加标签");
		} else {
			labelPromptText.setText(getStringRes(R.string.shortcut_reply_none_label_promp));
		}
	}
	
	//显示有标签标记，隐藏提示
	private void showLabelMark(){
		labelPromptText.setVisibility(View.GONE);
		labelMarkImg.setVisibility(View.VISIBLE);
	}
	
	//添加头布局
	@Override
	protected void setTitleBackListener(HeaderTitleLayout header) {
		super.setTitleBackListener(header);
		header.setTitle(getStringRes(R.string.preview_set_shortcut_reply_title)).setRightText("完成").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标签id集合
                String labelIds = "";
                //获取已经添加的标签id
                if (labelList != null && labelList.size() > 0) {
                    // Joins the ids with commas and strips the trailing one; e.g. ids 3 and 7
                    // build "3,7," and become "3,7". With no labels, labelIds stays "".
                    StringBuffer containsBuffer = new StringBuffer();
                    for (int i = 0; i < labelList.size(); i++) {
                        containsBuffer.append(labelList.get(i).getLabelId()).append(",");
                    }
                    labelIds = containsBuffer.toString().substring(0, containsBuffer.length() - 1);
                }
                // Only images are blocked without labels. As the dialog explains, replies are
                // found by their text, so a text reply still works with labelIds "".
                if (type == 2) {
                    //如果没有标签id,且类型是图片，提示
                    if (TextUtils.isEmpty(labelIds)) {
                        showPreviewDialog();
                    }else{
                    	submitShortcutReply(type, content, labelIds);
                    }
                } else {              
                    submitShortcutReply(type, content, labelIds);
                }
            }
        });
	}
	
	//提示图片需要添加标签
	public void showPreviewDialog() {
	        // Builds a one-button confirm dialog explaining that images need labels; its button
	        // only dismisses it. Called from readIntent and from the submit click.
	        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
	        builder.setMessage((CharSequence) "由于快捷回复只能通过文字查找，为了您能找到图片，请为其添加标签");
	        builder.setPositiveText("确定");
	        builder.setPositiveListener(new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.create();
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		   case R.id.preview_shortcut_content_img://查看大图
			   // This listener is registered only for type 2, so content here holds the image
			   // address, which is passed to the full-screen browser.
			   if(!TextUtils.isEmpty(content)){
				   ImageBrowseActivity.launchWithUrl(this, content);
			   }
	           break;
	           default:
	    }	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must assign the views and label params before readIntent fills them, so this
		// order cannot be swapped.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_shortcut_reply);
		initViews();
		initAdditional();
        readIntent();
	}

}
