/*
 * Protocol request with command id 0x9e. It sends a call id together with the current app user's
 * id and returns the reply's ret_msg string as its result.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class CancelCallRequest extends Request{

    private long callId;
    
    public CancelCallRequest(Context context) {
        super(context);
        setCmdId(0x9e);
    }
    
    public String parseRetMsg(PacketBuff packetBuff){
        return packetBuff.getString("ret_msg");
    }
    
    /**
     * Must be set before the packet is built; otherwise call_id is sent as 0.
     */
    public void setCallId(long callId) {
        this.callId = callId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putLong("call_id", callId);
        // The user id is read from the application singleton when the packet is built, not set by
        // the caller.
        packetBuff.putString("user_id", BasePribeLioApp.getInstance().getUserId());
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff packetBuff) {
        return parseRetMsg(packetBuff);
    }

}
