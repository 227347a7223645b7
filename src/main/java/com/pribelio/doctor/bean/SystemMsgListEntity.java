/*
 * Response body carrying a list of system messages on top of the fields inherited from
 * HttpCommonEntity.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取的系统消息列表结果
 */
public class SystemMsgListEntity extends HttpCommonEntity implements Serializable
{

    /**
     * Filled from system_msg_info_list; stays null when that key is absent.
     */
    @SerializedName("system_msg_info_list")
    private List<SystemMsgEntity> systemMsg;

    public List<SystemMsgEntity> getSystemMsg() {
        return systemMsg;
}

    public void setSystemMsg(List<SystemMsgEntity> systemMsg) {
        this.systemMsg = systemMsg;
    }


}
