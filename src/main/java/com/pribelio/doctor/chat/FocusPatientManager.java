/*
 * Keeps the local table of followed patients in step with the server and changes a patient's
 * follow state, through one shared instance. fetchPatientList sends the highest stored client-info
 * sequence, upserts every patient returned, and asks again until a page comes back empty.
 * updateFocus sends the new follow flag and upserts the returned patient before reporting its
 * status. Each request stores its callback in a field that the next call replaces. Any failure
 * goes through showError, which notifies whichever callbacks are stored at that moment.
 */
package com.pribelio.doctor.chat;

import android.content.Context;
import android.text.TextUtils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.FocusPatientListRequest;
import com.pribelio.doctor.protocol.FocusPatientRequest;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.FocusPatientBean;
import com.pribelio.doctor.utils.ToastUtils;

/**
 * 病人关注管理类：关注、取消关注，病人列表同步等操作
 *
 */
public class FocusPatientManager {

    private static FocusPatientManager instance;

    /**
     * 同步病人列表的回调接口
     */
    public static interface SyncCallback {
        public void onFailed();
        public void onEmpty();
    }

    /**
     * 关注、取消关注病人的回调接口
     */
    public static interface FocusCallback {
        public void onStatusChanged(int status);
        public void onFinished();
    }


    private SyncCallback syncCallback;

    private FocusCallback focusCallback;

    public static FocusPatientManager getInstance() {
        synchronized (FocusPatientManager.class) {
            if (instance == null) {
                instance = new FocusPatientManager();
            }
            return instance;
        }
    }

    /**
     * The locally stored display name wins. The server remark is returned only when the local name
     * is null or empty.
     */
    public static String getLocalRemark(Context context, long clientId, int patientType, String netRemark) {
        String remark = FocusPatientDao.queryDisplayName(context, clientId, patientType);
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return netRemark;
    }

    public static String getDisplayName(FocusPatient focusPatient) {
        if (focusPatient != null) {
            // A null or empty remark name falls back to the patient name; a null patient gives an
            // empty string.
            return TextUtils.isEmpty(focusPatient.getRemarkName())?focusPatient.getPatientName():focusPatient.getRemarkName();
        } else {
            return "";
        }
    }


    private void showError(final Context context, int requestType, int errorCode, int subErrorCode, String message) {
        // Error codes above -4, such as -1, show the generic network message. Codes of -4 and
        // below, such as -5, show the server's own message text.
        if(errorCode > -4)
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), BasePribeLioApp.getInstance().getResources().getString(R.string.network_exception));
        else
            ToastUtils.showLongToast(BasePribeLioApp.getInstance(), message);
        // Both stored callbacks are told, whichever request failed, so a pending sync and a
        // pending focus change each end after one failure.
        if (syncCallback != null) {
            syncCallback.onFailed();
        }
        if (focusCallback != null) {
            focusCallback.onFinished();
        }
    }

    /**
     * 同步病人列表
     */
    public void refreshPatients(final Context context, final String userId) {
        // Passes a null callback, which also clears any sync callback stored by an earlier
        // fetchPatientList.
        fetchPatientList(context, userId, null);
    }

    public void updateFocus(final Context context, final String userId, final long clientId,
                              long patientId, int patientType, int focus, FocusCallback callback) {
        // Stored in a shared field, so a second call before the first answer sends both results to
        // the newer callback. On success only onStatusChanged runs; onFinished comes only from
        // showError.
        this.focusCallback = callback;
        FocusPatientRequest req = new FocusPatientRequest(context);
        req.setUserId(userId);
        req.setClientId(clientId);
        req.setPatientId(patientId);
        req.setPatientType(patientType);
        req.setFocusFlag(focus);
        req.registerListener(0, new Request.SuccessResponseListner() {

            public void handleFocusResult(int type, FocusPatient focusResponse) {
                // Updates an existing row or inserts a new one, so repeated answers do not
                // duplicate the patient.
                if (FocusPatientDao.existsPatient(context, focusResponse, userId)) {
                    FocusPatientDao.savePatient(context, focusResponse, userId);
                } else {
                    FocusPatientDao.insertPatient(context, focusResponse, userId);

                }
                if (focusCallback != null) {
                    focusCallback.onStatusChanged(focusResponse.getFocusStatus());
                }
            }

            @Override
            public void onSucess(int msgType, Object obj) {
                handleFocusResult(msgType, (FocusPatient) obj);
            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int msgType, int errorCode, int subErrorCode, String message) {
                showError(context, msgType, errorCode, subErrorCode, message);
            }
        });
        req.submit(true);
    }

    /**
     * 同步用户信息列表
     */
    public void fetchPatientList(final Context context, final String userId, final SyncCallback callback) {

        syncCallback = callback;
        FocusPatientListRequest req = new FocusPatientListRequest(context);
        req.setUserId(userId);
        // Asks only for changes after the highest locally stored sequence. Each page is saved
        // before the next request, so every new request starts after the page just stored.
        req.setClientInfoSeq(FocusPatientDao.queryMaxClientInfoSeq(context, userId));
        req.registerListener(0, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int msgType, Object obj) {
                handleFocusPatientList(msgType, (FocusPatientBean) obj);

            }

            private void handleFocusPatientList(int type, FocusPatientBean focusResponse) {
                for (int i=0; i<focusResponse.getFocusPatientList().size(); i++) {
                    FocusPatient focusPatient = (FocusPatient) focusResponse.getFocusPatientList().get(i);
                    if (FocusPatientDao.existsPatient(context, focusPatient, userId)) {
                        FocusPatientDao.savePatient(context, focusPatient, userId);
                    } else {
                        FocusPatientDao.insertPatient(context, focusPatient, userId);
                    }
                }
                // A non-empty page triggers another fetch with the stored callback. Only an empty
                // page ends the loop with onEmpty, for example two full pages and then zero; a
                // failure on any page stops it through showError.
                if(focusResponse.getFocusPatientList().size()>0){
                    //继续拉取下一页
                    fetchPatientList(context, userId, syncCallback);
                }
                else {
                    //才是真结束
                    if (syncCallback != null) {
                        syncCallback.onEmpty();
                    }
                }

            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int msgType, int errorCode, int subErrorCode, String message) {
                showError(context, msgType, errorCode, subErrorCode, message);
            }
        });
        req.submit(true);
    }

}
