/*
 * Sends command 499 with a user id and a fixed visit_code, then returns the verify_code string
 * from the reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class VerifyCodeRequest extends Request {

    String userId;

    public VerifyCodeRequest(Context context) {
        super(context);
        setCmdId(499);
    }

    public String parseVerifyCode(PacketBuff packetBuff) {
        String verifyCode = packetBuff.getString("verify_code");
        return verifyCode;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putString("user_id",userId);
        // visit_code is a constant, the same for every request, whereas user_id comes from
        // setUserId.
        packetBuff.putString("visit_code","VISIT_CODE_PLACEHOLDER");
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseVerifyCode(buff);
    }
}
