/*
 * Lets a doctor view and change the free-consultation setting: whether it is on, how many
 * consultations are offered per day and at what price. loadFeeSetting fetches the configuration
 * and bindFeeSetting fills the range text, count, price labels and status texts; this runs on
 * start, on reload, and after each successful toggle or save. The modify button flips the editing
 * flag between a read mode and an edit mode in which the count field is editable and the price
 * labels can be tapped. Saving checks the count against the configured range and submits it with
 * the chosen price in hundredths of a yuan, while the toggle asks for confirmation before sending
 * the opposite switch state.
 */
package com.pribelio.doctor.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.ImgTextConfigRequest;
import com.pribelio.doctor.protocol.SetFreeConsultRequest;
import com.pribelio.doctor.protocol.SetImageTextSwitchRequest;
import com.pribelio.doctor.protocol.bean.ConsultStatsBean;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.PriceLabelView;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.text.DecimalFormat;

/**
 * 义诊设置界面
 */
public class ConsultFeeAndFreeSettingActivity extends BaseActivity {
    /**
     * Used to hide the soft keyboard after each press of the modify button.
     */
    private InputMethodManager inputMethodManager;

    private TextView
            yuanText,
            countRangeText,
            statusLabel,
            statusDescription,
            tipText;
    TextView freePriceText;
    TextView freeNumberResult;
    TextView modifyButton;
    private ImageView statusDot;
    EditText freeNumberEdit;
    /**
     * Inclusive daily count bounds from the configuration, used by the save check and the range
     * text.
     */
    private int minCount;
    private int maxCount;
    /**
     * Last loaded configuration; null until the first load succeeds, and the source of the price
     * text and the price options.
     */
    private ConsultStatsBean feeSetting;
    ToggleButton freeToggle;
    /**
     * 1 when the requested state is on, 0 when off; it also picks the confirm-dialog text and
     * whether the dialog offers cancel.
     */
    private int freeEnabled = 0;
    /**
     * 0 in read mode, 1 in edit mode; refreshPriceLabels reads it to make the labels clickable and
     * to pick style 1 or 2 for the selected one.
     */
    private int editing = 0;
    FlowLayout priceFlowLayout;

    /**
     * Index into priceOptions of the chosen label, or -1 when none; it survives reloads and is
     * matched again by value in refreshPriceLabels.
     */
    int selectedPriceIndex = -1;
    /**
     * Raw option strings from the configured price list, each in hundredths of a yuan, e.g. "500"
     * for 5.00.
     */
    String[] priceOptions;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithState(R.layout.activity_consult_fee_and_free_setting, true);
        initViews();
        bindClickListeners();
        loadFeeSetting();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle("义诊设置");
    }


    @Override
    public void onReload(int type) {
        super.onReload(type);
        // Only reload type 1 fetches again; the loading state is shown first and showContent
        // replaces it when data arrives.
        if (type == 1) {
            showLoadingState();
            loadFeeSetting();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toggle_button_free:
                showToggleConfirm();
                break;
            case R.id.tv_number_modify:
                // Entering edit mode copies the shown count into the edit field and highlights the
                // price; the price text set here is rewritten by refreshPriceLabels below, which
                // also makes the labels clickable.
                if (editing == 0) {
                    freeNumberEdit.setText(freeNumberResult.getText().toString());
                    modifyButton.setText("保存");
                    freeNumberResult.setVisibility(View.GONE);
                    freeNumberEdit.setVisibility(View.VISIBLE);

                    Drawable drawable = getResources().getDrawable(R.drawable.icon_save);
                    modifyButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    modifyButton.setCompoundDrawablePadding(4);
                    freePriceText.setTextColor(Color.parseColor("#25A7C7"));
                    freePriceText.setText("" + feeSetting.getSetPrice());

                    editing = 1;
                } else {
                    // A blank or non-numeric input is rejected here, before the
                    // range check runs.
                    int input;
                    try {
                        input = Integer.parseInt(freeNumberEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showShortToast(this, "不得少于" + minCount + "单");
                        return;
                    }
                    // The bounds are inclusive: with min 5 and max 20, both 5 and 20 pass while 4
                    // and 21 are rejected.
                    if (input < minCount) {
                        ToastUtils.showShortToast(this, "不得少于" + minCount + "单");
                        return;
                    } else if (input > maxCount) {
                        ToastUtils.showShortToast(this, "不得超过" + maxCount + "单");
                        return;
                    }
                    String priceString = freePriceText.getText().toString();
                    freePriceText.setTextColor(Color.parseColor("#999999"));
                    // The price is sent in hundredths: a chosen label's raw option is used as it
                    // is, otherwise the shown text is converted, "免费" to 0 and "12.50" to 1250 by
                    // rounding 12.5 × 100.
                    int replyCount = selectedPriceIndex != -1 ? Integer.parseInt(priceOptions[selectedPriceIndex]) :
                            ("免费".equals(priceString) ? 0:(int) Math.round(Double.parseDouble(priceString) * 100));
                    // The view returns to read mode right away, before the server answers; the
                    // success callback then updates the texts and reloads.
                    submitFreeSetting(input, replyCount);
                    modifyButton.setText("修改");
                    freeNumberResult.setVisibility(View.VISIBLE);
                    freeNumberEdit.setVisibility(View.GONE);
                    // Each save attaches a watcher that copies later typing in the count field
                    // into the result text.
                    freeNumberEdit.addTextChangedListener(new FeeTextWatcher());
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_gai);
                    modifyButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    modifyButton.setCompoundDrawablePadding(4);
                    editing = 0;
                }
                // Rebuilt after either branch so the labels' clickability and selection style
                // follow the new editing flag.
                refreshPriceLabels();
                // The keyboard is hidden both when entering and when leaving edit mode.
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(modifyButton.getWindowToken(), 0);
                }
                break;

        }
    }

    @Override
    public void onFailure(int reqId, int requestType, int errorCode, String msg) {
        super.onFailure(reqId, requestType, errorCode, msg);
    }

    private void bindClickListeners() {
        modifyButton.setOnClickListener(this);
        freeToggle.setOnClickListener(this);
    }

    private void loadFeeSetting() {
        ImgTextConfigRequest configRequest = new ImgTextConfigRequest(this);
        configRequest.registerListener(111, new Request.SuccessResponseListner<ConsultStatsBean>() {
            @Override
            public void onSucess(int reqID, ConsultStatsBean result) {
                // A null result leaves the loading state and the previous setting in place.
                if (result != null) {
                    // imgtxt_switch is kept as the on/off state that toggleFreeConsult flips.
                    freeEnabled = result.getImgtxtSwitch();
                    feeSetting = result;
                    bindFeeSetting(result);
                    showContent();
                }
            }
        }, this);
        configRequest.submit();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        countRangeText = (TextView) findViewById(R.id.tv_count_between);
        freeToggle = (ToggleButton) findViewById(R.id.toggle_button_free);
        modifyButton = (TextView) findViewById(R.id.tv_number_modify);
        freeNumberResult = (TextView) findViewById(R.id.tv_free_number_result);
        freeNumberEdit = (EditText) findViewById(R.id.et_free_number);
        freePriceText = (TextView) findViewById(R.id.tv_free_price);

        statusLabel = (TextView) findView(R.id.text_status_label);
        statusDescription = (TextView) findView(R.id.text_status_description);
        priceFlowLayout = (FlowLayout) findViewById(R.id.quick_price_flowlayout);

        yuanText = (TextView) findView(R.id.tv_yuan);
        statusDot = (ImageView) findView(R.id.view_dot);
        tipText = (TextView) findView(R.id.tv_tip);
    }

    private void toggleFreeConsult() {
        EventReporter.getInstance().reportEventWithTag(getClass().getSimpleName(), "义诊开关", "report_3_9_13");
        // Without a network only a toast is shown and no request is sent; the event is reported
        // either way.
        if (AnalyticsReporter.isNetworkAvailable(this)) {
            // Sends the opposite of the requested state: 0 becomes 1 and 1 becomes 0.
            int switchStatus = freeEnabled == 0 ? 1:0;
            SetImageTextSwitchRequest switchRequest = new SetImageTextSwitchRequest(this);
            switchRequest.setImgTxtSwitch(switchStatus);
            switchRequest.registerListener(110, new Request.SuccessResponseListner<ResultStatus>() {
                @Override
                public void onSucess(int reqID, ResultStatus result) {
                    // Reloads whatever the result code, so the toggle and status texts are reset
                    // from the server's state; both codes toast the server's message.
                    loadFeeSetting();
                    if (result.getCode() != 0) {
                        ToastUtils.showLongToast(ConsultFeeAndFreeSettingActivity.this, result.getMessage());
                    } else {
                        ToastUtils.showLongToast(ConsultFeeAndFreeSettingActivity.this, result.getMessage());
                    }
                }
            }, this);
            switchRequest.submit();
        } else {
            ToastUtils.showLongToast(this, getString(R.string.network_exception));
        }
    }

    /**
     * 同时绑定价格选择文本和单选按钮
     */
    private void refreshPriceLabels() {
        // Does nothing until a configuration has loaded.
        if (feeSetting != null) {
            if (feeSetting.getSetPrice() == 0) {
                freePriceText.setText("免费");
                yuanText.setVisibility(View.GONE);
            } else {
                yuanText.setVisibility(View.VISIBLE);
                freePriceText.setText(formatPrice(feeSetting.getSetPrice()));
            }
            // Options are comma-separated integers in hundredths; with "0,500,1000" the labels
            // read 免费, 5.00元 and 10.00元.
            priceOptions = feeSetting.getConfPriceList().split(",");
            if (priceFlowLayout != null) {
                // Old labels are removed so each call rebuilds the set rather than appending to
                // it.
                priceFlowLayout.removeAllViews();
            }
            if ( priceOptions != null && priceOptions.length > 0) {
                final PriceLabelView[] labels = new PriceLabelView[priceOptions.length];
                for (int i = 0; i < priceOptions.length; i++) {
                    int priceNum = Integer.parseInt(priceOptions[i]);
                    String priceString = formatPrice(priceNum) + "元";
                    if (priceNum == 0) {
                        priceString = "免费";
                    }
                    final PriceLabelView label = new PriceLabelView(context, priceString);
                    // Labels react to taps only in edit mode.
                    if (editing != 0) {
                        label.setClickable(true);
                        label.setEnabled(true);
                    } else {
                        label.setClickable(false);
                        label.setEnabled(false);
                    }
                    final int index = i;
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on the selected label does nothing; otherwise the previous
                            // label goes back to style 0 and this one takes style 1. Only the
                            // index changes here, not the price text, and the save reads that
                            // index.
                            if (selectedPriceIndex == index) {
                                return;
                            }
                            if (selectedPriceIndex != -1) {
                                labels[selectedPriceIndex].setLabelStyle(0);
                            }
                            selectedPriceIndex = index;
                            label.setLabelStyle(1);
                        }
                    });
                    labels[i] = label;

                    // A prior selection is kept by comparing each option with the value found at
                    // the old index; the matching label takes style 1 while editing and style 2
                    // otherwise.
                    if (selectedPriceIndex != -1) {
                        if (priceNum == Integer.parseInt(priceOptions[selectedPriceIndex])) {
                            selectedPriceIndex = i;
                            if (editing != 0) {
                                label.setLabelStyle(1);
                            } else {
                                label.setLabelStyle(2);
                            }
                            if (priceNum == 0) {
                                freePriceText.setText("免费");
                                yuanText.setVisibility(View.GONE);
                            } else {
                                yuanText.setVisibility(View.VISIBLE);
                                freePriceText.setText(formatPrice(feeSetting.getSetPrice()));
                            }
                        }
                    } else {
                        // With no selection yet, the label equal to the saved price is selected:
                        // for price 500 and options "0,500,1000", index 1.
                        if (priceNum == feeSetting.getSetPrice()) {
                            selectedPriceIndex = i;
                            if (editing != 0) {
                                label.setLabelStyle(1);
                            } else {
                                label.setLabelStyle(2);
                            }
                            if (priceNum == 0) {
                                freePriceText.setText("免费");
                                yuanText.setVisibility(View.GONE);
                            } else {
                                yuanText.setVisibility(View.VISIBLE);
                                freePriceText.setText(formatPrice(feeSetting.getSetPrice()));
                            }
                        }
                    }
                    priceFlowLayout.addView(label);
                }
            }
        }
    }

    private String formatPrice(int price) {
        // Converts hundredths to a two-decimal string: 1250 gives "12.50" and 5 gives "0.05".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String priceString = decimalFormat.format((double)price / 100);
        return priceString;
    }

    private void bindFeeSetting(ConsultStatsBean record) {
        // The configured count is the current setting, within the minimum and maximum daily
        // counts.
        minCount = record.getConfMinCount();
        maxCount = record.getConfMaxCount();
        tipText.setText(record.getTip());
        countRangeText.setText("不得少于" + minCount + "单，不得超过" + maxCount + "单");
        // This count is also what edit mode copies into the edit field.
        freeNumberResult.setText("" + record.getSetCount());
        // The price labels are rebuilt from the record that loadFeeSetting has just stored in
        // feeSetting.
        refreshPriceLabels();

        // todaySwitch is today's effective state and imgtxtSwitch is the requested state; where
        // they differ, the change takes effect tomorrow.
        if (record.getTodaySwitch() == 1) {
            // In all four cases the toggle follows imgtxtSwitch and the dot is blue exactly when
            // imgtxtSwitch is 1; todaySwitch only chooses between the settled texts and the
            // takes-effect-tomorrow texts.
            if (record.getImgtxtSwitch() == 1) {
                freeToggle.setChecked(true);
                statusLabel.setText("已开启义诊");
                statusDescription.setText("每天拥有" + record.getSetCount() + "单义诊");
                statusDescription.setTextColor(getColorRes(R.color.eh_blue));
                statusDot.setImageResource(R.drawable.shape_blue_dot);
            } else {
                freeToggle.setChecked(false);
                statusLabel.setText("明天关闭义诊");
                statusDescription.setText("关闭义诊将从明天起生效");
                statusDescription.setTextColor(getColorRes(R.color.eh_red));
                statusDot.setImageResource(R.drawable.shape_gray_dot);
            }
        } else {
            if (record.getImgtxtSwitch() == 1) {
                freeToggle.setChecked(true);
                statusLabel.setText("明天开启义诊");
                statusDescription.setText("开启义诊将从明天起生效");
                statusDescription.setTextColor(getColorRes(R.color.eh_red));
                statusDot.setImageResource(R.drawable.shape_blue_dot);
            } else {
                freeToggle.setChecked(false);
                statusLabel.setText("未开启义诊");
                statusDescription.setText("开启后,每天将拥有" + record.getSetCount() + "单义诊");
                statusDescription.setTextColor(getColorRes(R.color.eh_deep_grey));
                statusDot.setImageResource(R.drawable.shape_gray_dot);
            }
        }
    }

    /**
     * Copies each change in the count field into the read-mode result text.
     */
    private class FeeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            freeNumberResult.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * count and price are sent as given, the price in hundredths. On code 0 the texts are updated
     * and the setting is reloaded; on any other code only the server's message is shown and
     * nothing reloads.
     */
    private void submitFreeSetting(final int count, final int price) {
        SetFreeConsultRequest freeConsultRequest = new SetFreeConsultRequest(this);
        freeConsultRequest.setCount(count);
        freeConsultRequest.setPrice(price);
        freeConsultRequest.registerListener(137,  new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int reqID, ResultStatus result) {
                if (result.getCode() != 0) {
                    ToastUtils.showLongToast(ConsultFeeAndFreeSettingActivity.this, result.getMessage());
                } else {
                    ToastUtils.showLongToast(ConsultFeeAndFreeSettingActivity.this, "保存成功");
                    freeNumberResult.setText("" + count);
                    if (price == 0) {
                        freePriceText.setText("免费");
                        yuanText.setVisibility(View.GONE);
                    } else {
                        yuanText.setVisibility(View.VISIBLE);
                        freePriceText.setText("" + formatPrice(price));
                    }
                    loadFeeSetting();
                }
            }
        }, this);
        freeConsultRequest.submit();
    }

    private void showToggleConfirm() {
        // The dialog depends on the requested state: turning off asks for confirmation with a
        // cancel option, while turning on shows a success-style notice with only a confirm button.
        boolean isEnabled = freeEnabled == 1;
        String msg;
        if (isEnabled) {
            msg = "<b>确定关闭义诊吗？</b><br/><br/>" +
                    "从<font color='#FFB000'>明天</font>起将不再有义诊名额";
        } else {
            msg = "<b>操作成功</b><br/><br/>" +
                    "开启义诊将从<font color='#FFB000'>明天</font>起生效";
        }
        ConfirmDialog.ConfirmDialogBuilder builder =
                new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setMessage(Html.fromHtml(msg));
        builder.setPositiveText("确定");
        if (isEnabled) {
            builder.setIconRes(R.drawable.ic_blue_close);
            builder.setNegativeText("取消");
            // Clicking the ToggleButton has already flipped it, so this flips it back to on; a
            // confirmed request and the reload that follows then set it from the server's state.
            freeToggle.setChecked(!freeToggle.isChecked());
        } else {
            builder.setIconRes(R.drawable.ic_obligation);
        }
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the confirm button sends the request; when turning off, choosing cancel
                // leaves the switch as it was.
                toggleFreeConsult();
            }
        });
        builder.create();
    }
}
