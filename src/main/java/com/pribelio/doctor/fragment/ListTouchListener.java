/*
 * Touch listener that holds its fragment weakly, hides the soft keyboard on each ACTION_DOWN and
 * lets the touch carry on.
 */
package com.pribelio.doctor.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * 好友列表的触摸监听：按下时隐藏软键盘，不消费事件。
 */
public class ListTouchListener implements View.OnTouchListener {

    private final WeakReference<Fragment> fragmentRef;

    public ListTouchListener(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Fragment fragment = fragmentRef.get();
        // Acts only on the first event of a gesture, and only while the fragment still has an
        // activity from which to get the input method service.
        if (event.getAction() == MotionEvent.ACTION_DOWN && fragment != null && fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏软键盘
        }
        // Returning false leaves the event to the view, so scrolling and item clicks still work.
        return false;
    }
}
