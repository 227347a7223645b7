/*
 * A layout of three icons, inflated from a resource, that each move back and forth along the x
 * axis under their own infinitely repeating animator. startAnimation builds all three animators
 * from the current duration and offset and starts them. stopAnimation ends and cancels them. The
 * setters only affect the next call to startAnimation, because the values are read when the
 * animators are built.
 */
package com.pribelio.doctor.view.ptr;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelio.doctor.R;

public class LoadingIconsAnimationView extends RelativeLayout {

    private ImageView icon1View;
    private ImageView icon2View;
    private ImageView icon3View;
    private Context context;
    /**
     * Length of one animation cycle in milliseconds, shared by all three icons and 2500 by
     * default.
     */
    private long animationDuration = 2500;
    /**
     * Unit of horizontal offset in pixels. With 30, the first icon travels 0, 30, 60 and back to
     * 0.
     */
    private float iconMoveDeviant = 30;

    protected ObjectAnimator firstIconAnimator;
    protected ObjectAnimator secondIconAnimator;
    protected ObjectAnimator thirdIconAnimator;

    public LoadingIconsAnimationView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LoadingIconsAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LoadingIconsAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.loading_three_icon, this);
        icon1View = (ImageView) findViewById(R.id.icon1);
        icon2View = (ImageView) findViewById(R.id.icon2);
        icon3View = (ImageView) findViewById(R.id.icon3);
    }

    /**
     * New animators are built on every call. Each uses four values, giving three segments per
     * cycle. With an offset of 30, icon two goes 0, 30, -30, 0 and icon three goes 0, -60, -30, 0.
     */
    public void startAnimation() {
        //translationX做一个往返的效果
        firstIconAnimator = ObjectAnimator.ofFloat(icon1View, "translationX", 0, iconMoveDeviant, iconMoveDeviant * 2, 0);
        firstIconAnimator.setDuration(animationDuration );
        firstIconAnimator.setRepeatMode(ObjectAnimator.RESTART);
        firstIconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        firstIconAnimator.start();

        secondIconAnimator = ObjectAnimator.ofFloat(icon2View, "translationX", 0, iconMoveDeviant, -iconMoveDeviant, 0);
        secondIconAnimator.setDuration(animationDuration).setRepeatMode(ObjectAnimator.RESTART);
        secondIconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        secondIconAnimator.start();

        thirdIconAnimator = ObjectAnimator.ofFloat(icon3View, "translationX", 0, -iconMoveDeviant * 2, -iconMoveDeviant, 0);
        thirdIconAnimator.setDuration(animationDuration).setRepeatMode(ObjectAnimator.RESTART);
        thirdIconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        thirdIconAnimator.start();
    }

    public void stopAnimation() {
        // The animators stay null until startAnimation has run, so stopping before that does
        // nothing.
        if (firstIconAnimator == null || secondIconAnimator == null || thirdIconAnimator == null) {
            return;
        }
        // Listeners are removed first so that none of them is called by end or cancel. end() then
        // puts each icon at its last value, translationX 0, so the icons rest at their starting
        // place.
        firstIconAnimator.removeAllListeners();
        firstIconAnimator.end();
        firstIconAnimator.cancel();

        secondIconAnimator.removeAllListeners();
        secondIconAnimator.end();
        secondIconAnimator.cancel();

        thirdIconAnimator.removeAllListeners();
        thirdIconAnimator.end();
        thirdIconAnimator.cancel();
    }
    /**
     * 一个完整的动画周期时间
     */
    public void setCompleteAnimationTime(long time) {
        this.animationDuration = time;
    }
    /**
     * 设置动画的位移
     */
    public void setIconMoveDeviant(float deviant) {
        this.iconMoveDeviant = deviant;
    }
}
