/*
 * Shows a patient's evaluation of a consultation beside an appeal form, and submits the doctor's
 * appeal to the server. onCreate binds views and listeners. readIntent then loads the appeal type,
 * scores, tag list and evaluation JSON from the launching Intent, and initViewsByType chooses star
 * ratings, a score label or the tag list to display. For appeal type 1 the user must select at
 * least one of three objection tags, whose state lives only in each tag view's background
 * drawable. On success the request reports an event, dispatches a type-specific message through
 * dataManager and closes the screen.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.FreeChatEvaluateBean;
import com.pribelio.doctor.bean.TagList;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.protocol.AppealRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.StringUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 申诉.
 *
 */
public class ComplainActivity extends BaseActivity {
    private final String TAG = "ComplainActivity";
    //电话问诊申诉类型
    private static final int FREE_CHAT_COMPLAIN = 2;
    //评价内容布局
    private ViewGroup quickEvaluateLayout;
    //头像
    private ImageView userHeadImg;
    //自由评价tv
    private TextView freeEvalText;
    //响应速度
    private TextView speedText;
    //医疗水平
    private TextView levelText;
    //服务态度
    private TextView attitudeText;
    //评价语
    private TextView evaluationText;
    //响应速度，评价勾选标签
    private TextView speedCheckText;
    //医疗水平，评价勾选标签
    private TextView levelCheckText;
    //服务态度，评价勾选标签
    private TextView attitudeCheckText;
    //申诉内容编辑框
    private EditText contentEdit;
    //申诉内容滚动框
    private ScrollView contentScrollView;
    //提交按钮
    private Button submitButton;
    //延时滚动句柄
    private Handler handler;
    /**
     * Star scores from the launching Intent, 0 when the extra is missing; showAppealInfo renders
     * them as text.
     */
    private int speedScore;
    private int levelScore;
    private int attitudeScore;
    /**
     * Sent as the client assessment id; 0 when the extra is missing.
     */
    private int assessId;
    private String headUrl;
    /**
     * Either 0, 1 or 2; the success handler labels these as ordinary, instant and phone
     * consultation. Only type 1 sends tag states and requires at least one tag.
     */
    private int appealType;
    private Resources resources;
    private FlowLayout tagFlowLayout;
    /**
     * Taken from recordScore, then overwritten by parseEvaluation when the evaluation JSON parses;
     * it picks the text in initViewsByType and initEvaluation.
     */
    private int score;
    private String evaluationString;
    /**
     * A value of 2 makes appeals other than type 1 show star ratings instead of a score label.
     */
    private int isPraise;
    /**
     * Filled from recordEvaluateTagList, then replaced by the evaluation JSON's list when that
     * parses; null or empty hides the tag flow.
     */
    private List<TagList> tagList;
    /**
     * getTagState reads a tag as unselected only when its background is this very instance.
     */
    private Drawable normalBackground;
    private Drawable selectedBackground;

    //提交申诉
    private void submitComplaint() {
        // The progress dialog is shown before the request is built, and the success listener
        // dismisses it.
        loadingDialog.setMessage("申诉中..."); loadingDialog.showSafely();
        AppealRequest request = new AppealRequest(this);
        request.registerListener(414, new Request.SuccessResponseListner<ResultStatus>() {

            @Override
            public void onSucess(int taskId, ResultStatus result) {
                // Label for the event report; any appealType outside 0 to 2 leaves it empty.
                String appeal = "";

                switch (appealType) {
                    case 0:
                        appeal = "普通咨询";
                        break;
                    case 1:
                        appeal = "即时咨询";
                        break;
                    case 2:
                        appeal = "电话问诊";
                        break;
                }
                EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(),
                        "申诉_" + appeal + app.getDoctorInfo().getUserName(),"report_3_9_13");

                loadingDialog.dismiss();
                // Each known type dispatches its own fixed message; any other type dispatches
                // nothing, but the screen still finishes.
                if (appealType == 1) {
                    dataManager.dispatch(9, 15, 1040, null);
                } else if (appealType == 0) {
                    dataManager.dispatch(1, 15, 1039, null);
                } else if(appealType == 2){
                    dataManager.dispatch(20, 15, 1056, null);
                }
                finish();
            }
        }, this);
        if (appealType == 1) {
            // Each tag sends 0 when unselected and 1 when selected, as read by getTagState.
            request.setRecSpeed(getTagState(speedCheckText));
            request.setMedicalLevel(getTagState(levelCheckText));
            request.setServiceAttitude(getTagState(attitudeCheckText));
        }
        request.setUserId(userId);
        request.setAppealType(appealType);
        request.setClientAssessId(assessId);
        //传空字符串
        request.setGroundsOfAppeal("");
        // The typed reason, capped at 300 characters in findViews, travels in the optional field.
        request.setOptionalGroundsOfAppeal(contentEdit.getText().toString());
        request.submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent sets backgrounds on views bound by findViews and loads the avatar into one of
        // them, and initViewsByType reads the fields readIntent fills, so this order must hold.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        findViews();
        setListeners();
        readIntent();
        initViewsByType();
    }

    /**
     * 电话问诊申诉
     */
    public static void start(Activity activity, int assessId, String headUrl,  String evaluation) {
        // Passes no star scores, recordScore or tag list, so readIntent leaves them at 0 or null,
        // and the score and tags come only from the evaluation JSON.
        Intent intent = new Intent(activity, ComplainActivity.class);
        intent.putExtra("appealType", FREE_CHAT_COMPLAIN);
        intent.putExtra("userHeadUrl", headUrl);
        intent.putExtra("recordClientAssessId", assessId);
        intent.putExtra("evaluationString", evaluation);
        activity.startActivity(intent);
    }

    /**
     * 切换标签状态.
     *
     * @param checkText TextView
     */
    private void toggleTag(TextView checkText) {
        // Because state is read from the background, swapping the background is what records the
        // selection. For example, an unselected tag (state 0) gets the blue background and white
        // fake-bold text, and afterwards reads as state 1.
        TextPaint tp = checkText.getPaint();
        int state = getTagState(checkText);

        if (state == 0) {
            checkText.setBackgroundDrawable(selectedBackground);
            checkText.setTextColor(Color.parseColor("#FFFFFF"));
            tp.setFakeBoldText(true);
        } else {
            checkText.setBackgroundDrawable(normalBackground);
            checkText.setTextColor(Color.parseColor("#9B9B9B"));
            tp.setFakeBoldText(false);
        }
    }

    /**
     * 解析评价结果，取出分数和标签列表.
     *
     * @param evaluation 评价结果，Json字符串
     */

    private void parseEvaluation(String evaluation) {
        // A null string or a failed parse leaves score and tagList as read from the Intent; a
        // parsed bean overwrites both.
        if (evaluation != null) {
            FreeChatEvaluateBean evaluateBean = JsonUtils.fromJson(evaluation,
                    new TypeToken<FreeChatEvaluateBean>() {
                    });
            if (evaluateBean != null) {
                //获取分数
                score = (int) evaluateBean.getScore();
                //标签列表
                tagList = evaluateBean.getTagList();
            }
        }
    }

    /**
     * 获取标签切换后的状态.
     *
     * @param checkText TextView
     */
    private int getTagState(TextView checkText) {
        // Drawable does not override equals, so this is an identity check against
        // normalBackground, and any other background counts as 1. normalBackground is null until
        // readIntent runs, so this must not be called before then.
        if (normalBackground.equals(checkText.getBackground())) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Without tags, a line is chosen by score: 400 and up, 300 to 399, or below; for example, 350
     * gives the second line. With tags, the text line is hidden, and one TextView per tag is added
     * to the flow layout, all sharing one LayoutParams and one smile drawable.
     */
    private void initEvaluation() {
        //没有标签信息
        if (tagList ==null || tagList.size() == 0){

            tagFlowLayout.setVisibility(View.GONE);
            if (score >= 400) {
                evaluationText.setText("感谢您的回复，辛苦啦。");
            } else if (score >= 300) {
                evaluationText.setText("感谢您的回复，再接再厉。");
            } else {
                evaluationText.setText(" 请继续加油。");
            }
        }else{
            evaluationText.setVisibility(View.GONE);
            int padding = DensityUtils.dpToPx(context, 5);

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, padding, padding, 0);
            //评价笑脸
            Drawable rightDrawable1 = resources.getDrawable(R.mipmap.btn_evaluate_smail);
            assert rightDrawable1 != null;
            // setCompoundDrawables draws nothing without bounds, so the shared drawable gets its
            // minimum size once here.
            rightDrawable1.setBounds(0, 0, rightDrawable1.getMinimumWidth(), rightDrawable1.getMinimumHeight());

            for (int i = 0; i < tagList.size(); i++) {
                TagList tag = tagList.get(i);
                String tagContent = tag.getTagContent();
                int tagType = tag.getTagType();
                //1、有笑脸标签
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                textView.setTextColor(Color.parseColor("#4A4A4A"));
                textView.setText(tagContent);
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.shape_msg_evaluate_tag_bg);
                // Type 1 tags get the smile on the left with 8 dp spacing; other types show only
                // text.
                if (tagType == 1){
                    textView.setCompoundDrawables(rightDrawable1, null, null, null);
                    textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 8));
                }
                tagFlowLayout.addView(textView);

            }
        }
    }

    /**
     * Hides the free evaluation text and shows each of the three scores as star text from
     * AppHelper.
     */
    private void showAppealInfo() {
        freeEvalText.setVisibility(View.GONE);
        speedText.setText(AppHelper.getEvaluateStarText(this, speedScore));
        levelText.setText(AppHelper.getEvaluateStarText(this, levelScore));
        attitudeText.setText(AppHelper.getEvaluateStarText(this, attitudeScore));
    }

    /**
     * Type 1 always shows star ratings. Other types show stars only when isPraise is 2; otherwise
     * a label is picked by score band (up to 199, 299, 399, 499, or above), for example 250 gives
     * 再接再厉, and the quick evaluation layout is hidden. Every appeal other than type 1 hides the
     * quick rows, and initEvaluation runs for all types.
     */
    private void initViewsByType() {
        if (appealType == 1) {
            showAppealInfo();
        } else {
            if (isPraise==2) {
                showAppealInfo();
            } else {
                if (score <= 199) {
                    freeEvalText.setText("继续加油");
                } else if (score <= 299) {
                    freeEvalText.setText("再接再厉");
                } else if (score <= 399) {
                    freeEvalText.setText("一般");
                } else if (score <= 499) {
                    freeEvalText.setText("比较满意");
                } else {
                    freeEvalText.setText("非常满意");
                }
                quickEvaluateLayout.setVisibility(View.GONE);
            }
            findView(R.id.ll_quick).setVisibility(View.GONE);
            findView(R.id.tv_quick).setVisibility(View.GONE);
        }
        initEvaluation();
    }

    /**
     * find views
     */
    private void findViews() {
        userHeadImg = findView(R.id.complain_user_head_img);
        freeEvalText = findView(R.id.complain_evaluation_free_tv);
        speedText = findView(R.id.complain_evaluation_tv_speed);
        levelText = findView(R.id.complain_evaluation_tv_level);
        attitudeText = findView(R.id.complain_evaluation_tv_attitude);
        evaluationText = findView(R.id.complain_evaluation_tv);
        speedCheckText = findView(R.id.complain_evaluation_tv_speed_check);
        levelCheckText = findView(R.id.complain_evaluation_tv_level_check);
        attitudeCheckText = findView(R.id.complain_evaluation_tv_attitude_check);
        contentEdit = findView(R.id.complain_evaluation_et);
        submitButton = findView(R.id.complain_submit_btn);
        quickEvaluateLayout = findView(R.id.rl_quick_evaluation);
        tagFlowLayout = findView(R.id.complain_evaluate_flowlayout);
        contentScrollView = findView(R.id.sv_complain_content);
        // Created in onCreate on the UI thread, so the delayed scroll posted by scrollToBottom
        // runs there.
        handler = new Handler();
        // Caps the appeal text at 300 characters and shows the prompt string as a toast at the
        // limit.
        StringUtils.setMaxLengthWithToast(context,contentEdit,300, this.getString(R.string.advice_document_edit_max_prompt));
    }

    /**
     * set listeners
     */
    private void setListeners() {
        speedCheckText.setOnClickListener(this);
        levelCheckText.setOnClickListener(this);
        attitudeCheckText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrollToBottom();
                // Returning false lets the edit text still handle the touch itself.
                return false;
            }
        });
    }

    /**
     * 输入框点击事件，滚动到底部.
     *
     */
    private void scrollToBottom() {
        // Each touch posts another scroll to the bottom of the content view, run 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 500);
    }

    /**
     * 读取Intent参数.
     *
     */
    private void readIntent() {
        Intent intent = getIntent();

        // Missing extras default to type 0 and zero scores.
        appealType = intent.getIntExtra("appealType", 0);
        headUrl = intent.getStringExtra("userHeadUrl");
        speedScore = intent.getIntExtra("recordRecSpeed", 0);
        levelScore = intent.getIntExtra("recordMedicalLevel", 0);
        attitudeScore = intent.getIntExtra("recordServiceAttitude", 0);
        assessId = intent.getIntExtra("recordClientAssessId", 0);
        score = intent.getIntExtra("recordScore",0);
        isPraise = intent.getIntExtra("recordIsPraise",0);
        evaluationString = intent.getStringExtra("evaluationString");
        // Tags from the Intent are parsed first, and parseEvaluation may then replace them.
        if (intent.getStringExtra("recordEvaluateTagList")!=null){
            tagList = JsonUtils.fromJson(intent.getStringExtra("recordEvaluateTagList"), new TypeToken<List<TagList>>(){});
        }
        parseEvaluation(evaluationString);

        //加载用户头像
        ImageLoader.displayImage(userHeadImg, headUrl);
        resources = getBaseContext().getResources();
        //评价标签背景
        normalBackground = resources.getDrawable(R.drawable.shape_complain_tv);
        selectedBackground = resources.getDrawable(R.drawable.shape_complain_tv_blue);
        //设置默认背景颜色
        speedCheckText.setBackgroundDrawable(normalBackground);
        levelCheckText.setBackgroundDrawable(normalBackground);
        attitudeCheckText.setBackgroundDrawable(normalBackground);
    }

    /**
     * 校验评价勾选
     *
     * @return true/false
     */
    private boolean validateCheck() {
        // Fails, with a toast, only when all three tags are in state 0.
        boolean isValidate = true;
        //判断是否没有选择评价范围
        if (getTagState(attitudeCheckText) == 0 && getTagState(levelCheckText) == 0
                && getTagState(speedCheckText) == 0) {
            ToastUtils.showShortToast(context, "异议至少选择一项");
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * setup header.
     *
     * @param header HeaderTitleLayout
     */
    @Override
    protected void setTitleBackListener(HeaderTitleLayout header) {
        super.setTitleBackListener(header);
        // The help icon on the right opens the appeal rules page in NormalWebActivity.
        header.setTitle("申诉").setRightIcon(R.mipmap.icon_complain_help).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NormalWebActivity.class);
                intent.putExtra("url", ApiUrls.appealRuleUrl);
                startIntent(intent);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Also runs when the success handler closes the screen, so the keyboard is hidden on that
        // path too.
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.complain_evaluation_tv_speed_check:
                toggleTag(speedCheckText);
                break;
            case R.id.complain_evaluation_tv_level_check:
                toggleTag(levelCheckText);
                break;
            case R.id.complain_evaluation_tv_attitude_check:
                toggleTag(attitudeCheckText);
                break;
            case R.id.complain_submit_btn:
                // An empty reason is rejected for every type; only type 1 also needs a tag
                // selected before the keyboard is hidden and the request is sent.
                if (contentEdit.length() == 0) {
                    ToastUtils.showShortToast(context, "申诉原因不能为空");
                } else {
                    if (appealType == 1) {
                        if (validateCheck()) {
                            hideSoftInput();
                            submitComplaint();
                        }
                    } else {
                        hideSoftInput();
                        submitComplaint();
                    }
                }
                break;
        }
    }
}
