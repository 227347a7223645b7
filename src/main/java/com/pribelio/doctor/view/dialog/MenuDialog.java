/*
 * A full-width list menu dialog that rebuilds its layout on every show from the stored adapter,
 * title, content view and cancel settings. show calls initViews, which inflates widget_menu_dialog
 * and shows the list only when an adapter is set. initViews also places any stored content view
 * into layout_content_view. Because setContentView(View) is overridden to store the view,
 * initViews installs the inflated layout through the two-argument setContentView, which goes to
 * Dialog.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.ScreenUtils;

/**
 * 列表菜单对话框
 */
public class MenuDialog extends Dialog {

    private ListAdapter adapter = null;
    private String title = null;
    /**
     * The cancel row stays visible unless setCancelVisible(false) is called before show.
     */
    private boolean cancelVisible = true;
    private String cancelText;
    private View contentView;
    private Context context;

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        // The two-argument overload is not overridden here, so this reaches Dialog and makes the
        // inflated menu layout the window content.
        this.setContentView(this.getLayoutInflater().inflate(R.layout.widget_menu_dialog, null),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        if (TextUtils.isEmpty(this.title)) {
            this.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
        } else {
            ((TextView) this.findViewById(R.id.dialog_title)).setText(this.title);
        }

        ListView listview = (ListView) this.findViewById(R.id.listview_menu);

        ViewGroup contentLayout = (ViewGroup) this.findViewById(R.id.layout_content_view);

        if (this.adapter != null) {
            listview.setVisibility(View.VISIBLE);
            listview.setAdapter(this.adapter);
        } else {
            listview.setVisibility(View.GONE);
        }

        // A view kept from an earlier show is still attached to the previous layout, and addView
        // throws for a child that already has a parent, so it is detached first.
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            contentLayout.addView(contentView);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        // With no cancel text, the layout's own label stays.
        if(!TextUtils.isEmpty(cancelText)){
            TextView cancelTextView= (TextView) this.findViewById(R.id.text_btn_cancel);
            cancelTextView.setText(cancelText);
        }

        LinearLayout cancel = (LinearLayout) this.findViewById(R.id.layout_cancel);

        if (cancelVisible) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }

        // Uses dismiss rather than cancel, so no OnCancelListener is called from this row.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCancelVisible(boolean visible) {
        this.cancelVisible = visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the dialog opens and resizes the window if the keyboard
        // appears later.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Stores the view instead of setting it; initViews inserts it into layout_content_view on the
     * next show.
     */
    @Override
    public void setContentView(View layoutResId) {
        this.contentView = layoutResId;
    }

    @Override
    public void show() {
        // Views are rebuilt before each show, so setters called between shows take effect on the
        // next show.
        this.initViews();
        super.show();
        // The width is set after super.show and forces the window to the full screen width
        // reported by ScreenUtils.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(this.context);
        this.getWindow().setAttributes(params);
    }
}
