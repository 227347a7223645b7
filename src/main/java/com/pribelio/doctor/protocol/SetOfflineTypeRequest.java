/*
 * Sends a user id and an offline type and returns the reply's ret code and ret_msg text as a
 * ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SetOfflineTypeRequest extends Request {

    private String userId;
    /**
     * Defaults to 0. onPacket writes it with putInt after user_id and does not check its range.
     */
    private int offlineType;

    public SetOfflineTypeRequest(Context c) {
        super(c);
        setCmdId(96);
    }

    public void setOfflineType(int offlineType) {
        this.offlineType = offlineType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        pkt.putInt("offline_type", offlineType);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus = parseResult(pkt);
        return resultStatus;
    }

    /**
     * Reads only ret and ret_msg; the offline type is not read back from the reply.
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
