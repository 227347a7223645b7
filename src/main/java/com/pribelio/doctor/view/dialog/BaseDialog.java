/*
 * Base for the app's dialogs: the one-argument constructor applies the no-title style, makes the
 * dialog cancelable, anchors it to the bottom and sets its window animation. Subclasses can move
 * it with setGravity. Its onClick is empty, so subclasses calling super.onClick add no behaviour.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.pribelio.doctor.R;

/**
 * 基类弹窗
 */
public class BaseDialog extends Dialog implements View.OnClickListener{

    protected int verticalMargin = 40;
    protected int horizontalMargin = 20;
    protected Context context;

    /**自定义风格弹窗
     * @param context 上下文
     * @param theme 弹窗风格文件
     */
    public BaseDialog(Context context, int theme) {
        // Only the one-argument constructor stores context, so dialogs built through this
        // constructor leave the context field null.
        super(context, theme);
    }

    /**默认提示弹窗,弹窗风格文件从下方出现
     * @param context 上下文
     */
    public BaseDialog(Context context) {
        this(context, R.style.no_title_dialog);
        this.context = context;
        setCancelable(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.takepic_dialog_style);
    }

    /**
     * 设置弹窗显示位置, eg:Gravity.BOTTOM Gravity.CENTER 等等
     * @param direction 位置参数
     */
    protected void setGravity(int direction){
        getWindow().setGravity(direction);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void show() {
        super.show();
    }
}
