/*
 * Builds an appeal packet for command 414 from the values set through the setters, then reads the
 * server reply into a ResultStatus. Callers set the fields before onPacket runs, since onPacket
 * copies whatever the fields hold at that moment. Any setter left uncalled sends the Java default:
 * 0 for the int fields and null for the two strings.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * 申述
 */
public class AppealRequest extends Request {

    private String userId;              //用户id
    private int appealType;             //申述类型
    private int clientAssessId;         //点评id
    private String groundsOfAppeal;     //申述理由
    private String optionalGroundsOfAppeal;//可选申述理由
    private int recSpeed;
    private int medicalLevel;           //就医水平
    private int serviceAttitude;        //服务态度

    /**
     * The command id is fixed here, so every instance sends 414 and no setter can change it.
     */
    public AppealRequest(Context context) {
        super(context);
        setCmdId(414);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public ResultStatus parseResult(PacketBuff response){
        ResultStatus result = new ResultStatus();
        // Only ret and ret_msg are read from the reply; none of the appeal fields sent are copied
        // back into the result.
        result.setCode(response.getInt("ret"));
        result.setMessage(response.getString("ret_msg"));
        return result;
    }

    public void setServiceAttitude(int serviceAttitude) {
        this.serviceAttitude = serviceAttitude;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMedicalLevel(int medicalLevel) {
        this.medicalLevel = medicalLevel;
    }

    public void setGroundsOfAppeal(String groundsOfAppeal) {
        this.groundsOfAppeal = groundsOfAppeal;
    }

    public void setRecSpeed(int recSpeed) {
        this.recSpeed = recSpeed;
    }

    public void setOptionalGroundsOfAppeal(String optionalGroundsOfAppeal) {
        this.optionalGroundsOfAppeal = optionalGroundsOfAppeal;
    }

    public void setAppealType(int appealType) {
        this.appealType = appealType;
    }

    public void setClientAssessId(int clientAssessId) {
        this.clientAssessId = clientAssessId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        // Writes all eight fields under snake_case keys and always returns 0; nothing here checks
        // that the scores or the appeal type fall in any range.
        request.putString("user_id", userId);
        request.putInt("appeal_type", appealType);
        request.putInt("client_assess_id", clientAssessId);
        request.putString("grounds_of_appeal", groundsOfAppeal);
        request.putString("optional_grounds_of_appeal", optionalGroundsOfAppeal);
        request.putInt("rec_speed", recSpeed);
        request.putInt("medical_level", medicalLevel);
        request.putInt("service_attitude", serviceAttitude);
        return 0;
    }
}
