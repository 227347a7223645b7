/*
 * Sends a plan for one client and returns the reply's ret code and ret_msg as a ResultStatus. The
 * plan is made of a user id, client id, content, price, record info and plan id. Each field is set
 * separately, and onPacket writes all six whether or not their setters ran.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * @des 保存处方
 */
public class SavePlanRequest2 extends Request{

    private String userId;
    private long clientId;
    private String planContent;
    /**
     * The price is an int, so it goes out through putInt. Numeric fields left unset go out as 0,
     * and string fields as null.
     */
    private int planPrice;
    private String recordInfo;
    private long planId;

    public SavePlanRequest2(Context c){
        super(c);
        setCmdId(172);
    }

    public void setPlanPrice(int planPrice) {
        this.planPrice = planPrice;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setPlanContent(String planContent) {
        this.planContent = planContent;
    }

    public void setRecordInfo(String recordInfo) {
        this.recordInfo = recordInfo;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id",userId);
        pkt.putLong("client_id",clientId);
        pkt.putString("plan_content",planContent);
        pkt.putInt("plan_price", planPrice);
        pkt.putString("record_info",recordInfo);
        pkt.putLong("plan_id",planId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus=parseResult(pkt);
        return resultStatus;
    }

    /**
     * Only ret and ret_msg are read; the reply gives back no plan data here.
     */
    public ResultStatus parseResult(PacketBuff pkt){
        ResultStatus resultStatus=new ResultStatus();
        int code=pkt.getInt("ret");
        String msg=pkt.getString("ret_msg");
        resultStatus.setCode(code);
        resultStatus.setMessage(msg);
        return resultStatus;
    }
}
