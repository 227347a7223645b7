/*
 * Vertical index strip that draws a list of strings in fixed 17dp rows, centred vertically in the
 * view, and enlarges and bolds the row under the finger. onMeasure and setLetters both compute
 * offsetTop, and dispatchTouchEvent uses that same offset and row height to map a touch to a row.
 * Each newly entered row is reported through the TextListener, and lifting the finger clears the
 * highlight without a callback.
 */
package com.pribelio.doctor.view;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.doctor.R;
import com.pribelio.doctor.ui.TextListener;

import java.util.ArrayList;
import java.util.List;

public class LetterView extends View {
    private List<String> letters;
    private int normalColor;
    private int selectedColor;
    private float normalTextSize;
    private float selectedTextSize;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * The row height does not depend on the view height, so a list taller than the view makes
     * offsetTop negative and some rows are drawn outside the view.
     */
    private float itemHeight;
    private int viewWidth;
    private int viewHeight;
    private float offsetTop;
    /**
     * Shared by every row; onDraw resets it after each row so that the settings of one row don't
     * carry over to the next.
     */
    private Paint paint = new Paint();
    private Rect bounds = new Rect();


    private TextListener listener;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues(context,attrs);
    }

    /**
     * Both colours use the same resource, so a selected row stands out only by size and boldness.
     * Starting with an empty list lets drawing and touch run before setLetters is called.
     */
    private void initValues(Context context,AttributeSet attrs) {
        letters = new ArrayList<>();
        normalColor = context.getResources().getColor(R.color.eh_light_black);
        selectedColor = context.getResources().getColor(R.color.eh_light_black);
        normalTextSize = DensityUtils.spToPx(11f);
        selectedTextSize = DensityUtils.spToPx(13f);
        itemHeight = DensityUtils.dpToPx(17f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
         final float y=event.getY();
        final int oldChoose = selectedIndex;
        // The cast truncates toward zero. With offsetTop 100 and itemHeight 50, y 180 gives row 1,
        // and y 60 gives -0.8, which becomes row 0, so a touch up to one row above the strip still
        // picks the first row.
        final int newChoose = (int) ((y - offsetTop) / itemHeight);
        switch (action) {
            case MotionEvent.ACTION_UP: {
                selectedIndex = -1;
                invalidate();
                break;
            }
            // DOWN, MOVE and CANCEL all come here. Only a change into a valid row updates the
            // selection; an out-of-range row keeps the old highlight but still redraws.
            default: {
                if (oldChoose != newChoose) {
                    if (newChoose >= 0 && newChoose < letters.size()) {
                        selectedIndex = newChoose;
                        // The selection is updated even when no listener is set.
                        if(listener!=null){
                            paint.getTextBounds(letters.get(selectedIndex),0,letters.get(selectedIndex).length(),bounds);
                            listener.onTextPicked(letters.get(newChoose));
                        }
                    }
                    invalidate();
                }
                break;
            }
        }
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < letters.size(); i++) {
            paint.setAntiAlias(true);
            paint.setTextSize(i == selectedIndex ? selectedTextSize : normalTextSize);
            paint.setColor(i == selectedIndex ? selectedColor : normalColor);
            paint.setTypeface(i==selectedIndex? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setFakeBoldText(i==selectedIndex);
            paint.getTextBounds(letters.get(i),
                    0, letters.get(i).length(),
                    bounds);
            // Centres each glyph horizontally using its own bounds. The baseline goes half the
            // glyph height below the row centre.
            float xPos = (int)(viewWidth * 0.5 - bounds.width()*0.5);
            // With offsetTop 10, itemHeight 50 and a glyph 20px tall, row 2 gets its baseline at
            // 10 + 100 + 35 = 145.
            float yPos = offsetTop + (itemHeight * i + (int)((itemHeight + bounds.height())*0.5));
            canvas.drawText(letters.get(i), xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // offsetTop is computed at measure time and again whenever setLetters changes the count.
        offsetTop = (viewHeight - letters.size()*itemHeight)/2f;
    }

    /**
     * A null list throws at size(). Before the first measure viewHeight is 0, so the offset stays
     * negative until onMeasure recomputes it.
     */
    public void setLetters(List<String> letters) {
        this.letters = letters;
        offsetTop = (viewHeight - letters.size()*itemHeight)/2f;
        invalidate();
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }
}
