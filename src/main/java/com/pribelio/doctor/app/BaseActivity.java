/*
 * Screen base class whose one addition asks the inherited state layout to show its loading state.
 */
package com.pribelio.doctor.app;

/**
 * Base of the ordinary screens: everything comes from BaseCommonActivity (title bar, state
 * layout, loading dialog, session fields, message bus); it adds only the loading state.
 */
public class BaseActivity extends BaseCommonActivity {

    /**
     * 显示加载中状态
     */
    public void showLoadingState() {
        // Without a state layout the call throws IllegalStateException instead of quietly doing
        // nothing.
        if (stateLayout != null) {
            stateLayout.showState(3);
        } else {
            throw new IllegalStateException("You should set the setContentView(param) switch to true");
        }
    }
}
