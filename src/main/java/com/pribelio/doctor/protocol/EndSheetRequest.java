/*
 * Sends a user id and a sheet uuid to end a session, and reports the server's answer as a
 * ResultStatus holding the reply's ret code and ret_msg text. Both setters should run before
 * onPacket; an unset field is still null when onPacket passes it to putString.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * 结束本次咨询的协议。
 */
public class EndSheetRequest extends Request {
    private String userId;
    private String sheetUuid;

    public EndSheetRequest(Context c){
        super(c);
        setCmdId(97);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        pkt.putString("sheet_uuid", sheetUuid);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus=parseResult(pkt);
        return resultStatus;
    }

    /**
     * The ret code is copied as is, and deciding success or failure is left to the caller.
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
