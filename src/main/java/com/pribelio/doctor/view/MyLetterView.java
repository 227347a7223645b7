/*
 * Side index of a fixed A–Z plus "#" that splits the view height evenly among its 27 entries,
 * draws them, and maps each touch height to an entry. An entry is selected, highlighted, shown in
 * the hint TextView and reported to the listener only when alphaList contains it, so letters
 * without data do nothing. Lifting the finger clears the highlight, the background and the hint.
 */
package com.pribelio.doctor.view;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pribelio.doctor.R;

import java.util.List;

/**
 * 本view为右侧自定义字母的view
 */
public class MyLetterView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String sign);
    }

    private OnTouchingLetterChangedListener touchListener;
    private Paint paint = new Paint();

    private int selectedIndex = -1;
    private TextView hintView;
    private List<String> alphaList;

    /**
     * The array order defines the row index used both for drawing and for touch mapping.
     */
    public static String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public MyLetterView(Context context) {
        super(context);
    }

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Entries are compared with equals, so they must match exactly; "a" does not match "A".
     */
    public void setAllAlphaList(List<String> list) {
        this.alphaList = list;
    }

    public List<String> getAllAlphaList() {
        return alphaList;
    }

    /**
     * 在指定位置绘制文字
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division leaves the remainder unused at the bottom. A height of 540 gives 20px
        // rows, and 550 also gives 20px rows with 10px left below "#".
        int itemHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(R.color.color_bottom_text_normal));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtils.spToPx(12));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // 绘制单个字母
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of each row, so row 0 with 20px rows draws at y 20.
            float yPos = itemHeight * i + itemHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            paint.reset();
        }

    }

    /**
     * 监听触屏（按下，抬起，移动等）
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = touchListener;

        // Uses the fraction of the full height rather than the integer row height, so it can
        // differ slightly from the drawn rows. With a height of 540, y 100 gives 100/540*27 = 5,
        // which is "F". This local shadows the field, which is reached through this.
        final int selectedIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP: {
                // Lifting the finger restores a transparent background.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                this.selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            default: {
                if (oldSelectedIndex != selectedIndex) {
                    if (selectedIndex >= 0 && selectedIndex < LETTERS.length) {
                        boolean isHasThisLetter = false;
                        // With a null or empty alphaList no letter matches, so touches do nothing
                        // until ACTION_UP resets the view.
                        if (alphaList != null && alphaList.size() > 0) {
                            for (String alpha : alphaList) {
                                if (LETTERS[selectedIndex].equals(alpha)) {
                                    isHasThisLetter = true;
                                }
                            }
                        }
                        if (isHasThisLetter) {
                            setBackgroundResource(R.drawable.v2_sortlistview_sidebar_background);
                            if (listener != null) {
                                listener.onTouchingLetterChanged(LETTERS[selectedIndex]);
                            }
                            if (hintView != null) {
                                hintView.setText(LETTERS[selectedIndex]);
                                hintView.setVisibility(View.VISIBLE);
                            }
                            // Only letters that are present become selected. Passing over a
                            // missing letter keeps the previous highlight, and coming back onto
                            // the highlighted letter does not fire the listener again.
                            this.selectedIndex = selectedIndex;
                            invalidate();
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }
}
