/*
 * Sends a focus id, a user id and a list of tags as a tag_list entity array, with one row per
 * TagGrouping holding its tag id and tag value. The reply is not read, and parseResult always
 * returns 0.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.KVRowWrapper;
import com.pribelio.common.protocol.KVSetWrapper;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.TagGrouping;

import java.util.List;

public class SetFocusTagsRequest extends Request {

    private String userId;
    private int focusId;
    /**
     * Must be set before onPacket. A null list makes the for-each throw NullPointerException, and
     * an empty list sends an empty tag_list.
     */
    private List<TagGrouping> tagGroupings;

    public SetFocusTagsRequest(Context c) {
        super(c);
        setCmdId(131);
    }

    public void setFocusId(int focusId) {
        this.focusId = focusId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTagGroupings(List<TagGrouping> tagGroupings) {
        this.tagGroupings = tagGroupings;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putInt("focus_id", focusId);
        pkt.putString("user_id", userId);
        // The cast assumes creatEmptyEntityArray returns a KVSetWrapper. Rows are created from
        // this set and put back into it.
        KVSetWrapper kvSetWrapper = (KVSetWrapper) pkt.creatEmptyEntityArray();
        KVRowWrapper kvRowWrapper;
        for (TagGrouping tagGrouping : tagGroupings) {
            kvRowWrapper = (KVRowWrapper) kvSetWrapper.createEmptyProtocolEntity();
            kvRowWrapper.putInt("tag_id", tagGrouping.getTagId());
            kvRowWrapper.putString("tag_value", tagGrouping.getTagValue());
            kvSetWrapper.put(kvRowWrapper);
        }
        pkt.putEntityArray("tag_list", kvSetWrapper);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        return parseResult(pkt);
    }

    public Integer parseResult(PacketBuff pkt) {
        return 0;
    }
}
