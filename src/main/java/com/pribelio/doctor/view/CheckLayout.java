/*
 * Clickable row with a text label and an arrow image that acts as a Checkable. Each click toggles
 * the checked flag, which refreshes the drawable state, rotates the arrow and notifies an optional
 * listener. The checked flag is merged into the drawable state so state-list backgrounds can react
 * to it.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class CheckLayout extends LinearLayout implements View.OnClickListener, Checkable {
    private TextView label;
    private ImageView arrow;

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_check_layout, this);

        setOnClickListener(this);

        label = (TextView) findViewById(R.id.text);
        arrow = (ImageView) findViewById(R.id.image_arrow);
    }

    private void updateArrow() {
        // The arrow is at -90 degrees when checked and 90 when not. It changes only when the flag
        // changes, so until then the rotation from the layout is kept.
        arrow.setRotation(isChecked() ? -90 : 90);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so state_checked can be merged without overflowing the
        // array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener sees only real changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            updateArrow();
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    private OnCheckedChangeListener checkedListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckLayout checkLayout, boolean isChecked);
    }

}
