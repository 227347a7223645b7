/*
 * Gives plan code its own ResultListener type, with no extra methods.
 */
package com.pribelio.doctor.mvp.callback;

import com.pribelio.doctor.mvp.callback.listener.ResultListener;

public interface PlanCallbacks {
    interface PlanResultListener extends ResultListener {
    }
}
