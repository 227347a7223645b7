/*
 * Binds chat history records to list rows on a free-consultation chat screen. Each row gets a
 * layout chosen by message type and sender, then its time, avatar, send state and type-specific
 * content: text, images, voice, doctor article, a leave message with pictures, or a system notice
 * such as a reward or an evaluation. One shared VoiceClickListener, the playingPosition field and
 * each record's isPlaying flag together drive voice playback and its icon on the next redraw. Long
 * presses on the user's own messages open copy, shortcut-reply, resend or withdraw popups; a
 * withdraw goes through a confirm dialog, then a request whose success updates the database and
 * the in-memory record. setListView must be called before any long press, because popup placement
 * reads that list's visible range.
 */
package com.pribelio.doctor.adapter.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.VoicePlayer;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.protocol.SheetMsgStatusRequest;
import com.pribelio.doctor.protocol.bean.MyArticleBean;
import com.pribelio.doctor.ui.DoubleClickListener;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.HtmlLinkHelper;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ResendClickListener;
import com.pribelio.doctor.utils.ScreenUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatFreeAdapter extends MessageChatBaseAdapter<ChatHistoryDbBean> {
	
	/**
	 * Tag for the debug logs of the checked count and of the last played voice position.
	 */
	private final String logTag = "MessageChatAdapter";

	/**好友名称*/
	private String friendName2;
	/**用户名*/
	private String userName;
	/**问诊单状态*/
	private int recordState;
	/**问诊单标识*/
	private long sheetId;
    private String feedbackResource;
    private String feedbackResourceDraft;
	/**录音播放监听器*/
	private VoicePlayListener voicePlayListener;

	/**
	 * Holds the most recent withdraw confirm dialog so that its confirm handler can dismiss it;
	 * each showWithdrawConfirm call replaces it.
	 */
	private ConfirmDialog2 dialog;

	/**
	 * Passed into every long-click listener; the withdraw option is offered only when this is 0.
	 */
	private int flowType;

	/**
	 * When true, sent text and voice messages with isSendOk 1 show a selection checkbox.
	 */
	private boolean checkable;
	
	/**
	 * When true, every long-press popup is dismissed right after it is shown, so no menu stays on
	 * screen.
	 */
	private boolean popupDisabled;

	/**
	 * Read from the bundle and passed to updateWithdrawState when the last message of the sheet is
	 * withdrawn; getItemView uses a local of the same name for each record.
	 */
	private final int contentType;
	
	/**
	 * Read from the bundle key "msyType"; in this class it only appears in verbose logs.
	 */
	private final int msgType;

	/**
	 * Maps list position to checked flag. It is copied from the activity each time a checkable row
	 * binds and written back on each checkbox click, so its keys are row indexes, not message ids.
	 */
	private HashMap<Integer, Boolean> checkedStates;
	
	/**
	 * Running count of checked voice messages, copied from the activity at bind time and written
	 * back on each click; the checkbox handler caps it at 3.
	 */
	private int checkNum;
	/**聊天界面消息列表*/
	private ListView listView2;
	/**消息发送时间*/
	private final String msgTime;
	/**语音播放运行类*/
	private VoicePlayer audioPlayer;
	/**正在播放语音的位置*/
	private int playingPosition = -1;
	/**语音点击监听器*/
	private VoiceClickListener voiceClickListener = new VoiceClickListener();
	/** 聊天记录适配器里的选择位置*/
	private int selectPosition;
	/**聊天操作监听器*/
	private ChatActionListener chatActionListener;
	/**消息发送失败监听器*/
	private SendFailListener sendFailListener;
	/**图片点击监听器*/
	private ImageClickCallback imageClickCallback;
	/** 文本消息最大宽度*/
	private int textMaxWidth;
	/**接收文本消息*/
	private final int viewTypeReceivedText = 0;
	/**发送文本消息*/
	private final int viewTypeSentText = 1;
	/**接收图片消息*/
	private final int viewTypeReceivedImage = 2;
	/**发送图片消息*/
	private final int viewTypeSentImage = 3;
	/**接收语音消息*/
	private final int viewTypeReceivedVoice = 4;
	/**发送语音消息*/
	private final int viewTypeSentVoice = 5;
	/**
	 * The constructor casts the context to ChatFreeActivity, so the adapter can only be built from
	 * that activity; it is used for checked-state sync and friend info.
	 */
	private ChatFreeActivity activity;
	/**
	 * Position of the last row whose send-fail icon was tapped; a repeat tap on the same row is
	 * gated by ClickUtil.isFastClick(5000L), while a tap on a different row always goes through.
	 */
	int lastResendPosition = -1;
	/**
	 * Scratch list reused by canWithdrawAt, cleared before each fill; only its size is read.
	 */
	ArrayList<ChatHistoryDbBean> laterMessages;

	/**
	 * Reads identity, avatars, sheet id, states and the message time from the bundle, using its
	 * keys exactly as written. A missing key gives null for strings and 0 for numbers.
	 */
	public MessageChatFreeAdapter(Context context, List<ChatHistoryDbBean> list, VoicePlayer audioPlayer, Bundle bundle, boolean checkable, int flowType) {
		super(context, list);
		this.context = context;
		activity = (ChatFreeActivity) this.context;
		assets = context.getAssets();
		resources = context.getResources();
		this.audioPlayer = audioPlayer;
		userId = bundle.getString("userId");
		friendClientId = bundle.getLong("friendCliendId");
		userHeadImg = bundle.getString("userHeadImg");
		friendHeadImg = bundle.getString("friendHeadImg");
		friendName2 = bundle.getString("friendName");
		userName = bundle.getString("userName");
		recordState = bundle.getInt("recordState");
		sheetId = bundle.getLong("sheetId");
		feedbackResource = bundle.getString("feedbackResource");
        feedbackResourceDraft = bundle.getString("feedbackResourceDraft");
		this.flowType = flowType;
		this.checkable = checkable;
		msgTime = bundle.getString("msgTime");
		contentType = bundle.getInt("contentType");
		msgType = bundle.getInt("msyType");
		// Text bubbles may span 68% of the screen width, truncated to int; for example, a 1080 px
		// wide screen gives 1080 * 0.68 = 734.4, so 734 px.
		textMaxWidth = (int) (ScreenUtils.getScreenWidth(this.context) * 0.68);
		LogUtil.verbose("xu", "onLongClick----msgType:"+msgType+",,,,,,MessageChatFreeAdapter");
	}

	/**
	 * Picks the row layout from msgType, with fromSelf 1 meaning sent: 1 text, 2 image, 3 voice,
	 * 102 leave message, 101 doctor article, and 7 system, which splits further by contentType;
	 * every other type gets the plain system layout. Inflating with a null parent drops the root
	 * layout params of each XML file.
	 */
	private View createItemView(ChatHistoryDbBean chatHistoryDbBean) {
		int msgType = chatHistoryDbBean.getMsgType();
		int fromSelf = chatHistoryDbBean.getFromSelf();
		View view;
		if (msgType == 1) {// 文本
			if (fromSelf == 1) {// 发送消息
				view = inflater.inflate(R.layout.item_free_chat_sent_message, null);
			} else {
				view = inflater.inflate(R.layout.item_free_chat_received_message, null);
			}
		} else if (msgType == 2) {// 图片
			if (fromSelf == 1) {
				view = inflater.inflate(R.layout.item_free_chat_sent_image, null);
			} else {
				view = inflater.inflate(R.layout.item_free_chat_received_image, null);
			}
		} else if (msgType == 3) {// 语音 
			if (fromSelf == 1) {
				view = inflater.inflate(R.layout.item_free_chat_sent_voice, null);
			} else {
				view = inflater.inflate(R.layout.item_free_chat_received_voice, null);
			}
		} else if (msgType == 102) {// 留言
			view = inflater.inflate(R.layout.item_free_leave_message, null);
		} else if (msgType == 7) {// 系统消息
			int contentType = chatHistoryDbBean.getContentType();
			if (contentType == 2) {// 开始自由问诊
				view = inflater.inflate(R.layout.item_free_chat_received_message, null);
			} else if (contentType == 7) {// 结束自由问诊
                view = inflater.inflate(R.layout.item_msg_system_hide, null);
			} else if (contentType == 11) {//打赏
                view = inflater.inflate(R.layout.item_free_msg_reward, null);
            }else if(contentType == 12){//评价
                view = inflater.inflate(R.layout.item_free_msg_evaluate_new, null);
            } else {
				view = inflater.inflate(R.layout.item_free_msg_system, null);
			}
		} else if(msgType == 101) {// 医生文章
			view = inflater.inflate(R.layout.item_free_chat_doctor_article, null);
		} else { // 其他消息
            view = inflater.inflate(R.layout.item_free_msg_system, null);
		}
		return view;
	}

	/**
	 * 设置录音播放图标
	 */
	private void setVoiceIcon(ImageView imageView, boolean playing, int fromSelf) {
		if (playing) {
			if (fromSelf == 0) {
                imageView.setImageResource(R.drawable.voice_free_receive_speaker);
            } else {
                imageView.setImageResource(R.drawable.voice_free_send_speaker);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
		} else {
			if (fromSelf == 0) {
                imageView.setImageResource(R.drawable.voice_free_receive_left_anmi3);
            } else {
                imageView.setImageResource(R.drawable.voice_free_send_left_anmi3);
            }
		}
	}

	/**
	 * 拷贝长按的文本消息
	 */
	private void copyText(TextView textView, PopupWindow popup) {
		// Puts the TextView's current text on the clipboard as a plain-text clip labelled
		// "selectData".
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("selectData", textView.getText());
		cmb.setPrimaryClip(clip);
	}

	/**
	 * Long-press menu for image messages. Its first item, labelled as a shortcut reply, calls
	 * chatActionListener.onResend with the image path, but only for a message already sent
	 * (sendStatus 1). The second item, shown when isShowDocumentText is true, opens the withdraw
	 * confirm.
	 */
	private void showShortcutPopup(final String msgTime, final long msgId, final ImageView textView, final String imagePath, final int position, final int msgType, final int sendStatus, boolean isShowDocumentText) {
		int listPosition = listView2.getFirstVisiblePosition();
		// Rows in the upper half of the visible range get the popup below the anchor, and the rest
		// get it above. For example, with first 10 and last 19 visible, showNumber = 9 / 2 + 1 =
		// 5, so positions 10 to 14 drop down and 15 to 19 pop up.
		int showNumber = (listView2.getLastVisiblePosition() - listPosition) / 2 + 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.item_add_single_popupwindow, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_popupwindow);
		TextView addSingle = (TextView) view.findViewById(R.id.popup_single_text);
		addSingle.setText("设为快捷回复");
		TextView adviceTextView = (TextView) view.findViewById(R.id.popup_shortcut_advice_document);
		TextView lineTextView = (TextView) view.findViewById(R.id.tv_line);
		if (isShowDocumentText) {
			lineTextView.setVisibility(View.VISIBLE);
			adviceTextView.setVisibility(View.VISIBLE);
		} else {
			lineTextView.setVisibility(View.GONE);
			adviceTextView.setVisibility(View.GONE);
		}
		final PopupWindow mPopView = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
		mPopView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopView.setTouchable(true);
		mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup is not laid out yet, so it is measured unconstrained to get the height needed
		// for the upward offset below.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = view.getMeasuredHeight();
		// Only the downward case swaps in the pop_copy_up background; the upward case keeps the
		// layout's default background.
		if (position < listPosition + showNumber) {
			linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
			// 向下弹出
			mPopView.showAsDropDown(textView, 0, 0);
		} else {
			// 向上弹出  xoff表示向右偏移多少，yoff表示向下偏移多少
			mPopView.showAsDropDown(textView, 0, -textView.getHeight() - height);
		}
		// The popup is shown and then dismissed rather than skipped, so the layout and listener
		// setup above runs either way.
		if (popupDisabled) {
			mPopView.dismiss();
		}
		addSingle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.dismiss();
				// sendStatus 1 is the same value getItemView treats as sent successfully; failed
				// or pending images only get a toast asking for a resend first.
				if (sendStatus == 1) {
					if (chatActionListener != null) {
						chatActionListener.onResend(imagePath, msgType);
					}
				} else {
					ToastUtils.showShortToast(context, "消息发送失败，请点击感叹号重发，重发成功后再加入快捷回复");
				}
			}
		});
			adviceTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopView.dismiss();
					showWithdrawConfirm(msgTime, position, msgId);
				}
			});
	}

	/**
	 * 显示长按菜单（语音）
	 */
	private void showRevokePopup(final String msgTime, final long msgId, final RelativeLayout view, final int position, final int msgType, final String voicePath, final long voiceDuration, final int sendStatus) {
		int listPosition = listView2.getFirstVisiblePosition();
		int showNumber = (listView2.getLastVisiblePosition() - listPosition) / 2 + 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popup_view = inflater.inflate(R.layout.item_add_single_popupwindow, null);
		LinearLayout linearLayout = (LinearLayout) popup_view.findViewById(R.id.ll_popupwindow);
		TextView addSingle = (TextView) popup_view.findViewById(R.id.popup_single_text);
		TextView adviceTextView = (TextView) popup_view.findViewById(R.id.popup_shortcut_advice_document);
		adviceTextView.setVisibility(View.GONE);
		TextView lineTextView = (TextView) popup_view.findViewById(R.id.tv_line);
		lineTextView.setVisibility(View.GONE);
		addSingle.setText("撤回");
		final PopupWindow mPopView = new PopupWindow(popup_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
		mPopView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopView.setTouchable(true);
		mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = popup_view.getMeasuredHeight(); 
		// Same half-screen placement rule as the image menu, anchored on the voice bubble layout.
		if (position < listPosition + showNumber) {
			linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
			// 向下弹出
			mPopView.showAsDropDown(view, 0, 0);
		} else {
			// 向上弹出  xoff表示向右偏移多少，yoff表示向下偏移多少
			mPopView.showAsDropDown(view, 0, -view.getHeight() - height);
		}
		if (popupDisabled) {
            mPopView.dismiss();
        }
		addSingle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.dismiss();
				if (sendStatus == 1) {
					showWithdrawConfirm(msgTime, position, msgId);
				} else {
					ToastUtils.showShortToast(context, "消息发送失败，请点击感叹号重发，重发成功后再撤回");
				}
			}
		});
		
	}

	/**
	 * 显示长按菜单（文本）
	 */
	private void showCopyPopup(final String msgTime, final long msgId, final TextView textView, final int position, final int msgType, final String voicePath, final long voiceDuration, boolean isShowDocumentText) {
		int listPosition = listView2.getFirstVisiblePosition();
		int showNumber = (listView2.getLastVisiblePosition() - listPosition) / 2 + 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.item_copy_popupwindow, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_popupwindow);
		TextView copy = (TextView) view.findViewById(R.id.popup_shortcut_copy);
		TextView sReply = (TextView) view.findViewById(R.id.popup_shortcut_s_reply);
		TextView adviceTextView = (TextView) view.findViewById(R.id.popup_shortcut_advice_document);
		TextView lineTextView = (TextView) view.findViewById(R.id.tv_line);
		LinearLayout adviceLayout = (LinearLayout) view.findViewById(R.id.popup_shortcut_advice_document_layout);
		if (isShowDocumentText) {
			adviceTextView.setVisibility(View.VISIBLE);
			lineTextView.setVisibility(View.VISIBLE);
		} else {
			lineTextView.setVisibility(View.GONE);
			adviceTextView.setVisibility(View.GONE);
		}

		final PopupWindow mPopView = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
		mPopView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopView.setTouchable(true);
		mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = view.getMeasuredHeight();
		// Same half-screen placement rule as the other menus, anchored on the text bubble.
		if (position < listPosition + showNumber) {
			linearLayout.setBackgroundResource(R.drawable.pop_copy_up);
			// 向下弹出
			mPopView.showAsDropDown(textView, 0, 0);
		} else {
			// 向上弹出  xoff表示向右偏移多少，yoff表示向下偏移多少
			mPopView.showAsDropDown(textView, 0, -textView.getHeight() - height);
		}
		if (popupDisabled) {
			mPopView.dismiss();
		}
		copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View onClickView) {
				mPopView.dismiss();
				copyText(textView, mPopView);
			}
		});
		sReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View onClickView) {
				mPopView.dismiss();
				if (chatActionListener != null) {
					chatActionListener.onShortcutReply(textView.getText().toString());
				}
			}
		});
		adviceTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View onClickView) {
					mPopView.dismiss();
					showWithdrawConfirm(msgTime, position, msgId);
				}
	});
	}

	/**
	 * 生成带图文消息的View
	 */
	private void bindTextAndPics(String content, FlowLayout picsLayout, TextView textView) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (jsonObject != null) {
			jsonObject.optInt("type");
			String msgStr = jsonObject.optString("text");
			String picUrls = jsonObject.optString("pic");
			textView.setText(AppHelper.buildEmojiText(context, assets, msgStr));
			final ArrayList<String> allPics = new ArrayList<String>();
			List<String> picUrlList = new ArrayList<String>();
			// 设置图片
			int margin = DensityUtils.dpToPx(context, 5.0f);
			if (!TextUtils.isEmpty(picUrls)) {
				picsLayout.setVisibility(View.VISIBLE);
				try {
					int size = DensityUtils.dpToPx(context, 50.0f);
					FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(size, size);
					lp.rightMargin = margin;
					lp.topMargin = margin;
					// Each bad entry aborts the loop at that point; thumbnails already added stay,
					// and allPics is left empty because it is filled only after the loop.
					JSONArray jsonArray = new JSONArray(picUrls);
					int picLength = jsonArray.length();
					if (picLength == 0) {
						picsLayout.setVisibility(View.GONE);
					}
					for (int i = 0; i < picLength; i++) {
						final String picUrl = jsonArray.getString(i);
						picUrlList.add(picUrl);
						RoundedImageView imageView = new RoundedImageView(context);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setCornerRadius(margin);
						// The click handler captures allPics, which is still empty here; it is
						// filled after the loop, so by click time it holds every URL in order.
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openImageBrowser(allPics, picUrl);
							}
						});
						imageView.setLayoutParams(lp);
						picsLayout.addView(imageView);
						ImageLoader.displayImage(imageView, picUrl);
					}
					// Filling the shared list once keeps thumbnail clicks opening the browser at
					// the tapped index; for duplicate URLs, indexOf finds the first occurrence.
					allPics.addAll(picUrlList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				picsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the image browser at the chosen picture; when the URL is not in the list (index -1),
	 * nothing opens.
	 */
	private void openImageBrowser(ArrayList<String> pics, String chosenPic) {
		int index = pics.indexOf(chosenPic);
		if (index != -1) {
            ImageBrowseActivity.launch(context, pics, index);
        }
	}

	/**
	 * One instance is shared by every voice row and also acts as the player's completion callback.
	 * It keeps the ImageView of the row now playing and that row's fromSelf, reading each tapped
	 * record and its position from tags set in getItemView.
	 */
	private class VoiceClickListener implements MediaPlayer.OnCompletionListener, OnClickListener {

		private ImageView playingView;
		private int fromSelf;
		/**上次点击时间*/
		private long lastClickTime = 0L;
		@Override
		public void onClick(View voiceView) {
			long currentClickTime = System.currentTimeMillis();
			// Taps less than 800 ms after the previous accepted tap are dropped; a dropped tap
			// does not reset the timer.
			if (currentClickTime - lastClickTime < 800) {
				return;
			}
			lastClickTime = currentClickTime;
			final ImageView voiceImageView = (ImageView) voiceView.findViewById(R.id.msg_voice_iv);
			ChatHistoryDbBean voiceBean = (ChatHistoryDbBean)voiceView.getTag(R.id.CLICK_ITEM);
			fromSelf = voiceBean.getFromSelf();
			// Tapping a received, unread voice marks it read both in the database and in the
			// record, and hides its red dot at once; this happens only when the dot view was
			// tagged.
			if(fromSelf == 0) {
				int isRead = voiceBean.getIsRead();
				if (isRead == 0) {
					String msgTime = voiceBean.getMsgTime();
					ImageView unReadImageView = (ImageView) voiceView.getTag(R.id.UNREAD_VOICE_IMG);
					if (unReadImageView != null) {
						unReadImageView.setVisibility(View.GONE);
						RecordChatDao.markChatRead(context, userId, friendClientId, msgTime);
						voiceBean.setIsRead(1);
					}
				}
			}
			// Any current playback stops first, so at most one voice plays at a time.
			if (playingView != null) {
                audioPlayer.stopPlayback();
            }
			// Tapping the row that is already playing only stops it. Tapping another row starts
			// that one.
			if (playingView != voiceImageView) {
				String voicePath = voiceView.getTag().toString();
				String cachedPath = FileCacheManager.getExistingFilePath(voicePath, 3);
				// A cached copy wins. The local path is kept only when there is no cache and the
				// file exists; with neither, voicePath becomes null and nothing plays, but the row
				// is still toggled below.
				if (cachedPath != null || !new File(voicePath).exists()){
				    voicePath = cachedPath;
				}
				if (voicePath != null){
					// A non-zero return from startPlayback triggers a refresh; the refresh at the
					// end of this method runs in every case anyway.
					if (audioPlayer.startPlayback(voicePath, this) != 0) {
						notifyDataSetChanged();
					}
				}
				playingView = voiceImageView;
			} else {
				playingView = null;
			}
			// Flips the record's playing flag, which the redraw turns into the animated or idle
			// icon through setVoiceIcon.
			voiceBean.setIsPlaying(!voiceBean.isPlaying());
			int clickPosition = (Integer) voiceView.getTag(R.id.CLICK_POSITION);
			// When the tapped row differs from the last one, the old record's flag is cleared. For
			// example: tap row 3 (3 plays); tap row 5 (3 stops, 5 plays, record 3 cleared,
			// playingPosition 5); tap 5 again (5 stops, its flag false).
			if (clickPosition != playingPosition) {
				stopPlayingVoice();
				playingPosition = clickPosition;
			}
			notifyDataSetChanged();
			// Notifies the listener on every accepted tap, whether it started or stopped playback.
			if (voicePlayListener != null) {
                voicePlayListener.onVoicePlayed();
            }
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			setVoiceIcon(playingView, false, fromSelf);
			stopPlayingVoice();
			notifyDataSetChanged();
			playingView = null;
		}
	}

	/**
	 * Forwards the image message's content string to imageClickCallback; a tap does nothing if no
	 * callback is set.
	 */
	private class ImageClickListener implements OnClickListener {

		private String imageUrl;

		public ImageClickListener(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			if (imageClickCallback != null) {
                imageClickCallback.onImageClick(imageUrl);
            }
		}
	}

	/**
	 * Clears only the playing flag of the record at playingPosition and does not touch the player.
	 * The bounds check skips positions beyond the current count, for instance after the list
	 * shrank.
	 */
	private void stopPlayingVoice() {
		if (playingPosition != -1) {
			if (playingPosition < getCount()) {
				ChatHistoryDbBean voiceBean = getItem(playingPosition);
				voiceBean.setIsPlaying(false);
			}
		}
	}

	/**
	 * Shows a two-item dialog: the question with no action, then a confirm that dismisses the
	 * dialog and calls withdrawMessage with the same arguments.
	 */
	private void showWithdrawConfirm(final String msgTime, final int position, final long msgId) {
		dialog = new ConfirmDialog2(context);
		dialog.addItem("是否撤回该条消息?", null, false);
		dialog.addItem("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				withdrawMessage(msgTime, position, msgId);
			}
		}, true);
		dialog.show();
	}

	/**
	 * Returns the second-to-last record's text only when position is the last index, otherwise "".
	 * For example, with 5 records, position 4 returns record 3's text, while position 2 or a
	 * 1-record list returns "".
	 */
	private String getPreviousContent(int position) {
		LogUtil.verbose("xu", "position:"+position+"/////////"+datas.size()+",,list.size() - 1:"+datas.get(datas.size() - 1).getMsgStr());
		String str = "";
		if (!(datas.size() < 1)) {
			if (position == datas.size() - 1) {
				if (!(datas.size() < 2)) {
					str = datas.get(datas.size() - 2).getMsgStr();
				}
			}
		}
		return str;
	}

    /**
     * 判断该位置的消息是否为最后一条且由自己发送
     */
	private boolean canWithdrawAt(int position){
		boolean result = false;
		if(laterMessages == null){
			laterMessages = new ArrayList<>();
		}
		laterMessages.clear();
		for ( int i = 0; i < datas.size(); i++) {
				if(i > position){
					laterMessages.add(datas.get(i));
					LogUtil.verbose("xu", "长按的时候返回--mLastDatas---");
				}
		}
		if(laterMessages.size() == 0 && datas.get(position).getFromSelf() == 1){
			result = true;
		}
		return result;

	}
	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		final ChatHistoryDbBean chatHistoryDbBean = getDatas().get(position);
		LogUtil.verbose("xu", "iswithDraw-----"+chatHistoryDbBean.getIs_withdraw()+";;;内容:"+chatHistoryDbBean.getMsgStr()+";;;position"+position);

		// A new view is made only when none is passed in. For rows whose getItemViewType is -1,
		// ListView never hands back a recycled view, so those always get a layout matching their
		// own type.
		if (convertView == null) {
			convertView = createItemView(chatHistoryDbBean);
		}
		// 用户头像
		final ImageView userHeadImageView = ViewHolderUtils.getView(convertView, R.id.msg_head);
		// 消息发送失败
		final ImageView sendFailImageView = ViewHolderUtils.getView(convertView, R.id.msg_sendFail_tv);
		// 消息时间
		final TextView msgTimeTV = ViewHolderUtils.getView(convertView, R.id.msg_time_tv);
		// 消息文本内容
		final TextView msgTextTV = ViewHolderUtils.getTextView(convertView, R.id.msg_text_tv, textMaxWidth);
		// 消息图片
		final ImageView msgImgIV = ViewHolderUtils.getView(convertView, R.id.msg_img_iv);
		// 消息发送进度
		final ProgressBar msgProgressBar = ViewHolderUtils.getView(convertView, R.id.msg_progress);
		// 消息语音时长
		final TextView msgVoiceDurationTV = ViewHolderUtils.getView(convertView, R.id.msg_voiceDuration_tv);
		// 消息语音父布局
		final RelativeLayout msgVoiceRl = ViewHolderUtils.getView(convertView, R.id.msg_voice_rl);
		// 消息语音未读标识
		final ImageView msgVoiceUnreadFlagIV = ViewHolderUtils.getView(convertView, R.id.msg_voice_unread_flag);
		// 消息语音加载失败
		final ImageView msgVoiceIvFail = ViewHolderUtils.getView(convertView, R.id.msg_voice_iv_fail);
		// 消息语音播放
		final ImageView msgVoiceIV = ViewHolderUtils.getView(convertView, R.id.msg_voice_iv);
		// 消息语音重新接收
		final ImageView msgReceiveAgain = ViewHolderUtils.getView(convertView, R.id.msg_voice_receive_again);
		// 打赏图标
		final ImageView msgRewardImg = ViewHolderUtils.getView(convertView, R.id.img_reward);
        // 评价有帮助图标
        final ImageView msgEvaluateHelpImg = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_help_img);
		// 评价分文本信息
        final TextView msgEvaluateScoreT = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_score_text);
        // 评价有帮助文本信息
        final FlowLayout msgEvaluateHelpFL = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_flowlayout);
        // 问诊评论
        final LinearLayout consultEvaluateLayout = ViewHolderUtils.getView(convertView, R.id.msg_chat_layout);
        // 评价时间信息
        final TextView msgEvaluateTimeText = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_time_tv);
        // 满意图片
        final ImageView goodEvaluateImg = ViewHolderUtils.getView(convertView, R.id.iv_icon_good);
		/**问诊评价布局*/
		final LinearLayout consultEvaluateLayout2 = ViewHolderUtils.getView(convertView,R.id.consult_evaluate_layout);
		// 消息选择框
		final CheckBox checkBox = ViewHolderUtils.getView(convertView, R.id.msg_item_checkbox);
		/**图文消息标题*/
		final TextView msgDoctorArticleTitle = ViewHolderUtils.getView(convertView, R.id.msg_title_tv);
		/**图文消息文章布局*/
		final LinearLayout msgDoctorArticleLayout = ViewHolderUtils.getView(convertView, R.id.msg_doctor_article_layout);
		/**带图片文本消息布局*/
		final FlowLayout picsLayout = ViewHolderUtils.getView(convertView, R.id.msg_pics_layout);
		// 消息发送状态
		final int isSendOk = chatHistoryDbBean.getIsSendOk();
		// msgTime must be a numeric millisecond string; Long.valueOf throws for anything else. The
		// parsed value drives both the displayed time and the two-minute withdraw window.
		final long msgTimeStr = Long.valueOf(chatHistoryDbBean.getMsgTime());
		final String content = chatHistoryDbBean.getMsgStr();
		final int msgType = chatHistoryDbBean.getMsgType();
		final int fromSelf = chatHistoryDbBean.getFromSelf();
		final int contentType = chatHistoryDbBean.getContentType();
		final int recordType = chatHistoryDbBean.getRecordType();



		// The header is bound for text, image, voice, leave-message and article rows, plus system
		// rows with contentType 2 (start) or 11 (reward).
		if (msgType == 1 ||
				msgType == 2 ||
				msgType == 3 ||
				msgType == 102 ||
				msgType == 101 ||
				contentType == 2 || contentType == 11) {
			if (contentType != 7) {// 如果为结束自由问诊时，不显示 时间
				msgTimeTV.setText(Tools.formatTime(msgTimeStr, "MM月dd日 HH:mm"));
			}
			if (fromSelf == 1) {
				ImageLoader.displayImage(userHeadImageView, userHeadImg);// user header
				if (contentType != 7) {// 如果为结束自由问诊时，不显示 checkbox
					checkBox.setVisibility(View.GONE);
				}
				// isSendOk 1 hides both the spinner and the fail icon; 0 shows the spinner while
				// sending or resending; any other value shows the fail icon, which resends on tap.
				if (isSendOk == 1) {
					msgProgressBar.setVisibility(View.GONE);
					sendFailImageView.setVisibility(View.GONE);
				} else if (isSendOk == 0) {// 点击重发时，sendmsg==0
					msgProgressBar.setVisibility(View.VISIBLE);
					sendFailImageView.setVisibility(View.GONE);
				}else {
					msgProgressBar.setVisibility(View.GONE);
					sendFailImageView.setVisibility(View.VISIBLE);
					sendFailImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (sendFailListener != null) {
								// The first tap on a given row always resends; repeated taps on
								// that same row pass only when ClickUtil.isFastClick(5000L)
								// returns false.
								if(position == lastResendPosition) {
									if (!ClickUtil.isFastClick(5000L)) {
										sendFailListener.onResendMessage(position, msgType, recordType, content, msgTimeStr);
									}
								}else{
									sendFailListener.onResendMessage(position, msgType, recordType, content, msgTimeStr);
								}

								lastResendPosition = position;

							}
						}
					});
				}
				// Checkboxes appear only on sent text and voice rows that were sent successfully
				// and only while checkable is true; their state is rebuilt from the activity's map
				// on every bind, so recycled rows show their own state.
				if ((msgType == 1 || msgType == 3)) {
					if (checkable && isSendOk == 1) {
						checkedStates = activity.getCheckedMap();
						checkNum = activity.getCheckedCount();
						checkBox.setVisibility(View.VISIBLE);
						Boolean checked = checkedStates.get(position);
						checkBox.setChecked(checked != null && checked);
					} else {
						checkBox.setVisibility(View.GONE);
					}
					checkBox.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only voice rows change the count, so the limit of 3 applies to voice
							// messages. For example, with checkNum at 3, checking a fourth voice
							// makes it 4: a toast shows, the box is toggled back, the count
							// returns to 3, and the map is left unchanged.
							if (msgType == 3) {
								if (checkBox.isChecked()) {
									checkNum ++;
								} else {
									checkNum --;
								}
							}
							if (checkNum > 3) {
								ToastUtils.showShortToast(context, resources.getString(R.string.advice_document_max_voice_count));
								checkBox.toggle();
								checkNum--;
							} else {
								checkedStates.put(position, checkBox.isChecked());
							}
							LogUtil.debug(logTag, "adapter checkNum = " + checkNum);
							// Pushes the count and map back to the activity, because the next bind
							// of any row reads them from there again.
							activity.setCheckedCountTo(checkNum);
							activity.setCheckedMessages(checkedStates);
						}
					});
				}
			} else {//接收消息
				ImageLoader.displayImage(userHeadImageView, friendHeadImg);//friend header
			}
			// Tapping the avatar asks for friend info only on received messages; tapping your own
			// avatar does nothing.
			userHeadImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chatHistoryDbBean.getFromSelf() == 0) {
                        requestFriendInfo(activity, 0);
                    }
				}
			});
		}
		// Sizes are set on every bind because a recycled view keeps whatever size the previous row
		// gave it, including the system sizes set further down.
		if (msgTextTV != null) {
			if (fontSize == 1) {
				msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_s2));
			} else {
				msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_s3));
			}
		}
		if (msgTimeTV != null) {
			if (fontSize == 1) {
				msgTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
			} else {
				msgTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
			}
		}
		switch (msgType) {
		case 1:
				// 文本消息
				msgTextTV.setText(AppHelper.buildEmojiText(context, assets, content));
				// Text long press uses kind 1 and msgType 1; the listener gets the message time
				// again as milliseconds to check the withdraw window.
				msgTextTV.setOnLongClickListener(new MessageLongClickListener(chatHistoryDbBean.getMsgTime(),
                        chatHistoryDbBean.getMsgId(),
                        Long.valueOf(chatHistoryDbBean.getMsgTime()),
                        flowType, msgTextTV, position, 1,
                        1, fromSelf));
				//自由问诊点击事件
				msgTextTV.setOnClickListener(new DoubleClickListener(activity, msgTextTV.getText().toString()));
			break;
		case 2:
			// The image click forwards content, the image path or URL, to imageClickCallback; the
			// long press uses kind 3 and carries the send status.
			msgImgIV.setOnClickListener(new ImageClickListener(content));
			msgImgIV.setOnLongClickListener(new MessageLongClickListener(chatHistoryDbBean.getMsgTime(),
                    chatHistoryDbBean.getMsgId(), Long.valueOf(chatHistoryDbBean.getMsgTime()),
                    flowType, msgImgIV, content, position, 3,
            		2, isSendOk, fromSelf));
			if (fromSelf == 1) {
				// Sent and received images use different placeholder and failure drawables.
				ImageLoader.displayImage(msgImgIV, content, R.drawable.pic_send, R.drawable.pic_send_fail);
			} else {
				ImageLoader.displayImage(msgImgIV, content, R.drawable.pic_received, R.drawable.pic_received_fail);
			}
			break;
		case 3:
			int isRead = chatHistoryDbBean.getIsRead();
			//设置未读语音标识
			if (fromSelf == 1) {
				msgVoiceUnreadFlagIV.setVisibility(View.GONE);
			} else {
				if (isRead == 0) {
					msgVoiceUnreadFlagIV.setVisibility(View.VISIBLE);
				} else {
					msgVoiceUnreadFlagIV.setVisibility(View.GONE);
				}
			}
			
			// The shared VoiceClickListener reads these tags: the dot view, the record, the
			// position, and the default tag holding content as the voice path, read back through
			// getTag().toString().
			msgVoiceRl.setTag(R.id.UNREAD_VOICE_IMG, msgVoiceUnreadFlagIV);//未读语音标识
			msgVoiceRl.setTag(R.id.CLICK_ITEM, chatHistoryDbBean);//用来获取点击item的数据
			msgVoiceRl.setTag(R.id.CLICK_POSITION, Integer.valueOf(position));//用来获取点击item的位置
			msgVoiceRl.setOnClickListener(voiceClickListener);
			msgVoiceRl.setTag(content);
			msgVoiceDurationTV.setText(AppHelper.formatDuration(chatHistoryDbBean.getVoiceDuration()));
			// The icon follows the record's own flag, so a recycled row animates only if its
			// record is the one playing.
			if (!chatHistoryDbBean.isPlaying()) {
				ImageView voiceImageView = (ImageView) msgVoiceRl.findViewById(R.id.msg_voice_iv);
				setVoiceIcon(voiceImageView, false, fromSelf);
			} else {
				ImageView animationImage = (ImageView) msgVoiceRl.findViewById(R.id.msg_voice_iv);
				setVoiceIcon(animationImage, true, fromSelf);
			}
			// Voice long press uses kind 2 and msgType 3 and carries path, duration and send
			// status for the withdraw menu.
			msgVoiceRl.setOnLongClickListener(new MessageLongClickListener(chatHistoryDbBean.getMsgTime(),
                    chatHistoryDbBean.getMsgId(), Long.valueOf(chatHistoryDbBean.getMsgTime()),
                    flowType, msgVoiceRl, position, 2, 3, content, chatHistoryDbBean.getVoiceDuration(),
                    isSendOk, fromSelf));
			// A voice counts as available only when a cached path exists and that file is present
			// and non-empty.
			String voiceCachedPath = FileCacheManager.getExistingFilePath(content, 3);
			boolean voiceExist = false;
			if (!TextUtils.isEmpty(voiceCachedPath)) { // 若缓存路径为空，说明没下载好
				File file = new File(voiceCachedPath);
				if (file.exists() && file.length() > 0) {
					voiceExist = true;
				}
			}
			// A received voice that is not yet downloaded shows the fail and retry icons. Both the
			// retry icon and the whole bubble get a ResendClickListener that refreshes the list
			// when it reports back; this replaces voiceClickListener for this bind only, since the
			// next bind sets it again.
			if (chatHistoryDbBean.getFromSelf() == 0) {
				if (msgVoiceIvFail != null && msgReceiveAgain != null && msgVoiceIV != null) {
					if (voiceExist) {
						msgVoiceIvFail.setVisibility(View.GONE);
						msgReceiveAgain.setVisibility(View.GONE);
						msgVoiceIV.setVisibility(View.VISIBLE);
					} else {
						msgVoiceIvFail.setVisibility(View.VISIBLE);
						msgReceiveAgain.setVisibility(View.VISIBLE);
						msgVoiceIV.setVisibility(View.GONE);

							msgReceiveAgain.setOnClickListener(new ResendClickListener(
									content, 0, new ResendClickListener.ResendCallback() {
								@Override
								public void onResend(String studyId, String path, int msgType) {
									notifyDataSetChanged();
								}
							}));
							msgVoiceRl.setOnClickListener(new ResendClickListener(
									content, 0, new ResendClickListener.ResendCallback() {
								@Override
								public void onResend(String studyId, String path, int msgType) {
									notifyDataSetChanged();
								}
							}));

					}
				}
			} else {
				// A sent voice whose file is missing shows the fail icons and uses the same retry
				// handler on the send-fail icon and the bubble; this is done only when isSendOk is
				// 1.
				if (isSendOk == 1) {
					if (voiceExist) {
						msgVoiceIV.setVisibility(View.VISIBLE);
						msgVoiceIvFail.setVisibility(View.GONE);
						sendFailImageView.setVisibility(View.GONE);
					} else {
						msgVoiceIV.setVisibility(View.GONE);
						msgVoiceIvFail.setVisibility(View.VISIBLE);

						sendFailImageView.setVisibility(View.VISIBLE);
 						sendFailImageView.setOnClickListener(new ResendClickListener(
								content, 0, new ResendClickListener.ResendCallback() {
							@Override
							public void onResend(String studyId, String path, int msgType) {
								notifyDataSetChanged();
							}
						}));
						msgVoiceRl.setOnClickListener(new ResendClickListener(
								content, 0, new ResendClickListener.ResendCallback() {
							@Override
							public void onResend(String studyId, String path, int msgType) {
								notifyDataSetChanged();
							}
						}));

					}
				}
			}
			break;
		// System rows override the text size set above with the body sizes.
		case 7:
			if (msgTextTV != null) {
				if (fontSize == 1) {
					msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
				} else {
					msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
				}
			}
			// contentType 1 falls back to "无效咨询" when content is empty; 4 shows a fixed prompt; 7
			// leaves the text empty; 9 appends a clickable reason link; 11 and 12 use their own
			// binders; unknown values show the type-error string.
			switch (contentType) {
			case 1:
				if (!TextUtils.isEmpty(content)) {
					msgTextTV.setText(content);
				} else {
					msgTextTV.setText("无效咨询");
				}
				break;
			case 2:
				msgTextTV.setText(content);
				break;
			case 3:
			case 5:
			case 6:
			case 8:
			case 10:
			case 13:
			case 101:
				msgTextTV.setText(content);
				break;
			case 4:
				msgTextTV.setText("问题解决了?总结一下让妈妈更清晰吧!");
				break;
			case 7:
				// 当为结束自由问诊时，不显示内容
				break;
			case 9:
                // The content is followed by a Chinese comma and an anchor; the link-click
                // callback calls chatActionListener.onReasonClick when a listener is set.
                String postfix = "，" + "<a href=\"/\">查看原因</a>";
                StringBuffer sb = new StringBuffer(content);
                sb.append(postfix);
                HtmlLinkHelper.setHtmlWithLinks(context, msgTextTV, sb.toString(),
                        new HtmlLinkHelper.OnLinkClickListener() {
                            @Override
                            public void onLinkClick() {
                                if (chatActionListener != null) {
                                    chatActionListener.onReasonClick();
                                }
                            }
                        });
				break;
			case 11:
				// The reward text size is fixed to eh_body1 whatever fontSize is.
				msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
				// 打赏消息
                bindRewardView(content, msgRewardImg, msgTextTV);
				break;
			case 12:
				// 评价消息
				bindEvaluateView(chatHistoryDbBean,
						getPreviousContent(position),
						consultEvaluateLayout2,
						chatHistoryDbBean.getIs_visiable(),
						content,
						msgEvaluateScoreT, msgTextTV, consultEvaluateLayout, msgEvaluateHelpFL, msgEvaluateHelpImg, msgEvaluateTimeText, msgTimeStr, goodEvaluateImg);
				break;
			default:
				msgTextTV.setText(resources.getString(R.string.chat_msg_type_error));
				break;
			}
			break;
		// Article rows parse content as MyArticleBean JSON; if parsing gives null, the text and
		// click handler stay unset. A tap opens NormalWebActivity with the "url" extra, or shows a
		// toast when the URL is empty.
		case 101:
			if (fontSize == 1) {
				msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h2));
				msgDoctorArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h1));
			} else {
				msgTextTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_body1));
				msgDoctorArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.eh_h3));
			}
			final MyArticleBean bean1 = JsonUtils.fromJson(content, MyArticleBean.class);
			if (bean1 != null) {
				msgTextTV.setText(bean1.getArticleIntroduction());
				msgDoctorArticleTitle.setText(bean1.getArticleTtile());

				msgDoctorArticleLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = bean1.getArticleUrl();
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent(context, NormalWebActivity.class);
							intent.putExtra("url", url);
								context.startActivity(intent);
						} else {
							ToastUtils.showShortToast(context, "医生文章地址不存在");
						}
					}
				});
			}
			break;
		case 102:
			bindTextAndPics(content, picsLayout, msgTextTV);
			break;
		// Type 0 lands here, and getItemViewType and withdrawMessage set type 0 for withdrawn
		// records, so these rows show the withdrawn notice.
		default:
			//被撤回的
			if(chatHistoryDbBean.getIs_withdraw() == 1){
				msgTextTV.setText("您撤回了一条消息");
			}else {
				msgTextTV.setText(resources.getString(R.string.chat_msg_type_error));
			}
			break;
		}
		return convertView;
	}

	/**
	 * Clears the playing flag of the last played row and redraws, without calling the player; when
	 * nothing has played yet (playingPosition -1), it does nothing.
	 */
	public void resetVoicePlayback() {
		LogUtil.debug(logTag, "lastVoiceClickPosition = " + playingPosition);
		if (playingPosition != -1) {
			stopPlayingVoice();
			notifyDataSetChanged();
		}
	}

	@Override
	public void setListView(ListView listView) {
		this.listView2 = listView;
	}
	public void setImageClickCallback(ImageClickCallback callback) {
		this.imageClickCallback = callback;
	}

	public void setVoicePlayListener(VoicePlayListener listener) {
		voicePlayListener = listener;
	}

	/**
	 * Sets the chat action listener and the inherited evaluate listener together.
	 */
	public void setCallbacks(ChatActionListener chatActionListener, EvaluateListener listener) {
		this.chatActionListener = chatActionListener;
		this.listener = listener;
	}

	public void setSendFailListener(SendFailListener sendFailListener) {
		this.sendFailListener = sendFailListener;
	}
	public void setFeedbackResource(String resource) {
		this.feedbackResource = resource;
	}

	/**
	 * Receives the content string of a tapped image message.
	 */
	public interface ImageClickCallback {
		void onImageClick(String imagePath);
	}


	/**
	 * Called after every voice tap that passes the 800 ms debounce.
	 */
	public interface VoicePlayListener {
		void onVoicePlayed();
	}

	/**
	 * onReasonClick comes from the contentType 9 link, onShortcutReply from the text menu with the
	 * bubble text, and onResend from the image menu with the image path and message type.
	 */
	public interface ChatActionListener {
		void onReasonClick();
		void onShortcutReply(String content);
		void onResend(String content, int msgType);
	}

	/**
	 * Receives the failed row's position, type, record type, content and send time in
	 * milliseconds.
	 */
	public interface SendFailListener {
		void onResendMessage(int position, int msgType, int recordType, String content, long msgTime);
	}

	/**
	 * Submits a SheetMsgStatusRequest for this sheet and message. msgId is narrowed to int, so
	 * values beyond the int range wrap. On a failure response, only a log line is written and
	 * nothing local changes.
	 */
	public void withdrawMessage(final String msgTime, final int position, final long msgId) {
		final SheetMsgStatusRequest request = new SheetMsgStatusRequest(context);
		request.registerListener(178, new Request.SuccessResponseListner() {

			public void handleWithdrawResult(int reqId, Integer result) {
				// Only result 0 changes anything: the database row becomes the withdrawn notice,
				// and the in-memory record is marked withdrawn with type 0 so it redraws through
				// the default branch.
				if (result == 0) {
					RecordChatDao.updateWithdrawMsg(context, "您撤回了一条消息", 1, 0, msgId);//更新本地数据库

					LogUtil.verbose("xu", "撤回的msgtYPT:"+msgType+"--------------msgId:"+msgId+",,,positoon:"+position);
						RecordDbBean dbBean = RecordChatDao.getRecord(context, userId, sheetId);
						int state = dbBean.getMsgType();

					LogUtil.verbose("xu", "getWithDraw----------msgType:"+state+"----------msgContent:"+dbBean.getMsgContent());
						// The sheet summary is rewritten only when the stored record's msgType is
						// below 4 and the withdrawn row is the last record and self-sent.
						if ( state < 4 && canWithdrawAt(position)){
							LogUtil.verbose("xu", "更新了问题单");
							// MessageChatFreeAdapter.this.msgTime picks the bundle's time field
							// rather than the parameter of the same name; contentType here is also
							// the field.
							RecordChatDao.updateWithdrawState(1, context, sheetId, friendClientId, userId, "您撤回了一条消息", MessageChatFreeAdapter.this.msgTime, 0, 1, 1, contentType);
						}
		            // position was captured when the menu opened, so the list must still hold that
		            // record at the same index when the response arrives.
		            datas.get(position).setIs_withdraw(1);
		            datas.get(position).setMsgType(0);
		            notifyDataSetChanged();
		        }
			}

			@Override
			public void onSucess(int reqId, Object obj) {
				handleWithdrawResult(reqId, (Integer)obj);
			}
		}, new Request.FailResponseListner() {

			@Override
			public void onFailure(int reqId, int errCode, int extra, String desc) {
				LogUtil.verbose("xu", "撤回失败");
			}
		});
		request.setSheetId(sheetId);
		request.setMsgId((int) msgId);
		request.submit();
	}
	/**
	 * Checked by each popup right after showing; true closes menus immediately.
	 */
	public void setPopupDisabled(boolean popupDisabled) {
		this.popupDisabled = popupDisabled;
	}

	/**
	 * Built by getItemView per row, with one constructor each for text, image and voice; fields a
	 * constructor does not set keep their default null or 0. longPressKind selects the menu: 1
	 * text, 2 voice, 3 image.
	 */
	public class MessageLongClickListener implements OnLongClickListener {

		/** 长按类型：1文本、2语音、3图片*/
		private int longPressKind;

		private String msgTime;

		private long msgId;

		private long sentTimeMillis;

		private int position;

		private int msgType;

		private TextView textView;

		private String voicePath;

		private long voiceDuration;

		/**消息接收还是发送*/
		private int fromSelf;

		private int sendStatus;

		private RelativeLayout voiceLayout;

		private ImageView imageView;

		private String imagePath;

		/**
		 * Filled on each withdraw check; only whether it is empty, and whether any entry is a
		 * leave message, affect the answer.
		 */
		ArrayList<ChatHistoryDbBean> laterMessages;
		private int flowType;

		public MessageLongClickListener(String msgTime, long msgId, long sendTime, int flow, TextView textView, int position,
										int longPressKind, int msgType, int fromSelf) {
			this.position = position;
			this.longPressKind = longPressKind;
			this.msgType = msgType;
			this.textView = textView;
			this.fromSelf = fromSelf;
			this.sentTimeMillis = sendTime;
			this.flowType = flow;
			this.msgId = msgId;
			this.msgTime = msgTime;
		}

		public MessageLongClickListener(String msgTime, long msgId, long sendTime, int flow, ImageView imageView,  String imagePath, int position,
										int longPressKind, int msgType, int sendStatus, int fromSelf) {
			this.msgTime = msgTime;
			this.position = position;
			this.longPressKind = longPressKind;
			this.msgType = msgType;
			this.sendStatus = sendStatus;
			this.imageView = imageView;
			this.fromSelf = fromSelf;
			this.imagePath = imagePath;
			this.sentTimeMillis = sendTime;
			this.flowType = flow;
			this.msgId = msgId;
		}

		public MessageLongClickListener(String msgTime, long msgId, long sendTime, int flow, RelativeLayout voiceLayout, int position,
										int longPressKind, int msgType, String voicePath, long voiceDuration, int sendStatus,
										int fromSelf) {
			this.msgTime = msgTime;
			this.position = position;
			this.longPressKind = longPressKind;
			this.msgType = msgType;
			this.voicePath = voicePath;
			this.voiceDuration = voiceDuration;
			this.sendStatus = sendStatus;
			this.voiceLayout = voiceLayout;
			this.fromSelf = fromSelf;
			this.sentTimeMillis = sendTime;
			this.flowType = flow;
			this.msgId = msgId;
		}
		/**
		 * True when no record follows position. Otherwise it is false when any later record with a
		 * larger msgId is a leave message (type 102), and true if none is. For example, a later
		 * text reply still allows a withdraw, but a later leave message blocks it.
		 */
		private boolean isWithdrawAllowed(){
			boolean result = false;
			if(laterMessages == null){
				laterMessages = new ArrayList<>();
			}
					for (int i = 0; i < datas.size(); i++) {
						if(i > position){
							laterMessages.add(datas.get(i));
						}
					}
			if(laterMessages.size() == 0){
				result = true;
			}else {
				for (int i = 0; i < laterMessages.size(); i++) {
					if((laterMessages.get(i).getMsgId() > datas.get(position).getMsgId())){
						// 之后有留言消息时不允许撤回
						if ((laterMessages.get(i).getMsgType() == 102)){
							return result;
						}
					}
				}
				result = true;
			}
			return result;
		}

		@Override
		public boolean onLongClick(View v) {
			boolean result = true;
			long currentTime = System.currentTimeMillis();
			long sentTime = sentTimeMillis;
			switch (longPressKind) {
			case 1:
				if (fromSelf == 1 && (currentTime - sentTime) / 1000 /60 < 2 && flowType == 0 && isWithdrawAllowed()) {//文本
				showCopyPopup(msgTime,msgId, textView, position, msgType, voicePath, voiceDuration, true);
				} else if (fromSelf == 1) {
					showCopyPopup(msgTime,msgId, textView, position, msgType, voicePath, voiceDuration, false);
				}
				break;
			case 2:
				//语音
				if (fromSelf == 1 && (currentTime - sentTime) / 1000 /60 < 2 && flowType == 0 && isWithdrawAllowed()) {
					showRevokePopup(msgTime,msgId, voiceLayout, position, msgType, voicePath, voiceDuration, sendStatus);
				}

				break;
			case 3:
				//图片
				if (fromSelf == 1 && (currentTime - sentTime) / 1000 /60 < 2 && flowType == 0 && isWithdrawAllowed()) {
					showShortcutPopup(msgTime,msgId, imageView, imagePath, position, msgType, sendStatus, true);
				} else if (fromSelf == 1) {
					showShortcutPopup(msgTime,msgId, imageView, imagePath, position, msgType, sendStatus, false);
				}
				break;
			default:
				break;
			}
			return result;
		}
	}

	/**
	 * Stores the selected position; nothing else in this class reads it.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	@Override
	public int getItemViewType(int position) {
		ChatHistoryDbBean chatHistoryDbBean = datas.get(position);
		if(chatHistoryDbBean.getIs_withdraw() == 1){
			chatHistoryDbBean.setMsgType(0);
		}
		int msgType = chatHistoryDbBean.getMsgType();
		int fromSelf = chatHistoryDbBean.getFromSelf();
		if (msgType == 1) {
			if (fromSelf == 1) {
                return viewTypeSentText;
            }
			return viewTypeReceivedText;
		} else if (msgType == 2) {
			if (fromSelf == 1) {
                return viewTypeSentImage;
            }
			return viewTypeReceivedImage;
		} else if (msgType == 3) {
			if (fromSelf == 1) {
                return viewTypeSentVoice;
            }
			return viewTypeReceivedVoice;
		}
		// 其他消息类型返回非法值
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 9;
	}
}
