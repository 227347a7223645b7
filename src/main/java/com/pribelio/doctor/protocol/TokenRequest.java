package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * Command 451 requests a token and returns the reply's token string.
 */
public class TokenRequest extends Request {

    public TokenRequest(Context context) {
        super(context);
        setCmdId(451);
    }

    public String parseToken(PacketBuff packetBuff) {
        return packetBuff.getString("token");
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        // The module and business type are fixed, so every token request from this class is a
        // query for pribelio_doctor.
        packetBuff.putString("visit_module", "pribelio_doctor");
        packetBuff.putString("business_type", "query");
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseToken(buff);
    }
}
