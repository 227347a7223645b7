/*
 * Sends the command-0x1D update check with the user id set through setUserId, and parses the reply
 * one of two ways. A normal reply becomes a ResultStatus built from ret and ret_msg. The
 * constructor registers this object as its own fail parser, so a failed reply comes back through
 * parserFailResponse and becomes a ResultDetail holding the newest version number, wording, detail
 * and update URL.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ResultDetail;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class AppAutoUpdateRequest extends Request implements Request.FailParser {

    private String userId;

    public AppAutoUpdateRequest(Context context) {
        super(context);
        setCmdId(0x1D);
        // Registering this object as the fail parser is what lets parserFailResponse, and so
        // parseVersionList, run for failed replies.
        setFailParser(this);
    }

    public ResultStatus parseResult(PacketBuff buff) {
        ResultStatus rs = new ResultStatus();
        rs.setCode(buff.getInt("ret"));
        rs.setMessage(buff.getString("ret_msg"));
        return rs;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserFailResponse(PacketBuff buff) {
        // Failed replies carry the version list, so the failure path returns a ResultDetail rather
        // than a ResultStatus.
        return parseVersionList(buff);
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        ResultStatus result = parseResult(buff);
        return result;
    }

    public ResultDetail parseVersionList(PacketBuff buff){
        ResultDetail vlrt = new ResultDetail();
        // A null buffer returns an empty ResultDetail instead of throwing.
        if (buff != null){
            LogUtil.debug("AppAutoUpdateRequest","获取版本号的数据:" + buff.getInt("version_cnt"));
            ProtocolEntityArray versionList = buff.getEntityArray("version_list");
            ProtocolEntity pe = null;
            if (versionList != null && versionList.length() > 0){
                // Every non-null entry writes the same four fields, so with entries [v1, v2] the
                // result keeps only v2's values.
                for (int i = 0;i < versionList.length(); i++){
                    pe = versionList.get(i);
                    if (pe != null){
                        vlrt.setNewestVersionNo(pe.getLong("newest_version_no"));
                        vlrt.setVersionWording(pe.getString("version_wording"));
                        vlrt.setVersionDetail(pe.getString("version_detail"));
                        vlrt.setUpdateUrl(pe.getString("update_url"));
                        LogUtil.debug("AppAutoUpdateRequest","获取版本号的数据:" + pe.getLong("newest_version_no"));
                        LogUtil.debug("AppAutoUpdateRequest","获取版本号的数据:" + pe.getString("version_wording"));
                        LogUtil.debug("AppAutoUpdateRequest","获取版本号的数据:" + pe.getString("version_detail"));
                        LogUtil.debug("AppAutoUpdateRequest","获取版本号的数据:" + pe.getString("update_url"));
                    }
                }
            }
        }
        return vlrt;
    }
}
