/*
 * Drop-down menu of checkable text rows built at run time. Each added row carries an integer
 * value, and a row is drawn checked when its value equals the selected value. Clicking a row
 * reports that value to the item listener and then dismisses the window, which first tells the
 * dismiss listener. The window wraps its content.
 */
package com.pribelio.doctor.view.window;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pribelio.doctor.R;

/**
 * 菜单窗口，可标记选中项。
 */
public class MenuWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private ViewGroup container;
    private MenuItemListener itemListener;
    private MenuDismissListener dismissListener;
    /**
     * Holds an item value, not a child position; -1 matches no row unless a row was added with
     * value -1.
     */
    private int selectedIndex = -1;

    public MenuWindow(Context context) {
        super();
        this.context = context;
        init();
    }

    private View createView() {
        View view = View.inflate(context, R.layout.window_menu, null);
        container = (ViewGroup) view.findViewById(R.id.layout_container);
        return view;
    }

    private void addMenuItem(int value, String text) {
        CheckedTextView item = new CheckedTextView(context);
        item.setBackgroundResource(R.drawable.selector_menu_window_item);
        item.setPadding(DensityUtils.dpToPx(25f), 0, DensityUtils.dpToPx(25f), 0);
        item.setGravity(Gravity.CENTER);
        // The value is stored under R.id.id, and setSelectedIndex and onClick cast it back to
        // Integer, so every child of container has to be added through this method.
        item.setTag(R.id.id, value);
        item.setText(text);
        // Rows added after setSelectedIndex start in the right checked state.
        item.setChecked(value == selectedIndex);
        item.setTextColor(context.getResources().getColor(R.color.white));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        item.setOnClickListener(this);
        container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(35f)));
    }

    private void init() {
        View view = createView();
        if (view != null) {
            setContentView(view);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(0);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    public int getItemCount() {
        return container.getChildCount();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Re-evaluates every existing row; rows that share a value become checked together.
        if (container.getChildCount() != 0) {
            final int count = container.getChildCount();

            for (int i = 0; i < count; i++) {
                CheckedTextView item = (CheckedTextView) container.getChildAt(i);
                item.setChecked(((Integer) item.getTag(R.id.id)).intValue() == selectedIndex);
            }
        }
    }

    public void addItem(int value, String text) {
        addMenuItem(value, text);
    }

    public void setDismissListener(MenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setItemListener(MenuItemListener listener) {
        itemListener = listener;
    }

    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The checked mark is not moved here; callers update it with setSelectedIndex. The item
        // listener hears the value before the dismiss listener runs.
        int selectedIndex = ((Integer) v.getTag(R.id.id)).intValue();
        if (itemListener != null) {
            itemListener.onItemSelected(selectedIndex);
        }
        dismiss();
    }//点击item时候触发

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Android 7.0 上按锚点下方剩余空间设置窗口高度
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Example: a display 1920 px tall with the anchor's visible bottom at 300 px gives a
            // window 1620 px tall. The height stays set for later showings.
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xOff, yOff);
    }

    public interface MenuDismissListener {
        void onDismiss();
    }

    public interface MenuItemListener {
        void onItemSelected(int selectedIndex);
    }
}
