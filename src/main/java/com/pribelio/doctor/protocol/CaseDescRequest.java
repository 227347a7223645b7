/*
 * Sends a case description tied to a call id under command 164, and turns the ret and ret_msg
 * reply fields into a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * 病历描述添加更新
 */
public class CaseDescRequest extends Request {

    private long callId;
    private String caseDesc;

    public CaseDescRequest(Context context) {
        super(context);
        setCmdId(164);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public ResultStatus parseResult(PacketBuff response){
        ResultStatus result = new ResultStatus();
        result.setCode(response.getInt("ret"));
        result.setMessage(response.getString("ret_msg"));
        return result;
    }

    /**
     * Sets both payload fields at once; if onPacket runs before this, it sends call_id 0 and a
     * null case_desc.
     */
    public void setParams(long callId, String caseDesc) {
        this.callId = callId;
        this.caseDesc = caseDesc;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putLong("call_id", callId);
        request.putString("case_desc", caseDesc);
        return 0;
    }
}
