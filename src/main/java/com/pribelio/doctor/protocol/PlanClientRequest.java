/*
 * Sends a user id, plan id and client id under command 170, and reports the outcome as a
 * ResultStatus built from ret and ret_msg.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class PlanClientRequest extends Request {

    private String userId;
    /**
     * Both ids share one declaration; each defaults to 0 and is sent as 0 if its setter is never
     * called.
     */
    private long planId, clientId;

    public PlanClientRequest(Context context) {
        super(context);
        setCmdId(170);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public ResultStatus parseResult(PacketBuff response){
        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setCode(response.getInt("ret"));
        resultStatus.setMessage(response.getString("ret_msg"));

        return resultStatus;
    }


    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        // Keys go out in the order user_id, plan_id, client_id, and onPacket always returns 0.
        request.putString("user_id", userId);
        request.putLong("plan_id", planId);
        request.putLong("client_id", clientId);
        return 0;
    }
}
