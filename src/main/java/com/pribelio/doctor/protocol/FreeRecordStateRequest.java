/*
 * Queries record states for a set of sheets. setUserId and setSheetUuids fill the fields, onPacket
 * sends both as strings, and parseRecordStates maps each reply entry to a FreeRecordStateEntity.
 * sheetUuids is one string sent unchanged, so if several ids are needed they must be joined before
 * setSheetUuids is called.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FreeRecordStateEntity;

import java.util.ArrayList;
import java.util.List;

public class FreeRecordStateRequest extends Request {
    private String userId, sheetUuids;

    public FreeRecordStateRequest(Context context) {
        super(context);
        setCmdId(44);
    }

    /**
     * Builds one entity per record_list entry from sheet_id and record_state, passed to the
     * constructor as state first, then sheet id. An empty array returns an empty list, and no
     * catch guards the entries.
     */
    public List<FreeRecordStateEntity> parseRecordStates(PacketBuff buff) {
        List<FreeRecordStateEntity> stateEntities = new ArrayList<>();
        buff.getInt("record_cnt");
        ProtocolEntityArray pea = buff.getEntityArray("record_list");
        int arrayLen = pea.length();
        for(int i=0; i<arrayLen; i++) {
            ProtocolEntity pe = pea.get(i);
            long sheetId = pe.getLong("sheet_id");
            int recordState = pe.getInt("record_state");
            FreeRecordStateEntity entity = new FreeRecordStateEntity(recordState, sheetId);
            stateEntities.add(entity);
        }
        return stateEntities;
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putString("sheet_uuids", sheetUuids);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseRecordStates(pb);
    }

    public void setSheetUuids(String sheetUuids) {
        this.sheetUuids = sheetUuids;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
