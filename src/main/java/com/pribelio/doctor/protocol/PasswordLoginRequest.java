/*
 * Sends command 0x23 with a user id, password and auth code, and turns the reply's ret and ret_msg
 * into a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class PasswordLoginRequest extends Request {

    private String userId;
    private String password;
    private String authCode;

    public PasswordLoginRequest(Context context) {
        super(context);
        setCmdId(0x23);
    }

    public ResultStatus parseResult(PacketBuff buff) {
        ResultStatus rs = new ResultStatus();
        rs.setCode(buff.getInt("ret"));
        rs.setMessage(buff.getString("ret_msg"));
        return rs;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void setPassword(String p) {
        this.password = p;
    }

    public void setAuthCode(String code) {
        this.authCode = code;
    }

    /**
     * Each field is written as set; any setter not called leaves its value null in the packet.
     */
    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putString("password", password);
        buff.putString("auth_code", authCode);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        ResultStatus result = parseResult(buff);
        return result;
    }
}
