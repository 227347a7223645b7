/*
 * Requests command 0x88 for a client and a call, and builds an AdvisoryBean from the reply.
 * onPacket sends both ids. parseAdvisories turns each advisory_list entry into an Advisory, then
 * adds the client's id and name from the top level of the reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.AdvisoryBean;

import java.util.ArrayList;
import java.util.List;

public class ClientAdvisoryRequest extends Request {

    private long clientId;
    private long callId;

    public ClientAdvisoryRequest(Context context) {
        super(context);
        setCmdId(0x88);
    }

    public AdvisoryBean parseAdvisories(PacketBuff buff) {
        AdvisoryBean result = new AdvisoryBean();
        // The array is used without a null check, so the reply must contain advisory_list.
        ProtocolEntityArray array = buff.getEntityArray("advisory_list");
        List<AdvisoryBean.Advisory> advisories = new ArrayList<>();
        ProtocolEntity entity;
        AdvisoryBean.Advisory advisory;
        int length = array.length();
        for (int i=0; i<length; i++) {
            entity = array.get(i);
            // Advisory is an inner class of AdvisoryBean, so each one is created from a fresh
            // AdvisoryBean as its outer instance, not from result.
            advisory = new AdvisoryBean().new Advisory();

            advisory.setAdvisoryContent(entity.getString("advisory_content"));
            advisory.setAdvisoryType(entity.getInt("advisory_type"));
            advisory.setAdvisorySymptoms(entity.getString("advisory_symptoms"));
            advisory.setAdvisoryTime(entity.getLong("advisory_time"));
            advisory.setOrderID(entity.getLong("order_id"));
            advisory.setSheetUUID(entity.getString("sheet_uuid"));
            advisories.add(advisory);
        }
        // client_id is read back as an int even though onPacket sends it as a long.
        int id = buff.getInt("client_id");
        String name = buff.getString("client_name");
        result.setClientId(id);
        result.setClientName(name);
        result.setAdvisoryList(advisories);
        return result;
    }

    public void setCallId(long l) {
        this.callId = l;
    }

    public void setClientId(long id) {
        this.clientId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putLong("client_id", clientId);
        buff.putLong("call_id", callId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseAdvisories(buff);
    }
}
