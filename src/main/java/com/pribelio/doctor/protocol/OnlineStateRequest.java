/*
 * Sends a user id under command 74 and copies online_state, wait_cnt and warning_msg from the
 * reply into a CloseOnlineStateBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.CloseOnlineStateBean;

public class OnlineStateRequest extends Request {

    private String userId;

    public OnlineStateRequest(Context context) {
        super(context);
        setCmdId(74);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    /**
     * Values are copied as they are, with no range check on the online state or the wait count.
     */
    public CloseOnlineStateBean parseResult(PacketBuff response) {
        CloseOnlineStateBean cosBean = new CloseOnlineStateBean();

        int onlineState = response.getInt("online_state");
        int waitCnt = response.getInt("wait_cnt");
        String warningMsg = response.getString("warning_msg");

        cosBean.setOnlineState(onlineState);
        cosBean.setWaitCnt(waitCnt);
        cosBean.setWarningMsg(warningMsg);

        return cosBean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        return 0;
    }
}
