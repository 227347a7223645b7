/*
 * Builds a styled confirm dialog from values stored before it is first shown: title, message,
 * bullet items, icon, an optional custom view and up to two buttons in one of two button layouts.
 * The setters and ConfirmDialogBuilder only store values. onCreate reads them once, shows or hides
 * each part of the inflated layout, and applies window size and cancel rules, so later changes do
 * not reach the views. Button clicks go through overridable hooks that call the stored
 * DialogInterface listeners. On dismiss, the dialog drops its views and context and then forwards
 * to dismissListener.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;

public class ConfirmDialog extends Dialog {
    private TextView messageView;

    private String title;
    private TextView titleView;
    private ImageView iconView;
    private int iconRes;
    private View verticalLine;

    private boolean cancelable = true;
    /**
     * Null means the builder never set outside-touch cancel, so it follows cancelable. TRUE or
     * FALSE overrides that pairing in onCreate.
     */
    private Boolean canceledOnTouchOutside;
    private String positiveText;
    /**
     * Receives which value 1 when the positive button is clicked; see callPositiveListener.
     */
    protected DialogInterface.OnClickListener positiveListener;
    /**
     * Both button fields are assigned in onCreate from the chosen layout and set to null again on
     * dismiss.
     */
    protected Button positiveButton;
    protected Button negativeButton;
    private int positiveBackground;
    private String negativeText;
    private int negativeBackground;
    private int negativeTextColor;
    protected DialogInterface.OnClickListener negativeListener;
    /**
     * Selects the alternate set of buttons, spacers and separator whose ids end in _left. It is
     * read only in onCreate.
     */
    private boolean leftLayout;

    /**
     * Zero in defaultWidth, defaultHeight, width or height means no size of that kind. Only values
     * above zero are written to the window in onCreate.
     */
    private int defaultWidth = 0;
    private int defaultHeight = 0;
    private int width = 0;
    private int height = 0;

    /**
     * When non-null, this view fills dialog_custom and the standard content panel is hidden.
     */
    protected View customView;
    private String otherMessage;
    private boolean showOtherMessage;
    private CharSequence message;
    /**
     * Zero in either max-lines field leaves the TextView's own line limit untouched.
     */
    private int messageMaxLines;
    private int titleMaxLines;
    /**
     * Each string becomes one bulleted row in addItemViews.
     */
    private String[] items;

    /**
     * Drawable resource for the positive button; 0 keeps the layout's background.
     */
    public void setPositiveBackground(int resId) {
        positiveBackground = resId;

    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;

    }

    public void setMessage(CharSequence message) {
        this.message = message;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only stores the flag. onCreate applies it to back-key cancel and outside-touch cancel
     * together. Unlike Dialog.setCancelable, it has no effect once the dialog has been created.
     */
    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;

    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public String[] getItems() {
        return items;
    }

    /**
     * Adds one TextView per item to ll_messageContents and makes that container visible. With null
     * items, the container keeps the visibility the layout gives it. It is called from onCreate; a
     * second call would append the same rows again.
     */
    public void addItemViews() {
        String[] strs = getItems();
        if (strs != null) {
            ViewGroup vg = (ViewGroup) findViewById(R.id.ll_messageContents);
            vg.setVisibility(View.VISIBLE);
            Resources res = getContext().getResources();
            Drawable draw = res.getDrawable(R.drawable.msg_blue_bg);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size here. One drawable instance is shared by all item rows.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            int dp5 = DensityUtils.dpToPx(getContext(), 5.0F);
            for (int i = 0; i < strs.length; i++) {
                TextView tv = new TextView(getContext());
                tv.setText(strs[i]);
                tv.setTextColor(res.getColor(R.color.eh_dark));
                tv.setTextSize(13.0F);
                // Each row gets 10 dp of padding left and right and 5 dp below, plus 8 dp between
                // the bullet and the text.
                tv.setPadding(dp5 * 2, 0, dp5 * 2, dp5);
                tv.setCompoundDrawables(draw, null, null, null);
                tv.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 8.0F));
                vg.addView(tv);
            }
        }

    }

    private int extraResId;

    public void setExtraResId(int resId) {
        this.extraResId = resId;

    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;

    }

    public void setPositiveText(String text) {
        this.positiveText = text;

    }

    public void setLeftLayout(boolean isLeftLyout) {
        this.leftLayout = isLeftLyout;

    }

    /**
     * Installed in onCreate. On dismiss it runs the onDismissed hook, removes itself, and drops
     * the references to the custom view, context and buttons. It then forwards to dismissListener
     * with a null DialogInterface argument.
     */
    protected android.content.DialogInterface.OnDismissListener createDismissListener() {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                onDismissed();
                // After these lines, context, customView and both buttons are null, so code that
                // runs after dismiss must not rely on them.
                ConfirmDialog.this.setOnDismissListener(null);
                ConfirmDialog.this.customView = null;
                ConfirmDialog.this.context = null;
                ConfirmDialog.this.positiveButton = null;
                ConfirmDialog.this.negativeButton = null;
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            }

        };
    }

    /**
     * Optional extra dismiss callback for subclasses, called last by the listener from
     * createDismissListener.
     */
    protected DialogInterface.OnDismissListener dismissListener;

    protected void setDefaultWidth(int defaultWidth) {

        this.defaultWidth = defaultWidth;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;

    }

    private final int invalidValue;

    protected Context context;

    /**
     * The context is kept in its own field for setDefaultSize and is cleared on dismiss.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.alert);
        invalidValue = -1;
        this.context = context;
    }

    /**
     * The dialog is dismissed only when callPositiveListener returns true. A subclass can override
     * that method and return false to keep the dialog open, for example after failed input checks.
     */
    protected View.OnClickListener createPositiveClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callPositiveListener()) {
                    dismiss();
                }
            }
        };
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Unlike the positive path, a negative click always dismisses after calling the listener.
     */
    protected View.OnClickListener createNegativeClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callNegativeListener();

                dismiss();
            }
        };
    }

    public void setTitleMaxLines(int maxLines) {
        this.titleMaxLines = maxLines;
    }

    /**
     * Hook for subclasses. It runs first inside the dismiss listener, while the views and context
     * are still set.
     */
    protected void onDismissed() {

    }

    public void setMessageMaxLines(int maxLines) {
        this.messageMaxLines = maxLines;
    }

    /**
     * Called at the start of onCreate. It sets defaultWidth to 300 dp converted to pixels; a
     * subclass can override it to choose another default size.
     */
    protected void setDefaultSize() {
        setDefaultWidth(DensityUtils.dpToPx(context, 300.0F));
    }

    protected void callNegativeListener() {
        if (negativeListener != null) {
            // The listener receives this dialog and which value 0.
            negativeListener.onClick(this, 0);
        }
    }

    /**
     * Passes which value 1 and returns true. The return value decides whether the positive click
     * dismisses the dialog.
     */
    protected boolean callPositiveListener() {
        if (positiveListener != null) {
            positiveListener.onClick(this, 1);
        }
        return true;
    }

    protected CharSequence getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }

    protected int getIconRes() {
        return iconRes;
    }

    protected String getOtherMessage() {
        return otherMessage;
    }

    protected int getDefaultWidth() {
        return defaultWidth;
    }

    protected int getDefaultHeight() {
        return defaultHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below reads the stored fields, so setters must run before the first show,
        // which triggers onCreate.
        setContentView(R.layout.v2_dialog_base);
        setDefaultSize();
        // The separator view chosen here is shown or hidden later, depending on whether a negative
        // button exists.
        if (leftLayout) {
            verticalLine = findViewById(R.id.dialog_vertical_line_left);
        } else {
            verticalLine = findViewById(R.id.dialog_vertical_line);
        }
        // The message and title views are switched on only when their text is non-null; otherwise
        // they keep the layout's visibility.
        if (getMessage() != null) {
            messageView = (TextView) findViewById(R.id.dialog_message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getMessage());
            if (getMessageMaxLines() != 0) {
                messageView.setMaxLines(getMessageMaxLines());
            }
        }
        if (getTitle() != null) {
            titleView = (TextView) findViewById(R.id.dialog_message_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getTitle());
            if (getTitleMaxLines() != 0) {
                titleView.setMaxLines(getTitleMaxLines());
            }
        }
        addItemViews();
        TextView extraView = (TextView) findViewById(R.id.dialog_message_other);
        // The extra text is always assigned but is visible only when showOtherMessage is true.
        extraView.setText(getOtherMessage());

        if (showOtherMessage) {
            extraView.setVisibility(View.VISIBLE);
        } else {
            extraView.setVisibility(View.GONE);
        }
        iconView = (ImageView) findViewById(R.id.dialog_message_icon);
        // Setting resource 0 clears the background, so with no icon the view is empty and is then
        // hidden.
        iconView.setBackgroundResource(getIconRes());

        if (getIconRes() != 0) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Each branch hides exactly one of the two panels: a custom view replaces the standard
        // content panel, and without one the custom panel is hidden.
        if (customView != null) {
            FrameLayout custom = (FrameLayout) findViewById(R.id.dialog_custom);
            // WindowManager.LayoutParams is accepted by addView because it extends
            // ViewGroup.LayoutParams.
            custom.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
        }

        if (leftLayout) {
            positiveButton = (Button) findViewById(R.id.dialog_positivebutton_left);
            negativeButton = (Button) findViewById(R.id.dialog_negativebutton_left);
            findViewById(R.id.dialog_bottom_left).setVisibility(View.VISIBLE);
        } else {
            positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
            negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
            findViewById(R.id.dialog_bottom).setVisibility(View.VISIBLE);
        }
        // A null or empty positive text hides the positive button and shows the two spacer views
        // of the chosen layout. The click listener is attached only when the button is used.
        if (positiveText != null && positiveText.length() > 0) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(createPositiveClickListener());
            if (positiveBackground != 0) {
                positiveButton.setBackgroundResource(positiveBackground);
            }
        } else {
            positiveButton.setVisibility(View.GONE);
            if (leftLayout) {
                findViewById(R.id.dialog_leftspacer_left).setVisibility(View.VISIBLE);
                findViewById(R.id.dialog_rightspacer_left).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dialog_leftspacer).setVisibility(View.VISIBLE);
                findViewById(R.id.dialog_rightspacer).setVisibility(View.VISIBLE);
            }

        }
        // The separator line is visible only together with the negative button.
        if (negativeText != null && negativeText.length() > 0) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(createNegativeClickListener());
            if (negativeBackground != 0) {
                negativeButton.setBackgroundResource(negativeBackground);
            }
            // Zero means no text color was given, so the layout's color stays.
            if (negativeTextColor != 0) {
                negativeButton.setTextColor(negativeTextColor);
            }
            verticalLine.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
        // Size precedence is default size, then getWidth/getHeight, then fullScreen, each later
        // step overwriting the earlier one. Example: defaultWidth 900 and a getWidth override
        // returning 700 give a window width of 700. With fullScreen set, both dimensions become
        // MATCH_PARENT.
        LayoutParams params = getWindow().getAttributes();
        if (getDefaultWidth() > 0) {
            params.width = getDefaultWidth();
        }
        if (getDefaultHeight() > 0) {
            params.height = getDefaultHeight();
        }
        if (getWidth() > 0) {
            params.width = getWidth();
        }
        if (getHeight() > 0) {
            params.height = getHeight();
        }
        if (fullScreen) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        // Back-key cancel and outside-touch cancel are switched together unless the builder set
        // the outside touch on its own.
        if (cancelable) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        // An explicit outside-touch setting from the builder overrides the paired one above.
        if (canceledOnTouchOutside != null) {
            setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        // The changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(params);
        // Replaces any dismiss listener set earlier with the clearing listener; extra callbacks go
        // through dismissListener.
        setOnDismissListener(createDismissListener());
        // The window resizes when the soft keyboard opens, so inputs in a custom view stay
        // reachable.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Wraps a single ConfirmDialog created in the constructor. Every setter forwards to it and
     * returns the builder for chaining.
     */
    public static class ConfirmDialogBuilder {
        private ConfirmDialog dialog;

        public ConfirmDialogBuilder(Context context) {
            this.dialog = new ConfirmDialog(context);

        }

        public ConfirmDialogBuilder setIconRes(int iconRes) {

            dialog.setIconRes(iconRes);
            return this;
        }

        public ConfirmDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            dialog.setPositiveListener(listener);
            return this;
        }

        public ConfirmDialogBuilder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable2(cancelable);
            return this;
        }

        public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            // Writes the Boolean field directly, turning it from null into an explicit value that
            // onCreate applies after the cancelable pair.
            dialog.canceledOnTouchOutside = cancel;
            return this;
        }

        public ConfirmDialogBuilder setItems(String[] items) {
            dialog.setItems(items);
            return this;
        }

        /**
         * Shows the dialog before returning it, which runs onCreate with the values set so far.
         * getDialog returns the same dialog without showing it.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = getDialog();
            dialog.show();
            return dialog;
        }

        public ConfirmDialogBuilder setPositiveBackground(int resId) {
            dialog.setPositiveBackground(resId);
            return this;
        }

        public ConfirmDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            dialog.setNegativeListener(listener);
            return this;
        }

        public ConfirmDialogBuilder setPositiveText(String text) {
            dialog.setPositiveText(text);
            return this;
        }

        public ConfirmDialogBuilder setLeftLayout(boolean isLeftLayout) {
            dialog.setLeftLayout(isLeftLayout);
            return this;
        }

        public ConfirmDialog getDialog() {

            return dialog;
        }

        public ConfirmDialogBuilder setExtraResId(int resId) {
            dialog.setExtraResId(resId);

            return this;
        }

        public ConfirmDialogBuilder setNegativeTextColor(int color) {
            dialog.negativeTextColor = color;
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(String text) {
            dialog.setNegativeText(text);
            return this;
        }

        public ConfirmDialogBuilder setTitleMaxLines(int maxLines) {
            dialog.setTitleMaxLines(maxLines);
            return this;
        }

        public ConfirmDialogBuilder setMessageMaxLines(int maxLines) {
            dialog.setMessageMaxLines(maxLines);
            return this;
        }
    }

    private int spare = 0;
    private boolean fullScreen;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTitleMaxLines() {
        return titleMaxLines;
    }

    public int getMessageMaxLines() {
        return messageMaxLines;
    }
}
