/*
 * Sends a Request through the application's TransactionProcessor: each method reads the session
 * key and uin from the app, has the request build its encrypted body with that key, and passes
 * them on, asynchronously or blocking.
 */
package com.pribelio.common.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.LogUtil;

public class RequestSender {

	BasePribeLioApp mApplication;

	public RequestSender(Context ctx) {
		LogUtil.debug("RequestSender", "RequestSender context = "+ctx);
		
		if (ctx != null) {
			// The application context must be a BasePribeLioApp, or this cast throws
			// ClassCastException; a null ctx leaves mApplication null.
			mApplication = (BasePribeLioApp) ctx.getApplicationContext();
		}

	}

	public void sendRequest(Request<?> request, boolean onUiThread, boolean findProxy) {
		if (mApplication == null) {
			LogUtil.error("RequestSender", "sendRequest mApplication = null*******************");
			// Returns without any callback, so the request's listeners never hear of it.
			return;
		}

		TransactionProcessor process = mApplication.getTransactionProcessor();
		byte[] sessionKey = mApplication.getSessionBytes();
		byte[] body = request.packet(sessionKey);
		int uin = mApplication.getUin();
		process.sendRequest(onUiThread, request.getCmdId(), uin, sessionKey, body, request, findProxy);
	}

	public Object[] syncSendRequest(Request<?> request, boolean findProxy) {
		if (mApplication == null) {
			LogUtil.error("RequestSender", "sendRequest mApplication = null*******************");
			// syncSubmit turns this null into an ERR_TIMEOUT ErrorResponse.
			return null;
		}

		TransactionProcessor process = mApplication.getTransactionProcessor();
		byte[] sessionKey = mApplication.getSessionBytes();
		byte[] body = request.packet(sessionKey);
		
		int uin = mApplication.getUin();
        return process.sendRequest(false, request.getCmdId(), uin, sessionKey, body, request, findProxy);
	}
}
