/*
 * Fetches a user's list of invalid-consultation wordings. setUserId fills the only request field
 * and onPacket sends it. parseInvalidConsultations then wraps the reply entries in an
 * InvalidConsultationResult that holds a count and a list.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.InvalidConsultationEntity;

import java.util.ArrayList;
import java.util.List;

public class InvalidConsultationRequest extends Request {
    private String userId;

    public InvalidConsultationRequest(Context context) {
        super(context);
        setCmdId(48);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseInvalidConsultations(pb);
    }

    public InvalidConsultationResult parseInvalidConsultations(PacketBuff pb) {
        InvalidConsultationResult result = new InvalidConsultationResult();
        List<InvalidConsultationEntity> consultationDbBeans = new ArrayList<>();

        pb.getInt("msg_cnt");
        ProtocolEntityArray pea = pb.getEntityArray("msg_list");
        int arrLen = pea.length();
        // The count is the number of array entries, not the msg_cnt value read above. Because no
        // catch guards the entries, the count equals the list size whenever parsing completes.
        result.setCount(arrLen);
        for (int i = 0; i < arrLen; i++) {
            ProtocolEntity pe  = pea.get(i);
            int contentId = pe.getInt("content_id");
            String wording = pe.getString("wording");
            String contentText = pe.getString("content_text");
            InvalidConsultationEntity bean = new InvalidConsultationEntity(contentId, wording, contentText);
            consultationDbBeans.add(bean);
        }
        result.setList(consultationDbBeans);
        return result;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This is an inner, non-static class, so each result keeps a reference to the request that
     * created it. It can only be instantiated through an instance of the enclosing request.
     */
    public class InvalidConsultationResult {
        private int count;
        private List<InvalidConsultationEntity> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(List<InvalidConsultationEntity> list) {
            this.list = list;
        }

        public List<InvalidConsultationEntity> getList() {
            return list;
        }
    }
}
