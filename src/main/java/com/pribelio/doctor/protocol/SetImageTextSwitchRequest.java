/*
 * Sends a single imgtxt_switch integer, with no user id, and returns the reply's ret code and
 * ret_msg as a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SetImageTextSwitchRequest extends Request {

    /**
     * Sent as given, since onPacket does not check its range; 0 goes out if setImgTxtSwitch is
     * never called.
     */
    private int imgTxtSwitch;

    public SetImageTextSwitchRequest(Context c) {
        super(c);
        setCmdId(110);

    }

    public void setImgTxtSwitch(int imgTxtSwitch) {
        this.imgTxtSwitch = imgTxtSwitch;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putInt("imgtxt_switch", imgTxtSwitch);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ResultStatus resultStatus = parseResult(pkt);
        return resultStatus;
    }

    /**
     * The ret code is copied as is, for the caller to interpret.
     */
    public ResultStatus parseResult(PacketBuff pkt) {
        ResultStatus resultStatus = new ResultStatus();
        int code = pkt.getInt("ret");
        String msg = pkt.getString("ret_msg");
        resultStatus.setCode(code);
        resultStatus.setMessage(msg);
        return resultStatus;
    }
}
