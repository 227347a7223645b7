/*
 * Screen that shows and edits a count limit kept on the server. On create, it binds the views and
 * fetches the current count with its minimum and maximum into a FreeNumberBean, then shows the
 * count in a text view. The button switches between a read mode and an edit mode. In edit mode a
 * text watcher copies each edit into the same bean, and a second press checks the value against
 * the fetched bounds before sending it. The bean is the state shared by the fetch, the watcher and
 * the submit.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pribelio.common.util.Tools;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.app.VolleyActivity;
import com.pribelio.doctor.bean.FreeNumberBean;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.utils.volley.ErrorMessages;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文设置
 */
public class FreeNumberSettingActivity extends VolleyActivity {


    private TextView resultText;
    private EditText numberEdit;
    private Button modifyButton;

    /**
     * Holds the server's count and bounds plus the edited text; loadNumber creates it
     * synchronously, so it already exists when the text watcher is attached.
     */
    private FreeNumberBean numberBean;

    private void setupListeners() {
        modifyButton.setOnClickListener(this);
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke overwrites the bean's number, so submitNumber reads the latest
                // typed text from the bean rather than from the view.
                numberBean.setNumber(s.toString());
            }
        });
    }

    private void loadNumber() {
        // Creation is guarded so that a second call keeps the existing bean; this runs before the
        // request is queued, not in the response.
        if (numberBean == null) {
            numberBean = new FreeNumberBean();
        }
        // The session key bytes are sent hex-encoded as a query parameter.
        String url = ApiUrls.askMaxCountUrl + "?session_key=" + Tools.bytesToHex(DoctorApplication.getInstance2().getSessionBytes());
        addRequest(new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.debug("dev", response);
                try {
                    JSONObject baseObj = new JSONObject(response);
                    JSONObject result = baseObj.optJSONObject("result");
                    // A zero err_code means success; any other value is shown raw as a toast, and
                    // the bean is left without server values.
                    if (result.optInt("err_code") == 0) {
                        numberBean.setNumber(result.optString("ask_count"));
                        // optInt returns 0 for a missing key, so an absent bound becomes 0 and is
                        // used as-is by the checks in submitNumber.
                        numberBean.setMaxCount(result.optInt("ask_max_count"));
                        numberBean.setMinCount(result.optInt("ask_min_count"));
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText(result.optString("ask_count"));
                    } else {
                        ToastUtils.showShortToast(context, result.optInt("err_code") + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int code) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(code));
            }
        }));
    }

    private void initViews() {
        resultText = (TextView) findViewById(R.id.tv_show_result);
        numberEdit = (EditText) findViewById(R.id.et_free_number);
        modifyButton = (Button) findViewById(R.id.btn_modify);
    }

    private void submitNumber() {
        if (numberBean == null) return;
        int value = 0;
        try {
            // A blank or non-numeric entry throws here and value stays 0, which is then checked
            // against the minimum; with a minimum of 1, typing "abc" gives 0 and shows the too-few
            // dialog.
            value = Integer.parseInt(numberBean.getNumber().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("dev", "value:" + value + "--min:" + numberBean.getMinCount() + "---max:" + numberBean.getMaxCount());
        // Both bounds are inclusive: with min 5 and max 50, the values 5 and 50 are sent, while 4
        // or 51 show a dialog and return without a request.
        if (value < numberBean.getMinCount()) {
            MessageDialog dialog = new MessageDialog(FreeNumberSettingActivity.this);
            dialog.setData(R.drawable.icon_jinggao, "操作失败", "不得少于<font color='red'>" +
                    numberBean.getMinCount() + "</font>单，请重新输入", "知道了");
            dialog.show();
            return;
        }

        if (value > numberBean.getMaxCount()) {
            MessageDialog dialog = new MessageDialog(FreeNumberSettingActivity.this);
            dialog.setData(R.drawable.icon_jinggao, "操作失败", "不得超过<font color='red'>" +
                    numberBean.getMaxCount() + "</font>单，请重新输入", "知道了");

            dialog.show();
            return;
        }
        String url = ApiUrls.updateAskMaxCountUrl + String.format("?session_key=%s&count=%s", Tools.bytesToHex(app.getSessionBytes()), value);
        // The value is copied into a final local so the anonymous listener can use the submitted
        // count.
        final int count = value;
        addRequest(new VolleyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject baseObj = new JSONObject(response);
                    JSONObject result = baseObj.optJSONObject("result");
                    if (result.optInt("err_code") == 0) {
                        MessageDialog dialog = new MessageDialog(FreeNumberSettingActivity.this);
                        dialog.setData(R.drawable.icon_cg, "操作成功", "<font color='#4A4A4A'>上限设置已生效</font>", "确定");
                        dialog.show();
                        // On success the screen goes back to read mode: the edit box hides, the
                        // stored and displayed number become the sent value, the button text
                        // changes, and the soft keyboard is asked to stay hidden.
                        numberEdit.setVisibility(View.GONE);

                        numberBean.setNumber(count + "");
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText(count + "");
                        modifyButton.setText("修改上限");
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } else {
                        ToastUtils.showShortToast(context, result.optInt("err_code") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int code) {
                ToastUtils.showShortToast(context, ErrorMessages.getErrorMessage(code));
            }
        }));
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headTitleLayout) {
        super.setTitleBackListener(headTitleLayout);
        headTitleLayout.setTitle("图文设置");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button also acts as a mode switch: while the edit box is hidden, a press only opens
        // edit mode, prefilled with the current number and with the keyboard shown; a submit
        // happens only on a press while the box is visible.
        if (numberEdit.getVisibility() == View.GONE) {
            modifyButton.setText("保存");
            numberEdit.setVisibility(View.VISIBLE);
            numberEdit.setText(numberBean.getNumber());
            resultText.setVisibility(View.GONE);
            numberEdit.setFocusable(true);
            numberEdit.setFocusableInTouchMode(true);
            numberEdit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            // Only the modify button submits; any other view reaching this listener in edit mode
            // gets just the superclass handling.
            switch (v.getId()) {
                case R.id.btn_modify:
                    submitNumber();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadNumber because the response handler writes to resultText;
        // loadNumber runs before setupListeners so the bean exists before the watcher can fire.
        setContentViewWithState(R.layout.activity_free_number_setting, true);
        initViews();
        loadNumber();
        setupListeners();
    }
}
