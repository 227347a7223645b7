/*
 * Saves one label. The caller sets the user id and the label text, onPacket sends both, and
 * parseLabel returns the label id and content from the reply as a LabelDbBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.LabelDbBean;

public class LabelSaveRequest extends Request {
    private String userId;
    private String labelContent;

    public LabelSaveRequest(Context context) {
        super(context);
        setCmdId(52);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putString("label_content", labelContent);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseLabel(pb);
    }

    /**
     * The returned content is the reply's label_content, not the labelContent field set on this
     * request.
     */
    public LabelDbBean parseLabel(PacketBuff pb) {
        long labelId = pb.getLong("label_id");
        String labelContent = pb.getString("label_content");
        LabelDbBean bean = new LabelDbBean(labelId, labelContent);
        return bean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
    }
}
