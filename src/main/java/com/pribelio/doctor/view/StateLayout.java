/*
 * Overlays one of several full-size status views, each keyed by an integer state, and shows at
 * most one of them at a time. The show* builders inflate a view and register it through
 * addStateView, which replaces any view already held for that key. showState then makes the layout
 * visible and hides every registered view except the chosen one. The reload button on the
 * no-network view reports that view's state key to every registered listener.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class StateLayout extends FrameLayout {

    /**
     * Maps state keys to their views. The builders in this class use 1 for no network, 2 for empty
     * and 3 for loading.
     */
    private SparseArray<View> stateViews = new SparseArray<>();
    private List<OnReloadListener> reloadListeners = new ArrayList<>();
    /**
     * Stays 0 while the layout is hidden, including after showState is asked for an unregistered
     * key.
     */
    private int currentState;

    public StateLayout(Context context) {
        super(context);
        initState();
    }


    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Drops the old view for a key from the map and from this layout, but only detaches it if this
     * layout is its parent.
     */
    private void removeStateView(int state) {
        View view = stateViews.get(state, null);
        if (view != null) {
            stateViews.remove(state);
            ViewParent parent = view.getParent();
            if (parent != null && parent.equals(this)) {
                removeView(view);
            }
        }
    }

    private void initState() {
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(GONE);
    }

    public void showDefaultStates() {
        showEmptyState(R.drawable.ic_nothings, "无内容");
        showNoNetwork(R.drawable.ic_nowifi, "网络无法连接");
        showLoading();
    }

    public void showState(int state) {
        int index;
        // state 0 means no state view is shown
        if (state == 0 || ((index = stateViews.indexOfKey(state)) < 0)) {
            // An unregistered key is treated like 0: the whole layout is hidden rather than left
            // visible with nothing in it.
            setVisibility(GONE);
            currentState = 0;
            return;
        }

        currentState = state;

        setVisibility(VISIBLE);
        for (int i = 0, len2 = stateViews.size(); i < len2; i++) {
            int key = stateViews.keyAt(i);
            View view = stateViews.valueAt(i);
            if (key == state) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    public void addStateView(int state, View view) {
        removeStateView(state);
        // The added view stays visible next to the others until the next showState call, since
        // only showState hides the rest.
        addView(view);
        stateViews.put(state, view);
    }

    public void showEmptyState(int imgId, String text) {
        // The view is inflated with no parent, so when it is added it gets MATCH_PARENT both ways
        // from generateDefaultLayoutParams.
        View view = inflate(getContext(), R.layout.view_state_empty, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_empty);
        img.setImageResource(imgId);
        TextView textView = (TextView) view.findViewById(R.id.text_empty);
        textView.setText(text);
        addStateView(2, view);
    }

    public void addOnReloadListener(OnReloadListener listener) {
        reloadListeners.add(listener);
    }

    public void showStates(String text1, String text2) {
        showEmptyState(R.drawable.ic_nothings, text1);
        showNoNetwork(R.drawable.ic_nowifi, text2);
        showLoading();
    }

    public void showLoading() {
        View view = inflate(getContext(), R.layout.view_loading_full, null);
        // These explicit params add centre gravity on top of full size.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addStateView(3, view);
    }

    public void showNoNetwork(int imgId, String text) {
        View view = inflate(getContext(), R.layout.view_state_no_network, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_no_network);
        img.setImageResource(imgId);
        TextView textView = (TextView) view.findViewById(R.id.text_no_network);
        textView.setText(text);

        view.findViewById(R.id.btn_reload).setOnClickListener(new ReloadClickListener(view));
        addStateView(1, view);
    }


    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public int getCurrentState() {
        return currentState;
    }

    private class ReloadClickListener implements OnClickListener {
        private View stateView;

        ReloadClickListener(View stateView) {
            this.stateView = stateView;
        }

        @Override
        public void onClick(View v) {
            if (reloadListeners.size() > 0) {
                // Looks the view up by value to find its current key. If addStateView has since
                // replaced it, the index is negative and no listener runs.
                int index = stateViews.indexOfValue(stateView);
                if (index >= 0) {
                    for (OnReloadListener listener : reloadListeners) {
                        listener.onReload(stateViews.keyAt(index));
                    }
                }
            }
        }
    }


    public interface OnReloadListener {
        void onReload(int state);
    }
}
