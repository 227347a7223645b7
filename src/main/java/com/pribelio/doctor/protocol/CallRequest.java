/*
 * Sends command 0x9F with a call id and the logged-in user id, and returns the reply's ret_msg as
 * a plain String.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class CallRequest extends Request {

    private long callId;

    public CallRequest(Context context) {
        super(context);
        setCmdId(0x9F);
    }


    public String parseMessage(PacketBuff buff) {

        String result = buff.getString("ret_msg");

        return result;
    }

    public void setCallId(long id) {
        this.callId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putLong("call_id", callId);
        // The user id is read from the app-wide singleton at packing time, not from a setter, so
        // it matches whichever user is current when the packet is built.
        buff.putString("user_id", BasePribeLioApp.getInstance().getUserId());
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseMessage(buff);
    }
}
