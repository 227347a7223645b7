/*
 * Saves a set of focus patients under one tag with command 0x7E. The constructor fixes the user,
 * tag value and tag id, and setFocusPatients supplies the patients. onPacket writes one focus_list
 * row per patient, holding only that patient's focus id. The reply is never read.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.KVRowWrapper;
import com.pribelio.common.protocol.KVSetWrapper;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FocusPatient;

import java.util.ArrayList;
import java.util.List;

public class SaveFocusPatientsRequest extends Request {

    private String userId;
    private String tagValue;
    private int tagId;
    private List<FocusPatient> focusPatients;

    /**
     * 保存关注患者请求
     * @param id 操作人
     */
    public SaveFocusPatientsRequest(Context context, String id, String tag, int tagID) {
        super(context);
        this.userId = id;
        this.tagId = tagID;
        this.tagValue = tag;
        // Because the list starts out empty, packing without calling setFocusPatients sends an
        // empty focus_list.
        focusPatients = new ArrayList<FocusPatient>();
        setCmdId(0x7E);
    }

    /**
     * Returns true for any reply, since buff is not read.
     */
    public Boolean parseResult(PacketBuff buff) {
        return true;
    }

    public void setFocusPatients(List<FocusPatient> patients) {
        this.focusPatients = patients;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", this.userId);
        buff.putString("tag_value", tagValue);
        buff.putInt("tag_id", tagId);

        // The casts assume the buffer creates KVSetWrapper arrays and KVRowWrapper rows; any other
        // type throws ClassCastException.
        KVSetWrapper array = (KVSetWrapper) buff.creatEmptyEntityArray();
        KVRowWrapper row;
        // Rows follow the list's order, and duplicate patients are sent as duplicate rows.
        for (FocusPatient focus  : focusPatients) {
            row = (KVRowWrapper) array.createEmptyProtocolEntity();
            row.putInt("focus_id", focus.getFocusId());
            array.put(row);
        }
        buff.putEntityArray("focus_list", array);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        Boolean result = parseResult(buff);
        return result;
    }
}
