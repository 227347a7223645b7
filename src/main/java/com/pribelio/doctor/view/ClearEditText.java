/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the field when that icon is tapped. Focus and text-change callbacks toggle the
 * icon, and onTouchEvent tests whether the finger lifts over the icon area.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pribelio.doctor.R;

/**
 * 带有清除功能的EditText
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable. One declared in XML is used; otherwise the default delete
        // icon is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.edit_delete_btn);
        }
        // Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws with the drawable's existing bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Remembered so onTextChanged shows the icon only while focused.
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    private boolean focused;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Example: width 300, total right padding 60 and right padding 10 make x from 241
                // to 289 count, which is the icon plus its drawable padding. y must fall within
                // the icon's height, centered vertically.
                boolean touchable = x > (getWidth()
                        - getTotalPaddingRight())
                        && (x < ((getWidth() - getPaddingRight())));
                int iconHeight = getCompoundDrawables()[2].getBounds().height();
                int iconTop = (getHeight() - iconHeight) / 2;
                boolean verticalTouched = y > iconTop && y < iconTop + iconHeight;

                if (touchable && verticalTouched) {
                    // Clearing fires onTextChanged, which hides the icon. The event still goes to
                    // super so normal cursor handling runs.
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
