/*
 * Sends command 106 carrying a sheet id, user id, department id and name, and a doctor id. It
 * wraps the reply's ret code and ret_msg text in a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SheetDepartmentRequest extends Request {

    private long sheetId;
    private String userId;
    private int depId;
    private String depName;
    private int doctorId;

    public SheetDepartmentRequest(Context context) {
        super(context);
        setCmdId(106);
    }

    public ResultStatus parseSheetResult(PacketBuff packetBuff) {

        ResultStatus status = new ResultStatus();
        status.setCode(packetBuff.getInt("ret"));
        // ret_msg is read twice, once for the status and once for the log line below.
        status.setMessage(packetBuff.getString("ret_msg"));

        LogUtil.verbose("dev","msg:"+packetBuff.getString("ret_msg"));

        return status;
    }

    public void setDepId(int depId) {
        this.depId = depId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        // All five fields are written on every call, so any setter left uncalled sends 0 for a
        // number or passes null to putString for a string.
        packetBuff.putString("user_id", userId);
        packetBuff.putLong("sheet_id", sheetId);
        packetBuff.putInt("dep_id", depId);
        packetBuff.putString("dep_name", depName);
        packetBuff.putInt("doctor_id", doctorId);
        // Logs after writing; dep_name and user_id are left out of the log line.
        LogUtil.verbose("dev","sheet_id:"+sheetId+",,,"+"doctorId:"+doctorId+",,"+"depId:"+depId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseSheetResult(buff);
    }
}
