// Stand-in for the SpringView pull-to-refresh library (com.liaoinstan.springview), which is not served here.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container around one scrolling child: pulling down at the top refreshes, pulling up at the
 * bottom loads more. The child follows the finger (at half speed); released past the trigger
 * distance it stays there and the listener is called, until onFinishFreshAndLoad() moves it back.
 * Give says which callbacks are made: BOTH, TOP (refresh only), BOTTOM (load more only), NONE.
 */
public class SpringView extends FrameLayout {

    public enum Type { OVERLAP, FOLLOW }

    public enum Give { BOTH, TOP, BOTTOM, NONE }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private static final int BACK_DURATION = 200;

    private Type type = Type.OVERLAP;
    private Give give = Give.BOTH;
    private OnFreshListener listener;

    private final int touchSlop;
    /**
     * Trigger and max pull are fixed at 60dp and 150dp here, while in SpringView they come from
     * the drag heights of the header and footer.
     */
    private final float triggerDistance;
    private final float maxDistance;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean busy;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = 60 * density;
        maxDistance = 150 * density;
    }

    public void setType(Type type) {
        // The type is kept but never read, since this stub draws no header or footer; in
        // SpringView it sets whether the content overlaps them or they move with it.
        this.type = type;
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load-more: the content moves back into place. */
    public void onFinishFreshAndLoad() {
        busy = false;
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(BACK_DURATION).start();
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!isEnabled() || busy || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop
                        && ((dy > 0 && !content.canScrollVertically(-1)) || (dy < 0 && !content.canScrollVertically(1)))) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = content.getTranslationY() + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                content.setTranslationY(Math.max(-maxDistance, Math.min(maxDistance, offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release(content);
                return true;
            default:
                return true;
        }
    }

    private void release(View content) {
        float offset = content.getTranslationY();
        boolean refresh = offset >= triggerDistance && (give == Give.BOTH || give == Give.TOP);
        boolean loadMore = offset <= -triggerDistance && (give == Give.BOTH || give == Give.BOTTOM);
        if (listener != null && (refresh || loadMore)) {
            busy = true;
            content.animate().translationY(refresh ? triggerDistance : -triggerDistance).setDuration(BACK_DURATION).start();
            if (refresh) {
                listener.onRefresh();
            } else {
                listener.onLoadmore();
            }
        } else {
            content.animate().translationY(0).setDuration(BACK_DURATION).start();
        }
    }
}
