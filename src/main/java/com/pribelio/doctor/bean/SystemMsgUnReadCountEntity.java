/*
 * Response carrying the unread system message count beside the inherited HttpCommonEntity fields.
 * The count is a String, so callers must parse it and handle null when unread_msg_count is
 * missing.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回的未读系统消息数量
 */
public class SystemMsgUnReadCountEntity extends HttpCommonEntity implements Serializable
{
   @SerializedName("unread_msg_count")
   private String unreadMsgCount;

   public String getUnreadMsgCount() {
      return unreadMsgCount;
   }

   public void setUnreadMsgCount(String unreadMsgCount) {
      this.unreadMsgCount = unreadMsgCount;
   }
}
