/*
 * Sends a count and a price, without any user id, and returns the reply's ret code and ret_msg as
 * a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SetFreeConsultRequest extends Request {
    private int count;
    /**
     * Both default to 0 and are sent as 0 if their setters are skipped.
     */
    private int price;

    public SetFreeConsultRequest(Context c) {
        super(c);
        setCmdId(137);
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putInt("count", count);
        pkt.putInt("price", price);
        // Passes both values to LogUtil.verbose with the tag dev each time the packet is built.
        LogUtil.verbose("dev","freeCount:"+count+"---freePrice:"+price);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus = parseResult(pkt);
        return resultStatus;
    }

    public ResultStatus parseResult(PacketBuff pkt) {
        ResultStatus resultStatus = new ResultStatus();
        int code = pkt.getInt("ret");
        String msg = pkt.getString("ret_msg");
        resultStatus.setCode(code);
        resultStatus.setMessage(msg);
        return resultStatus;
    }
}
