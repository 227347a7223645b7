/*
 * Sends a user id with two integer prices and returns the reply's ret code and ret_msg as a
 * ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * @des 设置咨询价格
 */
public class SetConsultPriceRequest extends Request {

    private String userId;
    private int leavePrice;
    /**
     * leavePrice goes out as set_leave_price and quickPrice as set_quick_price. Both are sent on
     * every request, and one left unset is sent as 0.
     */
    private int quickPrice;

    public SetConsultPriceRequest(Context c){
        super(c);
        setCmdId(167);
    }

    public void setLeavePrice(int leavePrice) {
        this.leavePrice = leavePrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setQuickPrice(int quickPrice) {
        this.quickPrice = quickPrice;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id",userId);
        pkt.putInt("set_leave_price",leavePrice);
        pkt.putInt("set_quick_price",quickPrice);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus=parseResult(pkt);
        return resultStatus;
    }

    /**
     * The ret code is passed through unchanged; this method does not judge success.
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
