/*
 * Process-wide registry that maps integer codes to Handlers. dispatch turns its arguments into a
 * Message sent to the matching Handler, so the work runs on that Handler's thread.
 */
package com.pribelio.doctor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public class MessageCenter {

    private static MessageCenter instance = null;

    private static SparseArray<Handler> handlers;

    /**
     * Lazily creates the instance and the handler map together; the map exists only after the
     * first call here.
     */
    public static MessageCenter getInstance() {
        if (null == instance) {
            instance = new MessageCenter();
            handlers = new SparseArray<>();
        }
        return instance;
    }

    /**
     * 解除某处理器的注册
     *
     * @param target 处理器注册码
     */
    public void unregister(int target) {
        if (handlers.get(target) != null)
            handlers.delete(target);
    }

    /**
     * 调度事件至对应的处理器
     *
     * @param target 处理器注册码
     */
    public void dispatch(int target, int arg1, int what, Object obj) {
        Handler h = handlers.get(target);
        if (h == null) {
            // Unknown codes are logged and the event is dropped.
            System.out.println("There is no Handler registered by target " + target);
        } else {
            Message msg = h.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            h.sendMessage(msg);
        }
    }

    /**
     * 注册对应的处理器到Handlers中
     */
    public void register(int target, Handler handler) {
        // Registering a code that is already present replaces its previous Handler.
        handlers.put(target, handler);
    }
}
