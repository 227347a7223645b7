/*
 * Looks up one contact. onPacket sends user_id and client_id, and parseContactFriend reads a flat
 * set of friend and baby fields from the reply into a single ContactFriendDbBean. The reply's
 * fields are read as top-level keys, not from an entity array. The bean also receives this
 * request's userId, so setUserId must have been called before the response is parsed, not only
 * before sending.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;

public class ContactFriendRequest extends Request{
    private String userId;
    private long clientId;

    public ContactFriendRequest(Context context) {
        super(context);
        setCmdId(47);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("client_id", clientId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseContactFriend(pb);
    }

    /**
     * Each key is read into a local whose name does not always match the key: client_id becomes
     * friendId and friend_id becomes wuuid. The locals are then passed to the bean constructor by
     * position, so their order in the call must match the constructor's parameter order.
     */
    public ContactFriendDbBean parseContactFriend(PacketBuff pb) {
        long friendId = pb.getLong("client_id");
        String wuuid = pb.getString("friend_id");
        int friendType = pb.getInt("friend_type");
        String friendName = pb.getString("friend_name");
        int friendAge = pb.getInt("friend_age");
        String friendDesc = pb.getString("friend_desc");
        String goalUuid = pb.getString("friend_in_group");
        String friendUser = pb.getString("friend_nick_name");
        int appSource = pb.getInt("friend_source");
        long recordId = pb.getLong("client_info_seq");
        int friendState = pb.getInt("friend_state");
        int friendClientType = pb.getInt("client_type");

        String headImg = pb.getString("friend_head_img");
        String friendLocation = pb.getString("city_name");
        String babyAge = pb.getString("baby_age");
        String expectedBirth = pb.getString("expected_birth");
        String babyName = pb.getString("baby_name");
        String babyBirth = pb.getString("baby_birth");
        int babyGender = pb.getInt("baby_gender");
        String babyHeadImg = pb.getString("baby_head_img");

        ContactFriendDbBean bean = new ContactFriendDbBean("", friendId, wuuid, friendType, friendName, friendAge,
                friendDesc, goalUuid, friendUser, appSource, recordId, friendState, friendClientType,
                headImg, friendLocation, babyAge, expectedBirth, babyName, babyBirth, babyGender, babyHeadImg, userId);

        return bean;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
