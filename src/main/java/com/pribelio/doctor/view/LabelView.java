/*
 * Builds a tappable tag label whose background drawable and text colour come from one of four
 * numbered style slots in LabelStyles. initView applies the constructor's style, text, id tag,
 * layout params and padding once. After construction, setTextContent and setTextMargin only change
 * fields, and setStyle only changes which style a dismissed popup restores. setShowWindowOnClick
 * installs a click listener that opens a delete bubble above the label and switches the label to a
 * temporary style while the bubble is open. The label gets its stored style back when the bubble
 * closes, and tapping the bubble's button calls the OnDeleteListener and then dismisses it.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.config.LabelStyles;

public class LabelView extends TextView{

    public interface OnDeleteListener{
        void onDeleteClick();
    }

    private int flags = 0;

    /**
     * Drawable resource id filled by applyStyle; initView and setLabelStyle put it on the view.
     */
    private int backgroundRes;

    private int textColorRes;

    private FlowLayout.LayoutParams layoutParams;

    /**
     * Style slot restored when the delete popup closes. It is 1 (white) for the XML and plain
     * constructors, and create passes 0 (grey).
     */
    private int style = 1;

    /**
     * Set to 5dp in pixels by initView; it is the base unit for the margins and for setupPadding.
     */
    private int textMargin;

    /**
     * A new PopupWindow is assigned on each click, so the dismiss and delete handlers act on the
     * most recent one.
     */
    private PopupWindow popupWindow;

    /**
     * Stays -1 unless the four-argument constructor supplies it. initView copies it into the
     * label_textview_labelid tag, and setItemId later changes only this field.
     */
    private long itemId = -1;

    private String text;

    /**
     * Caption of the popup's button; setWindowText changes it for popups opened afterwards.
     */
    private String deleteText = "删除";

    private OnDeleteListener deleteListener;

    public LabelView(Context context) {
        super(context);
        initView();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Fields are assigned before initView because initView reads text, itemId and style.
     */
    public LabelView(Context context, String textContent, long itemId, int style) {
        super(context);
        this.text = textContent;
        this.itemId = itemId;
        this.style = style;
        initView();
    }


    /**
     * Returns null for null text. Otherwise it builds a grey (style 0) label, widens the id to
     * long, and uses 12sp text with 8dp/1dp padding in place of the padding set by initView.
     */
    public static LabelView create(Context context, String text, int id) {
        if (text != null) {
            LabelView labelView = new LabelView(context, text, id, 0);
            labelView.setTextSize(12);
            labelView.setPadding(
                    DensityUtils.dpToPx(context, 8),
                    DensityUtils.dpToPx(context, 1),
                    DensityUtils.dpToPx(context, 8),
                    DensityUtils.dpToPx(context, 1));
            labelView.setLayoutMargins(
                    0, 0,
                    DensityUtils.dpToPx(context, 5),
                    0);
            return labelView;
        }
        return null;
    }

    /**
     * applyStyle must run before the colour and background calls, which read the fields it fills.
     * setLayoutMargins must run before setLayoutParams, because layoutParams is null until it
     * builds one. setText must precede setupPadding, which reads length().
     */
    private void initView() {
        applyStyle(style);
        textMargin = DensityUtils.dpToPx(getContext(), 5);
        setLayoutMargins(0, textMargin, textMargin, textMargin);
        setGravity(Gravity.CENTER);
        setLayoutParams(layoutParams);
        setTextColor(getResources().getColor(textColorRes));
        setBackgroundResource(backgroundRes);
        // The plain tag and the keyed tag are separate slots, so the keyed setTag below does not
        // overwrite this one.
        setTag("TextView");
        setTag(R.id.label_textview_labelid, itemId);
        setText(text);
        setupPadding(textMargin);
    }

    /**
     * Inflates a fresh popup layout on every call. The listeners are attached only after
     * showPopupWindow because that is where popupWindow is assigned.
     */
    private void showDeletePopup(TextView textView, int changedStyle) {
        View popupView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_delete_popupwindow, null);
        TextView delete = (TextView) popupView.findViewById(R.id.popup_shortcut_delete);
        delete.setText(deleteText);
        showPopupWindow(textView, popupView);
        // The highlight style applies only while the popup is shown. The dismiss listener then
        // restores the label's own style field, not changedStyle.
        setLabelStyle(changedStyle);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setLabelStyle(style);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setPopupWindowOnclickListener to have been called before the button can
                // be tapped.
                deleteListener.onDeleteClick();
                popupWindow.dismiss();
            }
        });
    }

    private void showPopupWindow(TextView textView, View popupView) {
        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // window can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        // measure(0, 0) passes UNSPECIFIED specs, giving each view's natural height before the
        // popup is positioned.
        textView.measure(0, 0);
        int h = textView.getMeasuredHeight();

        popupView.measure(0, 0);
        int otherHeight = popupView.getMeasuredHeight();
        // showAsDropDown places the popup below the anchor, so shifting it up by both heights puts
        // its bottom at the label's top; e.g. a 30px label and a 40px popup give an offset of -70.
        popupWindow.showAsDropDown(textView, 0, -h - otherHeight);
    }

    /**
     * Maps 0 to grey, 1 to white, 2 to blue and 3 to blue stroke; index 0 of each array is the
     * background and index 1 is the colour. Any other value leaves the previous fields as they
     * were, and nothing is drawn until a caller applies them.
     */
    public void applyStyle(int style) {
        switch (style){
            case 0:
                backgroundRes = LabelStyles.greyLabelStyle[0];
                textColorRes = LabelStyles.greyLabelStyle[1];
                break;
            case 1:
                backgroundRes = LabelStyles.whiteLabelStyle[0];
                textColorRes = LabelStyles.whiteLabelStyle[1];
                break;
            case 2:
                backgroundRes = LabelStyles.blueLabelStyle[0];
                textColorRes = LabelStyles.blueLabelStyle[1];
                break;
            case 3:
                backgroundRes = LabelStyles.blueStrokeLabelStyle[0];
                textColorRes = LabelStyles.blueStrokeLabelStyle[1];
                break;
        }
    }

    /**
     * Builds a new wrap-content FlowLayout.LayoutParams on each call and only stores it in the
     * field; initView is what attaches it to the view.
     */
    public void setLayoutMargins(int left, int top, int right, int bottom) {
        layoutParams = new FlowLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, right, bottom);
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setLabelSingleLine() {
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Applies the style at once but leaves the style field alone, so a later popup dismiss still
     * restores the original style.
     */
    public void setLabelStyle(int style) {
        applyStyle(style);
        setTextColor(getResources().getColor(textColorRes));
        setBackgroundResource(backgroundRes);
    }

    public void setPopupWindowOnclickListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The style given here is the temporary one shown while the delete popup is open.
     */
    public void setShowWindowOnClick(int style) {
        setOnClickListener(new ShowWindowClickListener(this, style));
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTextContent(String text) {
        this.text = text;
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    public void setWindowText(String text) {
        deleteText = text;
    }

    /**
     * Short labels get wider horizontal padding so that their widths come out closer to each
     * other. With a 5px margin, "ab" gives (6-2)*5 = 20px per side, "abc" gives 15px, and "abcd"
     * or longer falls to the else branch with 2*5 = 10px. Null text counts as length 0, which
     * gives 30px.
     */
    public void setupPadding(int textMargin) {
        if (length() < 4) {
            setPadding(
                    (6 - (text == null ? 0 : text.length())) * textMargin,
                    textMargin,
                    (6 - (text == null ? 0 : text.length())) * textMargin,
                    textMargin);
        } else {
            setPadding(
                    2 * textMargin,
                    textMargin,
                    2 * textMargin,
                    textMargin);
        }
    }

    /**
     * Non-static so that it can reach showDeletePopup. It carries the highlight style, and the
     * clicked view serves as the popup's anchor.
     */
    public class ShowWindowClickListener implements OnClickListener {

        private TextView target;

        private int style;

        private ShowWindowClickListener(TextView target, int style) {
            this.target = target;
            this.style = style;
        }

        @Override
        public void onClick(View v) {
            showDeletePopup((TextView) v, style);
        }
    }
}
