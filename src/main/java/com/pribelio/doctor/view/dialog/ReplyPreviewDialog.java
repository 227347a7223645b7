/*
 * Previews a shortcut reply in a screen-wide dialog, as editable text or as an image, chosen by
 * the type passed to setData before show. show rebuilds the layout on every call, then widens the
 * window to the screen width. In text mode the field starts from the saved reply and writes each
 * change back to DoctorPrefs; in image mode tapping the picture opens it in ImageBrowseActivity.
 * The caller's listener goes on the main button.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.ScreenUtils;
import com.pribelio.doctor.utils.StringUtils;

/**
 * 快捷回复窗口
 */
public class ReplyPreviewDialog extends Dialog{
    private LinearLayout textLayout;
    private LinearLayout imageLayout;
    private EditText editText;
    private ImageView image;
    private ImageView closeButton;
    private Button button;

    /**
     * Supplied through setData for the main button; when null, the button gets no listener.
     */
    private View.OnClickListener clickListener;

    private String imageUrl;

    /**
     * 1 shows the text layout and 2 the image layout; any other value leaves both as the layout
     * file defines them.
     */
    private int type;
    private Context context;
    private Resources resources;
    private InputWatcher watcher;

    public ReplyPreviewDialog(Context context) {
        super(context, R.style.MenuDialog);
        this.context = context;
        resources = context.getResources();
        // Touching outside the window cancels this dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Runs from show on every call, so each show sets fresh content and listeners from the current
     * setData values.
     */
    private void initViews(){
        View view = getLayoutInflater().inflate(R.layout.widget_shortcutreply_preview_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textLayout = (LinearLayout) view.findViewById(R.id.dialog_text_layout);
        imageLayout = (LinearLayout) view.findViewById(R.id.dialog_img_layout);

        image = (ImageView) view.findViewById(R.id.dialog_image);

        editText = (EditText) view.findViewById(R.id.dialog_edittext);
        button = (Button) view.findViewById(R.id.dialog_btn);
        closeButton = (ImageView) view.findViewById(R.id.dialog_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (type == 1){
            textLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            setupTextInput();
        }else if (type == 2){
            textLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            setupImagePreview();
        }

        if (clickListener != null){
            button.setOnClickListener(clickListener);
        }
    }

    private void setupTextInput(){

        // setText runs before the watcher is attached, so loading the saved text is not written
        // back to the prefs.
        watcher = new InputWatcher();
        editText.setText(DoctorPrefs.getShortcutReplyContent(context));
        StringUtils.setMaxLengthWithToast(context, editText, 399, resources.getString(R.string.advice_document_edit_max_prompt));
        editText.removeTextChangedListener(watcher);
        editText.addTextChangedListener(watcher);
        // While a finger is down on the field, the parent is asked not to intercept touches, so
        // scrolling inside the text is not taken by an enclosing scroller; returning false keeps
        // the EditText's own handling.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    private void setupImagePreview(){
        // With a null or empty URL the image stays blank and has no click handler.
        if (!TextUtils.isEmpty(imageUrl)){
            ImageLoader.displayImage(image,imageUrl);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, or the cast throws ClassCastException.
                    ImageBrowseActivity.launchWithUrl((Activity) context, imageUrl);
                }
            });
        }
    }

    /**
     * Saves after every edit, so the stored reply follows the field's current text.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            DoctorPrefs.setShortcutReplyContentValue(context, editable.toString());
        }
    }

    /**
     * Must be called before show, since initViews reads these fields there.
     */
    public void setData(int type, String imageUrl, View.OnClickListener clickListener){
        this.type = type;
        this.imageUrl = imageUrl;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void show() {
        // Views are built before super.show, so the content exists when the window appears.
        initViews();
        super.show();
        // The width is set after show, on the shown window's attributes; the height keeps the
        // WRAP_CONTENT from initViews.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(context);
        getWindow().setAttributes(params);
    }
}
