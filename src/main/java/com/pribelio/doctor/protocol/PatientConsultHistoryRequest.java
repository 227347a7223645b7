/*
 * Fetches one page of a patient's consultation history. setQueryParams fills all seven query
 * fields at once, onPacket writes them in a fixed order, and parseAdvisoryHistory collects the
 * reply's advisory_list into a PatientConsultHistoryListResult. setUserId on its own changes only
 * the user id, leaving the other fields at 0 or at their last values.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryEntity;
import com.pribelio.doctor.protocol.bean.PatientConsultHistoryListResult;

import java.util.ArrayList;
import java.util.List;

public class PatientConsultHistoryRequest extends Request {
    private String userId;
    private long clientId;
    private long patientId;
    private int patientType;
    private int advisoryType;
    private int pageIndex;
    private int pageCount;

    public PatientConsultHistoryRequest(Context context) {
        super(context);
        setCmdId(117);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("client_id", clientId);
        pb.putLong("patient_id", patientId);
        pb.putInt("patient_type", patientType);
        pb.putInt("advisory_type", advisoryType);
        pb.putInt("page_index", pageIndex);
        pb.putInt("page_count", pageCount);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseAdvisoryHistory(pb);
    }

    /**
     * Each entry becomes a PatientConsultHistoryEntity built from six values in constructor order.
     * The advisory_type read for each entry is a local variable and does not change the
     * advisoryType query field.
     */
    public PatientConsultHistoryListResult parseAdvisoryHistory(PacketBuff pb) {
        PatientConsultHistoryListResult result = new PatientConsultHistoryListResult();
        List<PatientConsultHistoryEntity> list = new ArrayList<>();

        pb.getInt("advisory_cnt");
        ProtocolEntityArray pea = pb.getEntityArray("advisory_list");
        int arrLen = pea.length();
        // The count is fixed at the array length before any entry is read, so entries later
        // skipped by the catch are still counted. An empty array gives a count of 0 and an empty
        // list.
        result.setAdvisoryCnt(arrLen);

        for (int i = 0; i < arrLen; i++) {
            try {
                ProtocolEntity pe  = pea.get(i);
                int advisoryType = pe.getInt("advisory_type");
                String advisoryContent = pe.getString("advisory_content");
                String advisorySymptoms = pe.getString("advisory_symptoms");
                long advisoryTime = pe.getLong("advisory_time");
                long orderId = pe.getLong("order_id");
                String sheetUuid = pe.getString("sheet_uuid");

                list.add(new PatientConsultHistoryEntity(advisoryType, advisoryContent, advisorySymptoms, advisoryTime, orderId, sheetUuid));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        result.setAdvisoryList(list);
        return result;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Overwrites every query field, so a second call replaces the whole previous query instead of
     * merging with it.
     */
    public void setQueryParams(String userId, long clientId, long patientId, int patientType, int advisoryType,
                               int pageIndex, int pageCount) {
        this.userId = userId;
        this.clientId = clientId;
        this.patientId = patientId;
        this.patientType = patientType;
        this.advisoryType = advisoryType;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }
}
