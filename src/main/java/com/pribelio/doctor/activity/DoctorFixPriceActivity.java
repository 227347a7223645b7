/*
 * Lets a doctor view and change two consult prices, a "leave" price and a "quick" price, each held
 * as an integer in hundredths. The server first sends both price option lists, the current prices
 * and a tip. Each list becomes a row of labels in which the label equal to the current price
 * starts selected. The first change to either row adds a save action to the header, and saving
 * sends the selected pair back and closes the screen. Selection state lives in two index fields
 * that the click listeners and the save action share.
 */
package com.pribelio.doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.ListWithTipRequest;
import com.pribelio.doctor.protocol.SetConsultPriceRequest;
import com.pribelio.doctor.protocol.bean.ResultStatus;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.PriceLabelView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFixPriceActivity extends BaseActivity {
    /**
     * Option lists from the server in hundredths; they stay null if the response has no such array
     * or an empty one.
     */
    private int[] leavePrices;
    private int[] quickPrices;
    /**
     * Current server prices, in hundredths, used to preselect a label and as the fallback when
     * saving.
     */
    private int leaveSelectPrice;
    private int quickSelectPrice;
    private TextView tipText;
    private FlowLayout leavePriceFlowLayout, quickPriceFlowLayout;

    /**
     * Index into leavePrices of the highlighted label, or -1 for none; the initial match or a
     * click sets it.
     */
    private int selectedLeaveIndex = -1;
    private int selectedQuickIndex = -1;

    private TextView priceShowText;
    private TextView freePriceShowText;
    private TextView priceInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithState(R.layout.activity_doctor_fix_price, true);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout layout) {
        super.setTitleBackListener(layout);
        layout.setTitle("我的定价");
    }

    private void initViews() {
        tipText = (TextView) findView(R.id.tv_tip);
        leavePriceFlowLayout = (FlowLayout) findView(R.id.leave_price_flowlayout);
        quickPriceFlowLayout = (FlowLayout) findView(R.id.quick_price_flowlayout);
        priceShowText = (TextView) findView(R.id.tv_price_show);
        freePriceShowText = (TextView) findView(R.id.tv_free_price_show);
        priceInfoText = (TextView) findView(R.id.tv_price_info);

        String mStr = "如果您需要配置的价格不在上述范围内，请微信联系 【客服助手】 申请";
        SpannableString mSpan = new SpannableString(mStr);
        // The span runs from the opening bracket to one past the closing bracket, so both brackets
        // and the text between them are colored.
        mSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#37A2C4")), mStr.indexOf("【"), mStr.indexOf("】") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceInfoText.setText(mSpan);
    }

    private void initListeners() {
    }

    private void initData() {
        loadPriceData();
    }

    private String formatPrice(int price) {
        // Converts hundredths to a two-decimal string, so 1500 gives "15.00" and 5 gives "0.05".
        return new DecimalFormat("0.00").format(price / 100.0);
    }

    /**
     * Shared by both rows, so the first change in either row adds the save action and later
     * changes do not add it again.
     */
    private boolean priceRequested = false;

    private void showLeavePriceList() {
        // Shows the current price even when the option list is null or empty and no labels are
        // built.
        freePriceShowText.setText(formatPrice(leaveSelectPrice));
        if (leavePrices != null && leavePrices.length > 0) {
            // The listeners capture this array so that a click can reset the style of the
            // previously selected label by its index.
            final PriceLabelView[] labels = new PriceLabelView[leavePrices.length];
            for (int i = 0; i < leavePrices.length; i++) {
                final int price = leavePrices[i];
                String name = formatPrice(price) + "元";
                final PriceLabelView labelView = new PriceLabelView(context, name);
                final int position = i;
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the label that is already selected does nothing, so a row
                        // cannot be left with no selection by clicking.
                        if (selectedLeaveIndex != position) {
                            if (selectedLeaveIndex != -1) {
                                // Style 0 marks an unselected label and style 1 a selected one.
                                labels[selectedLeaveIndex].setLabelStyle(0);
                            }
                            selectedLeaveIndex = position;
                            labelView.setLabelStyle(1);

                            if (!priceRequested) {
                                priceRequested = true;
                                showSaveButton();
                            }
                        }
                    }
                });
                labels[i] = labelView;
                // Preselects the label whose value equals the server's current price; if none
                // matches, the index stays -1.
                if (price == leaveSelectPrice) {
                    selectedLeaveIndex = i;
                    labelView.setLabelStyle(1);
                    freePriceShowText.setText(formatPrice(leaveSelectPrice));
                }
                // Labels are added in the order the server listed the prices.
                leavePriceFlowLayout.addView(labelView);
            }
        }
    }

    private void showQuickPriceList() {
        priceShowText.setText(formatPrice(quickSelectPrice));
        if (quickPrices != null && quickPrices.length > 0) {
            final PriceLabelView[] labels = new PriceLabelView[quickPrices.length];
            for (int i = 0; i < quickPrices.length; i++) {
                final int price = quickPrices[i];
                String name = formatPrice(price) + "元";
                final PriceLabelView labelView = new PriceLabelView(context, name);
                final int position = i;
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedQuickIndex != position) {
                            if (selectedQuickIndex != -1) {
                                labels[selectedQuickIndex].setLabelStyle(0);
                            }
                            selectedQuickIndex = position;
                            labelView.setLabelStyle(1);

                            if (!priceRequested) {
                                priceRequested = true;
                                showSaveButton();
                            }
                        }
                    }
                });
                labels[i] = labelView;
                if (price == quickSelectPrice) {
                    selectedQuickIndex = i;
                    labelView.setLabelStyle(1);
                    priceShowText.setText(formatPrice(quickSelectPrice));
                }
                quickPriceFlowLayout.addView(labelView);
            }
        }
    }

    /**
     * Adds a save action to the header. It submits the prices at both selected indexes, falling
     * back to the server's current price for a list with no selection.
     */
    private void showSaveButton() {
        // The listener reads the indexes when it is clicked, so it submits whatever is selected at
        // that moment.
        getTitleLayout().setTitle("我的定价").setRightText("保存").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list with no selection, from neither the initial match nor a click, keeps
                // the server's current price.
                int leavePrice = selectedLeaveIndex != -1 ? leavePrices[selectedLeaveIndex] : leaveSelectPrice;
                int quickPrice = selectedQuickIndex != -1 ? quickPrices[selectedQuickIndex] : quickSelectPrice;
                submitPrice(leavePrice, quickPrice);
            }
        });
    }

    private void loadPriceData() {
        // Replaced by content when the response succeeds, or by the error state in onFailure.
        showLoadingState();
        ListWithTipRequest request = new ListWithTipRequest(this);
        // Request id 166 is the one onFailure checks to switch to the error state.
        request.registerListener(166, new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int requestId, String response) {
                showContent();
                // The response carries the price JSON and the tip text, separated by "##"
                tipText.setText(response.split("##")[1]);
                // The text before the first "##" must be a JSON object; if it fails to parse,
                // itemsObject stays null and no labels are built, although the tip is already
                // shown.
                String itemString = response.split("##")[0];
                JSONObject itemsObject = null;
                try {
                    itemsObject = new JSONObject(itemString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(itemsObject != null){
                    JSONArray leavePriceArray = itemsObject.optJSONArray("leave_price_list");
                    int size = leavePriceArray != null ? leavePriceArray.length() : 0;
                    if(leavePriceArray != null && size > 0){
                        leavePrices = new int[size];
                        for(int i = 0; i < size; i ++){
                            // optInt yields 0 for an entry that is not a number.
                            leavePrices[i] = leavePriceArray.optInt(i);
                        }
                    }
                    JSONArray quickPriceArray = itemsObject.optJSONArray("quick_price_list");
                    size = quickPriceArray != null ? quickPriceArray.length() : 0;
                    if(quickPriceArray != null && size > 0){
                        quickPrices = new int[size];
                        for(int i = 0; i < size; i ++){
                            quickPrices[i] = quickPriceArray.optInt(i);
                        }
                    }
                    // A missing key yields 0, so no label is preselected unless 0 is one of the
                    // options.
                    leaveSelectPrice = itemsObject.optInt("leave_select_price");
                    quickSelectPrice = itemsObject.optInt("quick_select_price");
                    // Both rows are built only after all four fields are set, because each row
                    // reads its list and its current price.
                    showLeavePriceList();
                    showQuickPriceList();
                }
            }
        }, this);
        request.setUserId(userId);
        request.submit();
    }

    @Override
    public void onFailure(int requestId, int actionType, int serverRetCode, String retMsg) {
        super.onFailure(requestId, actionType, serverRetCode, retMsg);
        // Only a failed price load switches to the error state; a failed save is left to the base
        // class.
        if (requestId == 166) {
            showErrorState();
        }
    }

    private void submitPrice(int leavePrice, int quickPrice) {
        SetConsultPriceRequest request = new SetConsultPriceRequest(this);
        request.registerListener(167, new Request.SuccessResponseListner<ResultStatus>() {
            @Override
            public void onSucess(int requestId, ResultStatus response) {
                ToastUtils.showShortToast(context, "修改成功");
                // On success the screen closes without updating its own fields.
                finish();
            }
        }, this);
        request.setUserId(userId);
        request.setLeavePrice(leavePrice);
        request.setQuickPrice(quickPrice);
        request.submit();
    }

    @Override
    public void onReload(int requestCode) {
        super.onReload(requestCode);
        loadPriceData();
    }

}
