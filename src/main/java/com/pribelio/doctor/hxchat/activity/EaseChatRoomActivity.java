/*
 * Hosts a live course as two chat panes: the left EaseChatFragment is bound to the course's admin
 * room and the right one to its user room. The course comes from saved state or the start intent,
 * and initViews and setupChatFragments run only when it is non-null. The discuss button stores the
 * right pane's messages in the static discussMessages and opens DiscussActivity, which reads that
 * list. Wall entities and image messages are forwarded into the left pane through
 * forwardToLeftChat and appendMessage. onDestroy clears the shared list and ends typing for the
 * admin room.
 */
package com.pribelio.doctor.hxchat.activity;

import com.pribelio.common.util.DensityUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.LiveRoomBean;
import com.pribelio.doctor.hxchat.entity.WallEntity;
import com.pribelio.doctor.hxchat.fragment.EaseChatFragment;
import com.pribelio.doctor.hxchat.messaging.ChatMessageSender;
import com.pribelio.doctor.hxchat.receiver.SendMessageReceiver;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseChatRoomActivity extends BaseActivity {

	private static final String TAG = EaseChatRoomActivity.class.getSimpleName();
	private EaseChatFragment leftChatFragment;
	private EaseChatFragment rightChatFragment;

	private FrameLayout rightContainer;
	private Button discussButton;

	private LinearLayout rightLayout;
	private Button visibleButton;

	private SendMessageReceiver sendReceiver;
	/**
	 * Shared with DiscussActivity.refreshMessages; it is set when the discuss button is tapped and
	 * nulled in onDestroy.
	 */
	public static List<EMMessage> discussMessages;//讨论区的数据

	private LiveRoomBean.ResultBean.CourseListBean course;
	private String adminRoomId;

	/**
	 * findFragmentById returns fragments restored after recreation, so a new fragment is added
	 * only when its container is empty. Only the left pane gets isLeft set to true.
	 */
	private void setupChatFragments() {
		adminRoomId = course.getAdmin_room_id();
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", 3);
		bundle.putString("userId", adminRoomId);
		bundle.putBoolean("isLeft", true);
		bundle.putInt("courseState", 0);
		leftChatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (leftChatFragment == null) {
			leftChatFragment = EaseChatFragment.newInstance(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.container, leftChatFragment).commit();
		}

		Bundle bundleR = new Bundle();
		bundleR.putInt("chatType", 3);
		bundleR.putString("userId", course.getUser_room_id());
		bundleR.putInt("courseState", 0);
		rightChatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container_right);
		if (rightChatFragment == null) {
			rightChatFragment = EaseChatFragment.newInstance(bundleR);
			getSupportFragmentManager().beginTransaction().add(R.id.container_right, rightChatFragment).commit();
		}

		sendReceiver = new SendMessageReceiver(this);

	}

	private void initViews(){
		rightContainer = (FrameLayout) findViewById(R.id.container_right);
		TextView textView = findView(R.id.titlebar_tv);
		textView.setText(course.getCourse_title());

		discussButton = findView(R.id.btn_discuss);
		rightLayout = (LinearLayout) findViewById(R.id.layout_right);
		visibleButton = (Button) findViewById(R.id.btn_visible);

		discussButton.setOnClickListener(this);
		visibleButton.setOnClickListener(this);

	}

	/**
	 * Needs setupChatFragments to have run; with a null course the left fragment is never created.
	 */
	public void forwardToLeftChat(WallEntity wallEntity){
		leftChatFragment.sendWallMessage(wallEntity);
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
		super.setTitleBackListener(headerLayout);
		if(course != null) {
			headerLayout.setTitle(course.getCourse_title());
		}
	}

	public void appendMessage(String message){
		leftChatFragment.sendImageMessage(message);
	}

	/**
	 * Maps a type code to the bottom margin of the right panel: -1 or 3 gives 60dp, 2 gives 150dp,
	 * 1 gives 120dp and 0 gives 280dp. Any other code returns early and leaves the layout
	 * untouched.
	 */
	public void setBottomMargin(int type){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		switch (type){
			case -1:
			case 3:
				layoutParams.bottomMargin = DensityUtils.dpToPx(this, 60);
				break;
			case 2:
				layoutParams.bottomMargin = DensityUtils.dpToPx(this, 150);
				break;
			case 1:
				layoutParams.bottomMargin = DensityUtils.dpToPx(this, 120);
				break;
			case 0:
				layoutParams.bottomMargin = DensityUtils.dpToPx(this, 280);
				break;
			default:
				return;
		}

		rightLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Back handling is left entirely to the left fragment, and super is not called here.
	 */
	@Override
	public void onBackPressed() {
		leftChatFragment.handleBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.btn_visible:
				// Toggles the right pane and labels the button with the opposite action: 显示 when
				// hidden, 隐藏 when shown.
				if(rightContainer.getVisibility() == View.VISIBLE){
					rightContainer.setVisibility(View.GONE);
					visibleButton.setText("显示");
				}else{
					rightContainer.setVisibility(View.VISIBLE);
					visibleButton.setText("隐藏");
				}
				break;
			case R.id.btn_discuss:
				// The list is set before DiscussActivity starts, because its onCreate reads it.
				discussMessages = rightChatFragment.getMessages();
				DiscussActivity.start(this, course.getUser_room_id(), course.getAdmin_room_id());
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_hx_chat_room);
		LogUtil.verbose("bob", "onCreate...");
		if (icicle != null) {
			course = (LiveRoomBean.ResultBean.CourseListBean) icicle.getParcelable("key_course");
			LogUtil.verbose("bob", "mCourseBean:;;;;;;;;;;;;;;;;;;"+ course);
		}else{
			course = (LiveRoomBean.ResultBean.CourseListBean) getIntent().getParcelableExtra("key_course");
			LogUtil.verbose("bob", "mCourseBean:" + course);
		}
		if(course != null) {
			initViews();
			setupChatFragments();
		}
	}

	/**
	 * New intents are ignored, so the course already shown stays.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The three steps run in order inside one try block, so an exception in an earlier step
		// stops the later ones.
		try{
			unregisterReceiver(sendReceiver);
			discussMessages = null;
			ChatMessageSender.getInstance().sendTypingEnd(adminRoomId);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the course lets onCreate rebuild the views and fragments after recreation.
		outState.putParcelable("key_course", course);
	}
}
