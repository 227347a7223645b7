/*
 * Asks for a user's tag groups and builds a TagGroupingBean from the reply. The bean holds the
 * no_tag_cnt count plus one TagGrouping per tag_list entry, each with a patient count, tag id and
 * tag value. Only user_id is sent, so setUserId should run before onPacket.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;

import java.util.ArrayList;
import java.util.List;

public class QueryTagGroupingRequest extends Request {

    private String userId;

    public QueryTagGroupingRequest(Context c) {
        super(c);
        setCmdId(125);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        TagGroupingBean tagGroupingBean = parseTagGrouping(pkt);
        return tagGroupingBean;
    }

    public TagGroupingBean parseTagGrouping(PacketBuff pkt) {
        TagGroupingBean tagGroupingBean = new TagGroupingBean();
        tagGroupingBean.setNoTagCnt(pkt.getInt("no_tag_cnt"));
        TagGrouping tagGrouping;
        List<TagGrouping> tagGroupingList = new ArrayList<TagGrouping>();
        ProtocolEntityArray pri = pkt.getEntityArray("tag_list");
        // An empty tag_list yields an empty list. pri.length() is re-read on each pass, but the
        // array is not changed here.
        for (int i = 0; i < pri.length(); i++) {
            tagGrouping = new TagGrouping();
            // No try/catch surrounds these reads, so an exception from any entry leaves
            // parseTagGrouping without a result.
            tagGrouping.setPatientCnt(pri.get(i).getInt("patient_cnt"));
            tagGrouping.setTagId(pri.get(i).getInt("tag_id"));
            tagGrouping.setTagValue(pri.get(i).getString("tag_value"));
            tagGroupingList.add(tagGrouping);
        }
        tagGroupingBean.setTagGroupingList(tagGroupingList);
        return tagGroupingBean;
    }
}
