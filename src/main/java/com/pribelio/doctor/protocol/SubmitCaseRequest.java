/*
 * Submits a case description for a sheet identified by its UUID with command 0xA8, and returns the
 * reply's ret and ret_msg as a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SubmitCaseRequest extends Request {

    private String sheetUuid;
    private String caseDesc;

    public SubmitCaseRequest(Context context) {
        super(context);
        setCmdId(0xA8);
    }

    public ResultStatus parseResult(PacketBuff buff) {
        ResultStatus rs = new ResultStatus();
        rs.setCode(buff.getInt("ret"));
        rs.setMessage(buff.getString("ret_msg"));
        return rs;
    }

    /**
     * Both values are set together here; if this is never called, onPacket sends null for both.
     */
    public void setCaseInfo(String suuid, String des) {
        this.sheetUuid = suuid;
        this.caseDesc = des;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("sheet_uuid", sheetUuid);
        buff.putString("case_desc", caseDesc);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        ResultStatus rs = parseResult(buff);
        return rs;
    }
}
