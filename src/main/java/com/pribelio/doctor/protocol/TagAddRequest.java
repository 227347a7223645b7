/*
 * Sends a user id and tag text under command 123, and returns the tag_id from the reply boxed as
 * an Integer.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class TagAddRequest extends Request {

    private String userId;
    private String tagValue;

    public TagAddRequest(Context context) {
        super(context);
        setCmdId(123);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public Integer parseResult(PacketBuff response) {
        // tag_id is the only value read from the reply; the tagValue sent is not read back.
        return response.getInt("tag_id");
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        request.putString("tag_value", tagValue);

        return 0;
    }

}
