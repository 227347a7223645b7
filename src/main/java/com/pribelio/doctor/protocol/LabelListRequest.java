/*
 * Loads a user's labels. onPacket sends the user id, and parseLabelList turns label_list into
 * LabelDbBean objects inside a LabelListResult.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.protocol.bean.LabelListResult;

import java.util.ArrayList;
import java.util.List;

public class LabelListRequest extends Request {
    private String userId;

    public LabelListRequest(Context context) {
        super(context);
        setCmdId(51);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseLabelList(pb);
    }

    public LabelListResult parseLabelList(PacketBuff pb) {
        LabelListResult result = new LabelListResult();
        List<LabelDbBean> labelDbBeans = new ArrayList<>();

        pb.getInt("label_cnt");
        ProtocolEntityArray pea = pb.getEntityArray("label_list");
        int arrLen = pea.length();
        // The stored count is the array length taken before the loop, so an entry skipped by the
        // catch below still counts. With three entries and one failing, the count is 3 while the
        // list holds 2.
        result.setLabelCnt(arrLen);
        for (int i = 0; i < arrLen; i++) {
            try {
                ProtocolEntity pe = pea.get(i);
                long labelId = pe.getLong("label_id");
                String labelContent = pe.getString("label_content");
                LabelDbBean bean = new LabelDbBean(labelId, labelContent);
                labelDbBeans.add(bean);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        result.setLabelList(labelDbBeans);
        return result;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
