/*
 * Sends a user id with a status type and a status index, and wraps the reply's ret code and
 * ret_msg text in a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SetDoctorStatusRequest extends Request {
    private int statusType;
    private String userId;
    /**
     * Both ints default to 0 and are sent as 0 when their setters are not called. onPacket writes
     * user_id, then status_type, then status_index.
     */
    private int statusIndex;

    public SetDoctorStatusRequest(Context c) {
        super(c);
        setCmdId(105);
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatusIndex(int statusIndex) {
        this.statusIndex = statusIndex;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        pkt.putInt("status_type",statusType);
        pkt.putInt("status_index", statusIndex);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus = parseResult(pkt);
        return resultStatus;
    }

    /**
     * Only ret and ret_msg are read; the status values are not echoed back into the result.
     */
    public ResultStatus parseResult(PacketBuff pkt) {
        ResultStatus resultStatus = new ResultStatus();
        int code = pkt.getInt("ret");
        String msg = pkt.getString("ret_msg");
        resultStatus.setCode(code);
        resultStatus.setMessage(msg);
        return resultStatus;
    }
}
