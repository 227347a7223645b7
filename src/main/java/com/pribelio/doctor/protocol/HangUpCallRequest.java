/*
 * Sends one call id and wraps the reply's ret code and ret_msg text in a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * @des 挂断电话
 */
public class HangUpCallRequest extends Request {

    /**
     * Stays 0 until setCallId runs, and onPacket then sends 0 as the call id.
     */
    private long callId;

    public HangUpCallRequest(Context c){
        super(c);
        setCmdId(133);
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putLong("call_id",callId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus=parseResult(pkt);
        return resultStatus;
    }

    /**
     * Reads only ret and ret_msg, so no other reply field reaches the caller.
     */
    public ResultStatus parseResult(PacketBuff pkt){
        ResultStatus resultStatus=new ResultStatus();
        int code=pkt.getInt("ret");
        String msg=pkt.getString("ret_msg");
        resultStatus.setCode(code);
        resultStatus.setMessage(msg);
        return resultStatus;
    }
}
