/*
 * Sends one user id and wraps the reply's ret code and ret_msg text in a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class UserIdRequest extends Request {
    /**
     * Unlike the other fields in these requests, this one is package-private, so classes in this
     * package can set it directly as well as through setUserId.
     */
    String userId;

    public UserIdRequest(Context c) {
        super(c);
        setCmdId(78);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus=parseResult(pkt);
        return resultStatus;
    }

    /**
     * ret is copied unchanged, and no reply field is checked.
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
