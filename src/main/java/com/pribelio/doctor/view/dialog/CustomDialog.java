/*
 * Keeps a static reference to the latest dialog from createAndShow, so creating a new one first
 * dismisses the previous one if it is still showing. The returned dialog is not shown here; the
 * caller shows it.
 */
package com.pribelio.doctor.view.dialog;

import android.content.Context;

public class CustomDialog extends ConfirmDialog {

    private static CustomDialog current = null;

    public CustomDialog(Context context) {
        super(context);
    }

    public static CustomDialog createAndShow(Context context) {
        dismissCurrent();
        CustomDialog dialog = new CustomDialog(context);
        current = dialog;
        return dialog;
    }

    public static void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

}
