/*
 * Full-screen comment input popup that inflates the comment layout and opens with the soft
 * keyboard forced visible. It closes on the cancel button, the submit button or a tap on the cover
 * view. Only a submit with non-empty text hands the text to the listener, and the input is then
 * cleared for the next opening.
 */
package com.pribelio.doctor.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pribelio.doctor.R;

/**
 * 文章评论窗口。
 */
public class CommentWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private EditText commentInput;
    private CommentSubmitListener submitListener;

    public CommentWindow(Context context, CommentSubmitListener listener) {
        super();
        this.context = context;
        this.submitListener = listener;
        init();
    }

    private View createView() {
        View view = View.inflate(context, R.layout.window_comment_article, null);
        commentInput = (EditText) view.findViewById(R.id.edit_comment_content);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.cover).setOnClickListener(this);
        return view;
    }

    private void init() {
        View view = createView();
        if (view != null) {
            setContentView(view);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setAnimationStyle(0);
        setFocusable(true);
        // Asks for the soft keyboard to be shown whenever this focusable window takes focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first for every click, so cancel, cover and an empty submit all just
        // close the window; text left after a cancel stays in the field for the next show.
        dismiss();
        if (v.getId() == R.id.btn_submit) {
            if (submitListener != null && commentInput.getText().length() > 0) {
                submitListener.onSubmit(commentInput.getText().toString());
                commentInput.setText("");
            }
        }
    }

    public interface CommentSubmitListener {
        void onSubmit(String content);
    }
}
