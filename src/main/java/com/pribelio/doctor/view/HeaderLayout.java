/*
 * Builds a reusable title bar: initView inflates common_header into this LinearLayout, and
 * bindViews caches its title views and its left and right containers. applyStyle then empties both
 * containers and inflates the button, image, progress or middle views a chosen HeaderStyle needs,
 * keeping references in fields. The setTitleAnd... and setter methods fill in text, images and
 * listeners, but several only touch a child view when the applied style created it, so applyStyle
 * should run first. Clicks go to small static wrapper classes that read the current listener field
 * at click time and do nothing while it is null.
 */
package com.pribelio.doctor.view;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;

/**
 * 公用标题栏,主要用来实现各种风格的标题栏
 */
public class HeaderLayout extends LinearLayout {

    /**
     * Each constant picks one case in applyStyle; DEFAULT_TITLE only clears both containers and
     * adds nothing.
     */
    public enum HeaderStyle {
        DEFAULT_TITLE, // 默认title
        TITLE_LIFT_IMAGEBUTTON, // 左边为ImageButton
        TITLE_RIGHT_IMAGEBUTTON, // 右边为按钮
        TITLE_DOUBLE_IMAGEBUTTON, // 左边为ImageButton,右边为按钮
        TITLE_DOUBLE_IMAGEBUTTON_AND_LEFTITLE, // 左边为ImageButton并带文字,右边为按钮
        TITLE_LIFT_PROGRESSBAR, // 左边为ProgressBar,右边为按钮
        TITLE_DOUBLE_IMAGE_VIEW, // 左边为ImageButton,右边为ImageView
        TITLE_MID_CLICK //中间布局可点击
    }

    /**
     * Root of the inflated common_header; findViewById2 searches only inside it.
     */
    private View headerView;
    private Button rightButton;
    private ImageButton leftImageButton;
    private ImageView rightImageView;
    private ImageView midImageView;
    /**
	 *  默认标题
	 */
    private TextView defaultTitleView;
    
    /**
     * 提示信息，属于辅助的标题
     */
    private TextView otherTitleView;
    
    /**
     * Assigned only by the left-title and left-progress-bar styles; setmLeftTitle needs one of
     * them applied first.
     */
    private TextView leftTitleView;
  
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private LinearLayout midContainer;
    private LayoutInflater inflater;
    /**
     * Background given to the left and right containers when they are made clickable; 0 is used to
     * clear it.
     */
    private int backgroundRes = R.drawable.title_click_drawble;
    Context context;
    
    /**
     * 右边按钮点击监听
     */
    OnRightClickListener rightClickListener;
    
    /**
     * 左边按钮点击监听
     */
    OnLeftClickListener leftClickListener;
    
    /**
     * 标题点击监听
     */
    OnTitleClickListener titleClickListener;
    
    /**
     * 中间布局点击监听
     */
    OnMidClickListener midClickListener;
    
    /**
     * Hidden when bound; only showPrompt and hidePrompt change it afterwards.
     */
    private RelativeLayout promptLayout;

    public HeaderLayout(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * Both constructors build the header at once, so it exists whether the view is created in code
     * or from XML.
     */
    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * <p>
     * 初始化标题栏
     * </p>
     */
    public void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // then attaches it with default LinearLayout parameters.
        headerView = inflater.inflate(R.layout.common_header, null);
        addView(headerView);
        bindViews();
    }

    /**
     * <p>
     * 绑定标题栏中的控件
     * </p>
     */
    public void bindViews() {
        // The middle container is not bound here; addMidView looks it up when the middle style is
        // applied.
        leftContainer = (LinearLayout) findViewById2(R.id.header_layout_leftview_container);
        rightContainer = (LinearLayout) findViewById2(R.id.header_layout_rightview_container);
        defaultTitleView = (TextView) findViewById2(R.id.header_htv_subtitle);
        otherTitleView = (TextView) findViewById2(R.id.header_htv_subtitle_other);
        promptLayout = (RelativeLayout) findViewById2(R.id.header_prompt_layout);
        promptLayout.setVisibility(View.GONE);
    }
    
    public View findViewById2(int id) {
        return headerView.findViewById(id);
    }

    /**
     * <p>设置标题栏的样式</p>
     */
    public void applyStyle(HeaderStyle HeaderStyle) {
        // Reset first, so styles that add nothing on the right leave its container not clickable;
        // the right-side adders decide again.
        rightContainer.setClickable(false);
        switch (HeaderStyle) {
        case DEFAULT_TITLE:
            // Every case clears both containers first, so applying a new style replaces the old
            // views instead of adding to them.
            clearViews();
            break;
        case TITLE_LIFT_IMAGEBUTTON:
            clearViews();
            addLeftImageButton();
            break;
        case TITLE_RIGHT_IMAGEBUTTON:
            clearViews();
            addRightButton();
            break;
        case TITLE_DOUBLE_IMAGEBUTTON:
            clearViews();
            addLeftImageButton();
            addRightButton();
            break;
        case TITLE_DOUBLE_IMAGEBUTTON_AND_LEFTITLE:
            clearViews();
            addLeftTitleButton();
            addRightButton();
            break;
        case TITLE_LIFT_PROGRESSBAR:
            clearViews();
            addLeftProgressBar();
            addRightButton();
            break;
        case TITLE_DOUBLE_IMAGE_VIEW:
        	clearViews();
            addLeftImageButton();
            addRightImageView();
            break;
        case TITLE_MID_CLICK:
        	clearViews();
        	addLeftImageButton();
            addMidView();
			break;           
        default:
            break;
        }
    }

    /**
     * 清空左右两侧布局
     */
    private void clearViews() {
        // Only the children go; listeners, clickability and backgrounds set on the containers
        // remain until the next adder changes them.
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
    }

    private void addLeftImageButton() {
        View imageView = inflater.inflate(R.layout.common_header_button, null);
        leftContainer.addView(imageView);
        leftImageButton = (ImageButton) imageView
                .findViewById(R.id.header_ib_imagebutton);
        leftContainer.setClickable(true);
        leftContainer.setBackgroundResource(backgroundRes);
        // The listener sits on the container, not the ImageButton, so the whole left area takes
        // the tap.
        leftContainer.setOnClickListener(new LeftButtonClickListener(this));
    }

    private void addLeftTitleButton() {
        View imageView = inflater.inflate(
                R.layout.common_header_leftbutton_lefttitle,
                null);
        leftContainer.addView(imageView);
        leftImageButton = (ImageButton) imageView
                .findViewById(R.id.header_ib_imagebutton);
        leftTitleView = (TextView) imageView
                .findViewById(R.id.header_ib_lefttitle);
        leftContainer.setClickable(true);
        leftContainer.setBackgroundResource(backgroundRes);
        leftContainer.setOnClickListener(new LeftTitleClickListener(this));
    }

    private void addLeftProgressBar() {
        View imageView = inflater.inflate(
                R.layout.common_header_left_progressbar, null);
        leftContainer.addView(imageView);
        progressBar = (RoundProgressBar) imageView
                .findViewById(R.id.header_ib_progressbar);
        leftTitleView = (TextView) imageView
                .findViewById(R.id.header_ib_lefttitle);
        LinearLayout barLayout = (LinearLayout)imageView.findViewById(R.id.header_ib_progressbar_layout);
        // Here the click goes on the inner bar layout, and the left container's clickability and
        // background are not touched.
        barLayout.setOnClickListener(new ProgressClickListener(this));
    }

    private void addRightButton() {
        View view = inflater.inflate(R.layout.common_header_rightbutton, null);
        rightContainer.addView(view);
        rightButton = (Button) view.findViewById(R.id.header_ib_imagebutton);
        
        // The background depends on whether a right listener is already stored: set before
        // applyStyle gives the click background, set after gives background 0.
        if (rightClickListener != null) {
            rightContainer.setClickable(true);
            rightContainer.setBackgroundResource(backgroundRes);
        }else{
            rightContainer.setClickable(false);
            rightContainer.setBackgroundResource(0);
        }
        // setOnClickListener also makes a non-clickable view clickable, so the container reacts to
        // taps either way; the wrapper forwards only once a listener is stored.
        rightContainer.setOnClickListener(new RightButtonClickListener(this));
    }
    
    private void addRightImageView(){
    	View imageView = inflater.inflate(R.layout.title_right_image_view, null);
        rightContainer.addView(imageView);
        rightImageView = (ImageView) imageView
                .findViewById(R.id.header_ib_img);
        if (rightClickListener != null) {
            rightContainer.setClickable(true);
            rightContainer.setBackgroundResource(backgroundRes);
        }else{
            rightContainer.setClickable(false);
            rightContainer.setBackgroundResource(0);
        }
        // As in addRightButton, attaching the wrapper makes the container clickable regardless of
        // the flag set just above.
        rightContainer.setOnClickListener(new RightImageClickListener(this));
    }

    /**
     * Set only by addLeftProgressBar; getRoundProgressBar returns null for every other style.
     */
    private RoundProgressBar progressBar;

    /**
     * A null title hides the view, but a non-null one only sets text and does not make a hidden
     * view visible again.
     */
    public void setmLeftTitle(CharSequence leftTitle) {
        if (leftTitle != null) {
            leftTitleView.setText(leftTitle);
        }else{
            leftTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as setmLeftTitle: once hidden by null, a later title stays invisible.
     */
    public void setDefaultTitle(CharSequence defaultTitle) {
        if (defaultTitle != null) {
            defaultTitleView.setText(defaultTitle);
        }else{
            defaultTitleView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the two setters above, this one shows the view again whenever text is given.
     */
    public void setOtherTitle(CharSequence defaultTitle) {
        if (defaultTitle != null) {
            otherTitleView.setText(defaultTitle);
            otherTitleView.setVisibility(View.VISIBLE);
        }else{
            otherTitleView.setVisibility(View.GONE);
        }
    }
    
    public void setDefaultTileOnClick(){
        defaultTitleView.setOnClickListener(new DefaultTitleClickListener(this));
    }

    public void setRightBtnTextOfTopBar(String rightBtnText) {
    	// The container is shown even when no right button exists; the text is applied only if a
    	// right-button style created one.
    	rightContainer.setVisibility(View.VISIBLE);
    	if (rightButton != null) {
    		rightButton.setText(rightBtnText);
    	}
    }
    
    public void setRightBtnEnabled(boolean enable) {
    	if (rightContainer != null) {
    		// Disabling the container stops its clicks; the text colour also switches, which needs
    		// rightButton from a right-button style.
    		rightContainer.setEnabled(enable);
    	if(enable)
    		rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.eh_blue));
    	else 
    		rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.eh_deep_grey));
    	}
    }
   
    /**
     * 用于设置标题、右按钮带背景
     * @param background_res 背景图片资源
     */
    public void setTitleAndRightButton(CharSequence title, int background_res, String text, 
    		OnRightClickListener rightbtListener) {
        setDefaultTitle(title);
        rightContainer.setVisibility(View.VISIBLE);
        // Nothing but the title and visibility change unless a right button exists and
        // background_res is above 0; with 0 the listener is not stored either.
        if (rightButton != null && background_res > 0) {
        	rightButton.setHeight(DensityUtils.dpToPx(40));
        	rightButton.setBackgroundResource(background_res); 
        	rightButton.setText(text);
        	rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.eh_blue));
        	// getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        	// being scaled a second time.
        	rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.eh_h2));
        	setOnRightImageButtonClickListener(rightbtListener);
        }
    }

    /**
     * 用于设置标题、右边为图片按钮
     * @param background_res 背景图片资源
     */
    public void setTitleAndRightImageButton(CharSequence title, int background_res,
            OnRightClickListener rbtOnClickListener) {
        setDefaultTitle(title);
        rightContainer.setVisibility(View.VISIBLE);
        if (rightButton != null && background_res > 0) {
        	// Transparent text leaves only the background image visible on the button.
        	rightButton.setTextColor(getResources().getColor(R.color.transparent));
    		rightButton.setBackgroundResource(background_res); 
    		setOnRightImageButtonClickListener(rbtOnClickListener);
        }
        setDefaultTileOnClick();
    }
    
    
    
    /**
     * 用于设置标题、右按钮带左侧图标和文字
     * @param background_res 图标资源
     */
    public void setTitleAndRightImageButton(CharSequence title, int background_res,String text,
            OnRightClickListener rbtOnClickListener) {
        setDefaultTitle(title);
        rightContainer.setVisibility(View.VISIBLE);
        if (rightButton != null && background_res > 0) {
        	rightButton.setTextColor(getResources().getColor(R.color.eh_blue));
        	rightButton.setText(text);
        	Drawable drawable= ContextCompat.getDrawable(context, background_res);
        	// setCompoundDrawables draws nothing without bounds, so they are set from the
        	// drawable's minimum size before it goes left of the text with 5dp padding.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());   
        	rightButton.setCompoundDrawablePadding(DensityUtils.dpToPx(5));
        	rightButton.setCompoundDrawables(drawable, null , null, null);
    		setOnRightImageButtonClickListener(rbtOnClickListener);
        }
        setDefaultTileOnClick();
    }
    
    
    
    /**
     * 用于设置标题、右边的View代替button
     * @param background_res 背景图片资源
     */
    public void setTitleAndRightImageView(String title, int background_res,
            OnRightClickListener rbtOnClickListener) {
        setDefaultTitle(title);
        rightContainer.setVisibility(View.VISIBLE);
        // Only the TITLE_DOUBLE_IMAGE_VIEW style creates rightImageView; with any other style this
        // sets the title and shows the container only.
        if (rightImageView != null && background_res > 0) {
        	rightImageView.setImageResource(background_res); 
    		setOnRightImageButtonClickListener(rbtOnClickListener);
        }
    }
    
    
    /**
     * <p>
     * 设置默认标题和ImageButton
     * </p>
     * @param background_res 背景图片资源
     */
    public void setTitleAndLeftImageButton(CharSequence title, int background_res,
            OnLeftClickListener leftClickListener) {
        setDefaultTitle(title);
        if (leftImageButton != null && background_res > 0) {
            leftImageButton.setImageResource(background_res);
            setOnLeftImageButtonClickListener(leftClickListener);
        }
        // INVISIBLE hides the right side but keeps its space in the layout, unlike GONE.
        rightContainer.setVisibility(View.INVISIBLE);
        setDefaultTileOnClick();
        
    }
    
    
    /**
     * <p>
     * 设置默认标题和ImageButton
     * </p>
     * 
     * @param background_res 背景图片资源
     */
    public void setTitleAndLeftWithMidImage(CharSequence title, int background_res,
    		OnLeftClickListener leftClickListener) {
    	// Same as the left image-button setup, but without attaching the title click wrapper.
    	setDefaultTitle(title);
    	if (leftImageButton != null && background_res > 0) {
    		leftImageButton.setImageResource(background_res);
    		setOnLeftImageButtonClickListener(leftClickListener);
    	}
    	rightContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * <p>
     * 设置默认标题和左边按钮点击监听
     * </p>
     */
    public void setTitleAndLeftImageButton(CharSequence title,
            OnLeftClickListener leftClickListener) {
        setDefaultTitle(title);
        // Stores the listener without checking that a left button was created; it only fires if a
        // left style installed the wrapper.
        setOnLeftImageButtonClickListener(leftClickListener);
        rightContainer.setVisibility(View.INVISIBLE);
    }

    public void setOnRightImageButtonClickListener(
            OnRightClickListener onRightImageButtonClickListener) {
        this.rightClickListener = onRightImageButtonClickListener;
    }

    public void setOnLeftImageButtonClickListener(
            OnLeftClickListener leftImageButtonClickListener) {
        this.leftClickListener = leftImageButtonClickListener;
    }
    
    public void setonTitleClickListener(OnTitleClickListener onTitleClickListener){
        this.titleClickListener = onTitleClickListener;
    }
    
    public RoundProgressBar getRoundProgressBar(){
        return progressBar;
    }

    /**
     * 左边按钮点击监听
     */
    public interface OnLeftClickListener {
        public void onClick();
    }
    /**
     * 右边按钮点击监听
     */
    public interface OnRightClickListener {
        public void onClick(View v);
    }
    
    /**
     * 标题监听
     */
    public interface OnTitleClickListener{
        public void onClick(View v);
    }
    
    /**
     * 显示提示布局
     */
    public void showPrompt(){
        promptLayout.setVisibility(View.VISIBLE);
    }
    
  /**
   * 隐藏提示布局
   */
    public void hidePrompt(){
        promptLayout.setVisibility(View.GONE);
    }
    
    /**
     * 中间显示图片
     */
  private void addMidView(){
	  // After inflate, a ViewStub removes itself from the hierarchy, so a second call finds null
	  // and keeps the earlier midImageView.
	  midContainer = (LinearLayout) findViewById2(R.id.header_layout_middleview_container);
	  ViewStub viewStub = (ViewStub) findViewById2(R.id.vs_middle_view);
	  if(viewStub!=null)
	  {
		View view =  viewStub.inflate();
		midImageView = (ImageView) view.findViewById(R.id.header_mid_image);
	  }
	  midContainer.setClickable(true);            
	  midContainer.setOnClickListener(new MidClickListener(this));
  }
  
  
  /**
   * 获取中间图片
   */
  public ImageView getHeadMidImageView(){
	  // Null until TITLE_MID_CLICK has been applied.
	  return  midImageView;
  }
  /**
   * 获取中间布局
   */
  public LinearLayout getLayoutMidContainer(){
	  return midContainer;
  }
  /**
   * 设置中间布局点击事件
   */
  public void setOnMidLayoutClickListener(OnMidClickListener listener){
	  midClickListener=listener;
  }
  public interface OnMidClickListener {
      public void onClick(View v);
  }
  
  /**
   * 设置头部文字
   */
  public void setHeaderText(String text){
	  // Unlike setDefaultTitle, this never hides the view; a null text just clears it.
	  if (defaultTitleView != null) {
		  defaultTitleView.setText(text);
	  }
  }

  /**
   * Holds the header explicitly as a static class; LeftTitleClickListener and
   * ProgressClickListener reuse this forwarding unchanged.
   */
  private static class LeftButtonClickListener implements OnClickListener {
      private final HeaderLayout header;

      LeftButtonClickListener(HeaderLayout header) {
          this.header = header;
      }

      @Override
      public void onClick(View v) {
          if (header.leftClickListener != null) {
              header.leftClickListener.onClick();
          }
      }
  }

  private static class LeftTitleClickListener extends LeftButtonClickListener {
      LeftTitleClickListener(HeaderLayout header) {
          super(header);
      }
  }

  private static class ProgressClickListener extends LeftButtonClickListener {
      ProgressClickListener(HeaderLayout header) {
          super(header);
      }
  }

  private static class RightButtonClickListener implements OnClickListener {
      private final HeaderLayout header;

      RightButtonClickListener(HeaderLayout header) {
          this.header = header;
      }

      @Override
      public void onClick(View v) {
          // Passes the clicked view, which is the right container, to the listener.
          if (header.rightClickListener != null) {
              header.rightClickListener.onClick(v);
          }
      }
  }

  /**
   * Same forwarding as RightButtonClickListener, installed by addRightImageView.
   */
  private static class RightImageClickListener extends RightButtonClickListener {
      RightImageClickListener(HeaderLayout header) {
          super(header);
      }
  }

  private static class DefaultTitleClickListener implements OnClickListener {
      private final HeaderLayout header;

      DefaultTitleClickListener(HeaderLayout header) {
          this.header = header;
      }

      @Override
      public void onClick(View v) {
          // Nothing happens until setonTitleClickListener stores a listener.
          if (header.titleClickListener != null) {
              header.titleClickListener.onClick(v);
          }
      }
  }

  private static class MidClickListener implements OnClickListener {
      private final HeaderLayout header;

      MidClickListener(HeaderLayout header) {
          this.header = header;
      }

      @Override
      public void onClick(View v) {
          if (header.midClickListener != null) {
              header.midClickListener.onClick(v);
          }
      }
  }
}
