/*
 * Sends a user id and a reply_ids string under command 56, and returns the reply's reply_ids
 * string unchanged.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class ReplyIdsRequest extends Request {

    String userId;
    /**
     * Sent and returned as one string; no splitting or joining of ids happens in this class, so
     * the separator format is left to the caller.
     */
    String replyIds;

    public ReplyIdsRequest(Context context) {
        super(context);
        setCmdId(56);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseReplyIds(response);
    }

    public String parseReplyIds(PacketBuff response) {
        return response.getString("reply_ids");

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReplyIds(String replyIds) {
        this.replyIds = replyIds;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        request.putString("reply_ids", replyIds);

        return 0;
    }

}
