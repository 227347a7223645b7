/*
 * Sends command 0x15 with the user id, device token, session key and push client id, and turns
 * either kind of reply into a FileAttachment. A normal reply fills uin, session key and user name
 * through parseLoginResponse. A failed reply reaches parserFailResponse, because the constructor
 * registers this object as the fail parser, and fills the version fields for a forced update. The
 * setters must run before packing, since onPacket writes whatever the fields hold at that moment.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.FileAttachment;

public class AutoLoginRequest extends Request implements Request.FailParser{
    /**
     * These fields are package-private and are written by onPacket as they stand, null included.
     */
    String userId;
    String deviceToken;
    byte[] sessionKey;
    String getuiClientId;

    public AutoLoginRequest(Context context) {
        super(context);
        setCmdId(0x15);
        // Without this registration, failed replies would never reach parseFailResponse.
        setFailParser(this);
    }

    /**
     * Unlike parseFailResponse, this does not check buff for null.
     */
    public FileAttachment parseLoginResponse(PacketBuff buff) {

        LogUtil.debug("AutoLoginRequest", "AutoLoginRequest执行parserResponse方法,正常解析");

        FileAttachment r = new FileAttachment();
        r.setUin(buff.getInt("user_uin"));
        r.setSessionKey(buff.getBytes("session_key"));
        r.setUserName(buff.getString("user_name"));

        return r;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDeviceToken(String id) {
        this.deviceToken = id;
    }

    public void setGetuiClientId(String getuiClientId) {
        this.getuiClientId = getuiClientId;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putString("device_token", deviceToken);
        buff.putBytes("session_key", sessionKey);
        buff.putString("getui_client_id", getuiClientId);
        return 0;
    }

    //登陆失败，走强制升级
    public FileAttachment parseFailResponse(PacketBuff buff) {
        LogUtil.debug("AutoLoginRequest","AutoLoginRequest执行parserFailResponse方法,强制升级");
        FileAttachment vlrt = new FileAttachment();
        // A null buffer gives an empty FileAttachment rather than an exception.
        if (buff == null){
            return vlrt;
        }
        ProtocolEntityArray versionList = buff.getEntityArray("version_list");
        ProtocolEntity pe = null;
        if (versionList != null && versionList.length() > 0){
            // Each non-null entry overwrites the previous values, so only the last non-null
            // entry's version data is kept.
            for (int i = 0;i < versionList.length(); i++){
                pe = versionList.get(i);
                if (pe != null){
                    vlrt.setNewestVersionNo(pe.getLong("newest_version_no"));
                    vlrt.setVersionWording(pe.getString("version_wording"));
                    vlrt.setVersionDetail(pe.getString("version_detail"));
                    vlrt.setUpdateUrl(pe.getString("update_url"));
                    LogUtil.debug("AutoLoginRequest","AutoLoginRequest获取版本号的数据newest_version_no:" + pe.getLong("newest_version_no"));
                    LogUtil.debug("AutoLoginRequest","AutoLoginRequest获取版本号的数据version_wording:" + pe.getString("version_wording"));
                    LogUtil.debug("AutoLoginRequest","AutoLoginRequest获取版本号的数据version_detail:" + pe.getString("version_detail"));
                    LogUtil.debug("AutoLoginRequest","AutoLoginRequest获取版本号的数据update_url:" + pe.getString("update_url"));
                }
            }
        }
        return vlrt;
    }

    @Override
    public Object parserFailResponse(PacketBuff buff) {
        // Entry point for failed replies, reachable because of setFailParser(this) in the
        // constructor.
        return parseFailResponse(buff);
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        FileAttachment result = parseLoginResponse(buff);
        return result;
    }

}
