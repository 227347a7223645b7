/*
 * Sends a tag id and user id under command 124; the reply is never read.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class TagDeleteRequest extends Request {

    private String userId;
    private int tagId;

    public TagDeleteRequest(Context context) {
        super(context);
        setCmdId(124);
        
    }


    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    /**
     * Always returns 0 whatever the reply holds, so the returned value carries nothing from the
     * server.
     */
    public Integer parseResult(PacketBuff response) {
        //do nothing
        return 0;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        // tag_id is written before user_id, the reverse of the key order in the other requests
        // here.
        request.putInt("tag_id", tagId);
        request.putString("user_id", userId);
        return 0;
    }
}
