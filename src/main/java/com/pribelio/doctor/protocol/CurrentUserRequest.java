/*
 * Sends the current user's id and returns only the reply's ret_msg text; no other reply field is
 * read.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * Needs no setters: the user id is taken from BasePribeLioApp when the packet is built.
 */
public class CurrentUserRequest extends Request {

    public CurrentUserRequest(Context c) {
        super(c);
        setCmdId(157);
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        // A request object built before the app's user changes still sends the user id that is
        // current when the packet is built.
        pkt.putString("user_id", BasePribeLioApp.getInstance().getUserId());
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        String msg = parseMessage(pkt);
        return msg;
    }

    public String parseMessage(PacketBuff pkt) {
        String msg = pkt.getString("ret_msg");
        return msg;
    }
}
