/*
 * Builds the command 10 packet from user_id and friend_client_id. parserResponse always returns
 * null, so no reply content reaches the caller through this request. An unset friend id is sent as
 * 0.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * 请求好友（用户）详情，命令字10；调用方只关心请求是否完成，不读取返回内容
 */
public class FriendInfoRequest extends Request {
    private String userId;
    private long friendClientId;

    public FriendInfoRequest(Context context) {
        super(context);
        setCmdId(10);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("friend_client_id", friendClientId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFriendClientId(long friendClientId) {
        this.friendClientId = friendClientId;
    }
}
