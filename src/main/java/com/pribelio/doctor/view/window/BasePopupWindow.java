/*
 * Base for full-screen, focusable popups whose subclasses supply only the content view. The
 * constructor builds that view, installs it and applies shared window defaults. An optional
 * visibility listener gets the concrete class's simple name as a tag when the window opens through
 * showAsDropDown or closes through dismiss.
 */
package com.pribelio.doctor.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private VisibilityListener listener;

    public BasePopupWindow(Context context) {
        this.context = context;
        // init runs inside this constructor, so createContentView is called before any subclass
        // constructor body or field initializer has run; subclasses must reach the context through
        // getContext there.
        init();
    }

    private void init() {
        View view = createContentView();
        if (view != null) {
            setContentView(view);
            // Defaults are skipped when createContentView returns null.
            applyDefaults();
        }
    }

    protected abstract View createContentView();

    protected void applyDefaults() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setAnimationStyle(0);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    /**
     * Closes the window without notifying the listener, unlike dismiss() below.
     */
    public void dismissWithoutCallback() {
        super.dismiss();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismiss(tag);
        }
        super.dismiss();
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xOff, int yOff) {
        if (listener != null) {
            listener.onShow(tag);
        }
        super.showAsDropDown(anchor, xOff, yOff);
    }

    public interface VisibilityListener {
        void onShow(String tag);

        void onDismiss(String tag);
    }
}
