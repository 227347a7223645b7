/*
 * Shows a follow button for one patient target and switches the current user between following and
 * not following it. Callers first store the user, doctor, patient, target type and name with
 * setFocusInfo. After that, updateUiFromDb reads the saved state through FocusPatientDao, and
 * addFocusClickListener wires up clicks; both throw if userId is empty. A click in style 0 moves
 * to the loading style 2 and asks FocusPatientManager to follow. A click in style 1 first opens a
 * confirm dialog before asking to unfollow. Manager callbacks are posted to the main thread and
 * handled by onFollowResult, which sets the style, notifies the optional FocusRequestListener and
 * shows a toast after a successful follow.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.FocusPatientManager;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

/**
 * 关注按钮
 */
public class FocusBtnView extends LinearLayout {

    /**
     * Children of the inflated view_focus_btn layout, found by id in initView.
     */
    private TextView text;
    private ImageView icon;
    private ProgressBar progressBar;
    private LinearLayout parentLayout;

    /**
     * Filled by readAttributes. textSize and iconSize stay -1 when the attribute is not set, and
     * layoutMode defaults to 1. A layoutMode of 2 selects the compact sizing in initView.
     */
    private int textSize;
    private float iconSize;
    private int layoutMode;

    //当前关注UI风格：0 未关注，1 已关注，2 加载中
    private int uiStyle = 0;

    /**
     * Optional; it is null-checked before each onResult call.
     */
    private FocusRequestListener requestListener;

    //for focus manager
    private MessageCenter sharedPrefs = MessageCenter.getInstance();
    /**
     * Set by setFocusInfo. patientId and targetType can later be replaced by updateTarget. Every
     * manager request sends these values.
     */
    private String userId;
    private long doctorId;
    private long patientId;
    private int targetType;
    private String patientName;

    /**
     * Delegates with null attrs, so the attribute defaults apply.
     */
    public FocusBtnView(Context context) {
        this(context, null);
    }

    public FocusBtnView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attributes must be read before inflating, because initView uses textSize, iconSize and
        // layoutMode.
        readAttributes(attrs);
        initView();
    }

    public FocusBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    private void readAttributes(AttributeSet attrs) {
        // Values are read by raw index into the FocusBtnView styleable array. Indexes 0, 1 and 2
        // therefore depend on the order of attributes in that declaration.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FocusBtnView);
        textSize = typedArray.getDimensionPixelSize(2, -1);
        iconSize = typedArray.getDimension(1, -1);
        layoutMode = typedArray.getInt(0, 1);
        // The TypedArray must be recycled once the values are copied out.
        typedArray.recycle();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_focus_btn, this);
        text = (TextView) findViewById(R.id.text_focus);
        icon = (ImageView) findViewById(R.id.icon_focus);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        // Overrides the layout's icon size only when the attribute gave a value. The new
        // LayoutParams also drops any margins set in XML.
        if (iconSize != -1) {
            LayoutParams layoutParams = new LayoutParams((int) iconSize, (int) iconSize);
            icon.setLayoutParams(layoutParams);
        }
        if (textSize != -1) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        //检测该View布局
        if (layoutMode == 2) {
            // Compact mode runs after the attribute overrides and replaces them. It uses a 10 dp
            // icon with a 3 dp right margin, 10 sp text and a fixed 50x25 dp parent.
            LayoutParams iconParams = new LayoutParams(toPx(10), toPx(10));
            iconParams.setMargins(0, 0, toPx(3), 0);
            icon.setLayoutParams(iconParams);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            LayoutParams layoutParams = new LayoutParams(toPx(50), toPx(25));
            parentLayout.setLayoutParams(layoutParams);
        }
    }


    /**
     * Converts dp to pixels for this view's context through DensityUtils.
     */
    public int toPx(int dp) {
        return DensityUtils.dpToPx(getContext(), dp);
    }

    /**
     * 在必须要调用 setFocusInfo 之后才能调用 addFocusClickListener()
     */
    public void addFocusClickListener() {
        // Fails fast so that no click can send a request without a user.
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("addFocusClickListener must call after initialization and userId can not be null");
        }
        // The listener goes on the inner parent layout, which is the visible button, not on this
        // view.
        parentLayout.setOnClickListener(new FocusClickListener());
    }

    /**
     * 初始化关注的人信息
     * @param doctorId 医生ID
     * @param patientId 关注的患者ID
     * @param targetType 关注类型
     * @param patientName 关注患者名称，用于Toast显示
     */
    public void setFocusInfo(String userId, long doctorId, long patientId, int targetType, String patientName) {
        // Only stores the values; the shown state does not change until updateUiFromDb or
        // setUiStyle is called.
        this.userId = userId;
        this.doctorId = doctorId;
        this.patientId = patientId;
        this.targetType = targetType;
        this.patientName = patientName;
    }

    /**
     * Keeps the user and doctor but swaps the target, then re-reads its state. setFocusInfo must
     * have run first, or updateUiFromDb throws.
     */
    public void updateTarget(long patientId, int targetType) {
        this.patientId = patientId;
        this.targetType = targetType;
        updateUiFromDb();
    }

    /**
     * 在调用使用 updateUiFromDb 之前必须要调用 setFocusInfo 进行关注信息初始化
     */
    public void updateUiFromDb() {
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("updateUiFormDb must call after initialization and userId can not be null");
        }
        // Maps the stored patient state to a UI style through FocusPatient.statusPatient2Focus.
        // setUiStyle only draws the values 0, 1 and 2.
        setUiStyle(FocusPatient.statusPatient2Focus(FocusPatientDao
                .queryPatientState(getContext(), userId, patientId, targetType)));
    }

    public int getUiStyle() {
        return uiStyle;
    }

    public void setOnRequestListener(FocusRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * The style is stored even when it is outside 0–2; for such values no child view changes.
     */
    public void setUiStyle(int style) {
        this.uiStyle = style;
        switch (style) {

            // Not followed: green background, icon shown, spinner hidden.
            case 0:
                text.setText("关注");
                icon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                parentLayout.setBackgroundResource(R.drawable.shape_green_corner_3);
                break;

            // Followed: grey background, with both icon and spinner hidden.
            case 1:
                progressBar.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                text.setText("已关注");
                parentLayout.setBackgroundResource(R.drawable.shape_gray_d7_cor_3);
                break;

            // Loading: green background with the spinner in place of the icon. Clicks are ignored
            // in this style.
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                text.setText("关注");
                parentLayout.setBackgroundResource(R.drawable.shape_green_corner_3);
                break;

        }
    }

    /**
     * curStyle is the style shown after the result is applied.
     */
    public interface FocusRequestListener {
        void onResult(boolean isOk, int curStyle, long doctorId, long patientId, int targetType);
    }

    /**
     * On success, status is the new state from the manager. On failure, status is the state that
     * was requested, and the opposite style is restored. For example, a failed follow passes 1 and
     * the button goes back to 0; a failed unfollow passes 0 and it goes back to 1. Any other
     * failed status leaves uiStyle as it is, and the listener receives that current style.
     */
    private void onFollowResult(boolean isOk, int status) {
        if (isOk) {
            setUiStyle(status);
            if (requestListener != null) {
                requestListener.onResult(true, status, doctorId, patientId, targetType);
            }
            if (status == 1) {
                ToastUtils.showShortToast(getContext(), "成功关注“" + patientName + "”");
            }
        } else {
            // 请求失败，恢复为请求前的状态
            if (status == 0) {
                setUiStyle(1);
            } else if (status == 1) {
                setUiStyle(0);
            }
            if (requestListener != null) {
                requestListener.onResult(false, uiStyle, doctorId, patientId, targetType);
            }
        }
    }

    /**
     * Only the negative button, labelled confirm, has a listener, so only it sends the request.
     * The dialog cannot be dismissed by back or outside touch.
     */
    private void showUnfollowDialog(final int status) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getContext());
        builder.setTitle("确定不再关注 “" + patientName + "” ？");
        builder.setMessage("将清除你对于患者所做的所有标签，记录等。");
        builder.setIconRes(R.drawable.ic_blue_close);
        builder.setPositiveText("取消");
        builder.setCancelable(false);
        builder.setNegativeText("确定");
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the follow path, the button is not switched to loading here, so the
                // followed style stays shown until a callback arrives.
                FocusPatientManager.getInstance().updateFocus(getContext()
                        .getApplicationContext(), userId, doctorId, patientId, targetType, status, new FocusPatientManager.FocusCallback() {
                    @Override
                    public void onStatusChanged(final int curStatus) {
                        // Posted to the main thread because onFollowResult changes views.
                        HandlerDispatcher.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                onFollowResult(true, curStatus);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                         HandlerDispatcher.postOnMain(new Runnable() {
                             @Override
                             public void run() {
                                 // onFinished is handled as a failure with the requested status 0,
                                 // which restores style 1.
                                 onFollowResult(false, status);
                             }
                         });

                    }
                });

            }
        });

        builder.create();

    }

    /**
     * Acts only in styles 1 and 0. A click during loading (style 2) does nothing, so a second
     * follow request cannot start while one is pending.
     */
    private class FocusClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            if (uiStyle == 1) {
                //不再关注，显示确认对话框
                showUnfollowDialog(0);

            } else if (uiStyle == 0) {
                //关注，进入加载动画效果
                setUiStyle(2);
                // Requests status 1 (follow). The loading style was set just before this call.
                FocusPatientManager.getInstance().updateFocus(getContext()
                        .getApplicationContext(), userId, doctorId, patientId, targetType, 1, new FocusPatientManager.FocusCallback() {
                    @Override
                    public void onStatusChanged(final int curStatus) { //关注成功回调
                        HandlerDispatcher.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                onFollowResult(true, curStatus);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        //关注失败回调
                        HandlerDispatcher.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Failure passes the requested status 1, so onFollowResult reverts
                                // the button to style 0.
                                onFollowResult(false, 1);
                            }
                        });
                    }
                });

            }
        }
    }


}
