/*
 * Sends command 0x80 with a user id, a focus id and a tag id to set the tag of one focus record,
 * and ignores the reply's content.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class FocusTagUpdateRequest extends Request {

    private String userId;
    private int focusId;
    private int tagId;

    public FocusTagUpdateRequest(Context context) {
        super(context);
        setCmdId(0x80);
    }

    /**
     * Returns 0 for any buffer, null included, because buff is never read.
     */
    public Integer parseResult(PacketBuff buff) {
        // 无实际意义
        return 0;
    }

    public void setTagId(int id) {
        this.tagId = id;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void setFocusId(int id) {
        this.focusId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putInt("focus_id", focusId);
        buff.putInt("tag_id", tagId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseResult(buff);
    }
}
