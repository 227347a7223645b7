/*
 * Runs one protocol request: a subclass fills an outgoing PacketBuff in onPacket and turns the
 * decoded reply into D in parserResponse. submit hands the request to RequestSender, and the
 * transport answers through onSucess or onFailure, whose handling runs on mUiHandler and ends in
 * the registered listeners. syncSubmit instead blocks and returns D or throws ErrorResponse. A
 * reply whose ret field is nonzero is an error, reported with the server's err_code and ret_msg.
 */
package com.pribelio.common.protocol;

import android.content.Context;
import android.os.Handler;

import com.pribelio.common.request.RequestReportEntity;
import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.common.util.AppLogger;
import com.pribelio.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class Request<D> implements TransactionProcessor.RequestTracker {

	public interface FailResponseBack<D> {

		public void post(int requestID, int code, String msg, D result);
	}

	public interface FailResponseListner {
		public static final int ERR_UNKNOWN = -1;

		public static final int ERR_NO_NETWORK = -2;

		public static final int ERR_TIMEOUT = -3;

		public static final int ERR_ERROR_MESSAGE = -4; // ret != 0时

		public static final int ERR_INVALID_FORMAT_MESSAGE = -5; // ret == 0 &&

																	// parse
																	// error，报文格式错误

		public void onFailure(int requestID, int error, int clientCode, String msg);
	}

	public interface FailParser<D> {
		D parserFailResponse(PacketBuff response);
	}

	/**
	 * mError holds either a server err_code (ret != 0 replies) or one of the FailResponseListner
	 * ERR_ constants (timeout, invalid format), so callers of syncSubmit must handle both ranges.
	 */
	public static class ErrorResponse extends Exception {

		int mError;

		public ErrorResponse(int error, String detailMessage) {
			super(detailMessage);
			mError = error;
		}
	}

	public interface SuccessResponseListner<D> {
		void onSucess(int requestID, D response);
	}

	private static final String TAG = "Request";

	/**
	 * Handler() binds to the Looper of the constructing thread, so a Request must be created on a
	 * thread with a Looper; all posted handling runs there.
	 */
	private Handler mUiHandler = new Handler();

	private RequestSender mSender = null;

	private SuccessResponseListner<D> mSuccessListner;

	private FailResponseListner mFailResponseListner;

	private FailResponseBack<D> failResponseBack;

	private FailParser<D> failPaser;

	/**
	 * Caller-chosen request ID set by registerListener and echoed to each listener callback.
	 */
	int mId;

	private int mCmdId;

	private long mRequestStartTime;
	
	public Request(Context ctx) {
		mSender = new RequestSender(ctx);
	}

	public int getCmdId() {
		return mCmdId;
	}

	/**
	 * Maps transport errors to client codes; UnknownHostException and SocketTimeoutException are
	 * both IOException subclasses, so they must be tested before the IOException branch. Any other
	 * Throwable keeps ERR_UNKNOWN with its toString as the message, and clientCode is 0 because no
	 * reply exists.
	 */
	private void handleFailure(Throwable throwable) {
		int errorCode = FailResponseListner.ERR_UNKNOWN;
		String errorMsg = throwable.toString();

		if (throwable instanceof UnknownHostException) {
			errorCode = FailResponseListner.ERR_NO_NETWORK;
			errorMsg = "网络连接异常";
		} else if (throwable instanceof SocketTimeoutException) {
			errorCode = FailResponseListner.ERR_TIMEOUT;
			errorMsg = "网络连接异常";
		} else if (throwable instanceof IOException) {
			errorCode = FailResponseListner.ERR_TIMEOUT;
			errorMsg = "网络连接异常";
		}

		LogUtil.error(TAG, "send request fail! cmd:" + mCmdId);
		if (mFailResponseListner != null) {
			mFailResponseListner.onFailure(mId, errorCode, 0, errorMsg.toString());
		}
		
		AppLogger.logRequest(mUiHandler, mCmdId, 1, errorCode, 0, throwable.toString());
	}

	/**
	 * Decodes the reply with the session key: ret 0 goes to parserResponse and the success
	 * listener; a nonzero ret goes to the fail parser when failPaser and failResponseBack are both
	 * set, else to the failure listener as ERR_ERROR_MESSAGE.
	 */
	private void handleSucess(final byte[] sessionKey, final byte[] body) {
		PacketBuff resp = new PacketBuff(body, sessionKey);
		try {
            // A reply without a ret key counts as success.
            int ret = 0;
            if (resp.hasKey("ret")) {
                ret = resp.getInt("ret");
            }
            
			if(ret == 0) {
                D results = parserResponse(resp);
                if (results == null) {
                    throw new InvalidProtocolBufferException("parser return empty resp!!!");
                }
                
                LogUtil.debug(TAG, "success recieve response, cmdId:"+mCmdId + "; resp class:" + results.getClass().getSimpleName());

                if (mSuccessListner != null)
                    mSuccessListner.onSucess(mId, results);
                
            } else {
                int errorCode = resp.getInt("err_code");
                String errMsg = resp.getString("ret_msg");
                
                // Example: ret 3, err_code 1002 and no fail parser registered ends in
                // onFailure(mId, ERR_ERROR_MESSAGE, 1002, ret_msg) through the catch below.
                if (failResponseBack == null || failPaser == null) {
                    throw new ErrorResponse(errorCode, errMsg);
                }

				// Exceptions here, including a null parse result, are only printed, so neither
				// failResponseBack nor the failure listener hears of them.
				try {
					D results = failPaser.parserFailResponse(resp);
					if (results == null) {
						throw new InvalidProtocolBufferException("ret == 1, parser return empty resp!!!");
					}


					failResponseBack.post(mId, errorCode, errMsg, results);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ErrorResponse e) {
			int errorCode = e.mError;
			LogUtil.error(TAG, "recieve error response, cmdId:"+mCmdId);
			if (mFailResponseListner != null) {
				mFailResponseListner.onFailure(mId, FailResponseListner.ERR_ERROR_MESSAGE, errorCode, e.getMessage());
			}
			
			AppLogger.logRequest(mUiHandler, mCmdId, 1, FailResponseListner.ERR_ERROR_MESSAGE, errorCode, e.getMessage());
		} catch (InvalidProtocolBufferException e) {
			LogUtil.error(TAG, "recieve invalid response, cmdId:"+mCmdId);
			if (mFailResponseListner != null)
				mFailResponseListner.onFailure(mId, FailResponseListner.ERR_INVALID_FORMAT_MESSAGE, 0, e.toString());
			
			AppLogger.logRequest(mUiHandler, mCmdId, 1, FailResponseListner.ERR_INVALID_FORMAT_MESSAGE, 0, e.toString());
		} finally {
			resp.recycle();
		}
	}

	private void reportRequestTime(int success){
		// Example: a start at 1000 ms and a current time of 1250 ms give 250; success is 0 for a
		// reply and 1 for a failure, as passed by onSucess, onFailure and syncSubmit.
		int timeInMS = (int) (System.currentTimeMillis() - mRequestStartTime);
		RequestReportEntity entity = new RequestReportEntity(0, ""+ mCmdId, 
		        success, timeInMS);
		
		AnalyticsReporter.reportRequest(entity);
	}
	
	@Override
	public final void onFailure(final Throwable throwable) {
		// Timing and failure handling are moved onto mUiHandler's thread, whatever thread reports
		// the failure.
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				reportRequestTime(1);
				handleFailure(throwable);
			}
		});
	}

	public abstract int onPacket(PacketBuff os);

    /**
     * 处理响应
     * @param sessionKey 会话密钥（应用层协议加密密钥）
     * @param body 响应报文
     * @param onUiThread 为 true 时直接处理，否则 post 到 ui 线程
     */
	@Override
	public final void onSucess(final byte[] sessionKey, final byte[] body, boolean onUiThread) {

	    if (onUiThread) {
	        reportRequestTime(0);
            handleSucess(sessionKey, body);
	    } else {
    		mUiHandler.post(new Runnable()  {
    			
    			@Override
    			public void run() {
    				reportRequestTime(0);
    				handleSucess(sessionKey, body);
    			}
    		});
	    }
		
		// Logged on the calling thread at once, so in the posted case it comes before
		// handleSucess; it records the reply's arrival, not the parse outcome.
		AppLogger.logRequest(mUiHandler, mCmdId, 0, -1, -1, "");
	}

	/**
	 * onPacket fills a new PacketBuff, the session key is set before writeTo encrypts with it, and
	 * the buffer is recycled on every path; null is returned only on IOException. sessionKey must
	 * be non-null, since setEncryKey clones it.
	 */
	public byte[] packet(byte[] sessionKey) {

		PacketBuff mRequestEntity = new PacketBuff();
		onPacket(mRequestEntity);
		mRequestEntity.setEncryKey(sessionKey);
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			mRequestEntity.writeTo(bos);
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mRequestEntity.recycle();
		}

		return null;
	}

	public abstract D parserResponse(PacketBuff is);

    public void registerFailResponseBack(int reqCmd, FailResponseBack<D> back) {
        failResponseBack = back;
    }

    public void registerListener(int reqId, SuccessResponseListner<D> successListner,
			FailResponseListner failResponseListner) {
		mId = reqId;
		mSuccessListner = successListner;
		mFailResponseListner = failResponseListner;
	}

	protected void setCmdId(int cmdId) {
		mCmdId = cmdId;
	}

	public void setFailParser(FailParser<D> parser) {
		failPaser = parser;
	}

	public void submit() {
		submit(false);
	}

	/**
	 * Records the start time read by reportRequestTime, then sends with the onUiThread flag set to
	 * true.
	 */
	public void submit(boolean findProxy) {
		mRequestStartTime = System.currentTimeMillis();
		mSender.sendRequest(this, true, findProxy);
	}

	public D syncSubmit() throws ErrorResponse {
		return syncSubmit(false);
	}
	
	/**
	 * Blocks until RequestSender returns {sessionKey, body}; a null result, as when no application
	 * is available, becomes ERR_TIMEOUT.
	 */
	public D syncSubmit(boolean useProxy) throws ErrorResponse {
		mRequestStartTime = System.currentTimeMillis();
		
		Object[] output = mSender.syncSendRequest(this, useProxy);

		if (output == null) {
			throw new ErrorResponse(FailResponseListner.ERR_TIMEOUT, "网络异常");
		}
		
		byte[] sessionKey = (byte[]) output[0];
		byte[] response = (byte[]) output[1];
		
		// Missing parts are only logged; decoding continues with them.
		if (sessionKey == null || response == null) {
			LogUtil.error(TAG, "syncSubmit() - sessionKey == null || body == null ");
		}
		
		long startTime = System.currentTimeMillis();
		PacketBuff resp = new PacketBuff(response, sessionKey);
		D results = null;
		try {
			int ret = resp.getInt("ret");
			if (ret != 0) {
				int errorCode = resp.getInt("err_code");
				String errMsg = resp.getString("ret_msg");
				// This ErrorResponse is not caught below; it leaves the method after the finally
				// block reports a failure.
				throw new ErrorResponse(errorCode, errMsg);
			}

			results = parserResponse(resp);
			
			if (results == null)
			    throw new InvalidProtocolBufferException("parser return empty resp!!!");
		
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			throw new ErrorResponse(FailResponseListner.ERR_INVALID_FORMAT_MESSAGE, e.toString());
		} finally {
			// Reports 1 whenever no result was produced, including while an exception is
			// propagating.
			reportRequestTime(results == null ? 1 : 0);
			resp.recycle();
		}

		return results;
	}
}
