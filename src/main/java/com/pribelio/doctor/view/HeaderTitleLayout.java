/*
 * Builds a title bar from the common_header_title layout, with left, title, right, prompt and
 * progress areas set through chainable setters. Text setters hide their view on null or empty
 * text. Icon setters hide theirs when the resource id is not positive. The left, right and title
 * click setters check visibility at the moment they are called. Content must therefore be set
 * before its listener, or the listener is dropped. The prompt text size follows a stored font-size
 * preference read through PrefsHelper.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;

public class HeaderTitleLayout extends RelativeLayout {
	private ImageView leftIcon;
	private View leftLayout;
	private TextView leftText;

	private View rightLayout;
	private TextView titleText;
	private TextView subtitleText;
	private ProgressBar titleProgress;
	private TextView rightText;
	private ImageView titleImage;
	private ImageView rightIcon;
	private View titleBarLayout;
	private View bottomLine;
	// 提示栏
	private View promptLayout;
	private TextView promptText;
	/**
	 * Kept for the PrefsHelper lookup in showPrompt.
	 */
	private Context context;

	public HeaderTitleLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public HeaderTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Only delegates to inflateViews, which fills every child field used by the setters.
	 */
	public void initViews() {
		inflateViews();
	}

	public void inflateViews() {
		inflate(this.getContext(), R.layout.common_header_title, this);
		titleBarLayout = findViewById(R.id.titlebar_layout);
		leftLayout = findViewById(R.id.titlebar_left_layout);
		rightLayout = findViewById(R.id.titlebar_right_layout);
		bottomLine = findViewById(R.id.header_bottom_line);
		titleText = (TextView) findViewById(R.id.titlebar_tv);
		subtitleText = (TextView) findViewById(R.id.titlebar_tv_sub);
		titleProgress = (ProgressBar) findViewById(R.id.titlebar_progress);
		leftIcon = (ImageView) findViewById(R.id.titlebar_iv_left);
		rightIcon = (ImageView) findViewById(R.id.titlebar_iv_right);
		leftText = (TextView) findViewById(R.id.titlebar_tv_left);
		rightText = (TextView) findViewById(R.id.titlebar_tv_right);
		titleImage = (ImageView) findViewById(R.id.titlebar_img);
		promptLayout = findViewById(R.id.header_prompt_layout);
		promptText = (TextView) findViewById(R.id.header_prompt_text);
	}

	/**
	 * 重置左边按钮
	 */
	public HeaderTitleLayout resetLeft() {
		// Hides the left icon first, so setLeftClickListener clears the listener unless the left
		// text is still visible. No method here enables the left layout again.
		setLeftIcon(0);
		setLeftClickListener(null);
		leftLayout.setEnabled(false);
		return this;
	}

	public HeaderTitleLayout setTitle(String title) {
		// Null and empty titles both hide the title view.
		titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		titleText.setText(title);
		return this;
	}

	/**
	 * 标题后的副标题，为空时隐藏
	 */
	public HeaderTitleLayout setSubtitle(String subtitle) {
		subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		subtitleText.setText(subtitle);
		return this;
	}

	public HeaderTitleLayout setTitleClickListener(View.OnClickListener listener) {
		// The listener is attached only if the title image is visible at call time, so
		// setTitleImage must come first. Otherwise the call does nothing and any earlier listener
		// remains.
		if (titleImage.getVisibility() == View.VISIBLE) {
			titleText.setOnClickListener(listener);
		}
		return this;
	}

	public HeaderTitleLayout setTitleImage(int resId) {
		// Ids of zero or below hide the image, and setImageResource(0) clears it.
		titleImage.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
		titleImage.setImageResource(resId);
		return this;
	}

	public HeaderTitleLayout setLeftIcon(int resId) {
		leftIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
		leftIcon.setImageResource(resId);
		return this;
	}

	public HeaderTitleLayout setLeftText(String text) {
		leftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		leftText.setText(text);
		return this;
	}

	public HeaderTitleLayout setRightIcon(int resId) {
		rightIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
		rightIcon.setImageResource(resId);
		return this;
	}

	public HeaderTitleLayout setRightText(String text) {
		rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		rightText.setText(text);
		return this;
	}

	public HeaderTitleLayout setBackListener(final View.OnClickListener onClickListener) {
		// The back icon is set first so that the visibility check in setLeftClickListener passes.
		setLeftIcon(R.mipmap.btn_back);
		setLeftClickListener(onClickListener);
		return this;
	}

	public HeaderTitleLayout setRightVisibility(int visibility) {
		rightLayout.setVisibility(visibility);
		return this;
	}

	public HeaderTitleLayout setRightClickListener(View.OnClickListener listener) {
		// When neither the right icon nor the right text is visible, any earlier listener is
		// removed.
		if (rightIcon.getVisibility() == View.VISIBLE || rightText.getVisibility() == View.VISIBLE) {
			rightLayout.setOnClickListener(listener);
		} else {
			rightLayout.setOnClickListener(null);
		}
		return this;
	}

	public HeaderTitleLayout setLeftClickListener(View.OnClickListener listener) {
		if (leftIcon.getVisibility() == View.VISIBLE || leftText.getVisibility() == View.VISIBLE) {
			leftLayout.setOnClickListener(listener);
		} else {
			leftLayout.setOnClickListener(null);
		}
		return this;
	}

	public HeaderTitleLayout setRightTextEnabled(boolean enabled) {
		// Sets the enabled state and colours the right text blue when enabled, deep grey when
		// disabled. setRightLayoutEnabled changes only the enabled state.
		rightLayout.setEnabled(enabled);
		if (enabled) {
			rightText.setTextColor(ContextCompat.getColor(getContext(), R.color.eh_blue));
		} else {
			rightText.setTextColor(ContextCompat.getColor(getContext(), R.color.eh_deep_grey));
		}
		return this;
	}

	public HeaderTitleLayout setRightLayoutEnabled(boolean enabled) {
		rightLayout.setEnabled(enabled);
		return this;
	}

	/*---------------标题栏提示栏------------------*/
	public void showPrompt() {
		// Checks for null in case the inflated layout lacks the prompt views.
		if (promptLayout != null) {
			// A stored value of 1 selects 15 sp text; any other value selects 13 sp.
			if (PrefsHelper.getInt(context, "key_im_font_size") == 1) {
				promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			} else {
				promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			promptLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hidePrompt() {
		if (promptLayout != null)
			promptLayout.setVisibility(View.GONE);
	}

	/**
	 * 标题栏中的加载进度
	 */
	public void showProgress() {
		// Shows the small progress spinner inside the title bar.
		titleProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		titleProgress.setVisibility(View.GONE);
	}

	/**
	 * Gives callers the title image view for changes the setters do not cover.
	 */
	public ImageView getIvTitle() {
		return titleImage;
	}
	
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setHeaderBottomLineVisible(int visible){
		bottomLine.setVisibility(visible);
	}

}
