/*
 * Gson target for one system message: id, text, link and timestamp, each read from the snake_case
 * key in its SerializedName. The id is a string, so numeric ids arrive as text; the timestamp is a
 * long, and a missing key leaves it 0 and the strings null.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 系统消息实体类
 */
public class SystemMsgEntity implements Serializable {

   @SerializedName("system_msg_id")
   private String systemMsgId;
   @SerializedName("system_msg_content")
   private String systemMsgContent;
   @SerializedName("system_msg_url")
   private String systemMsgUrl;
   @SerializedName("system_msg_timestamp")
   private long systemMsgTimestamp;


   public String getSystemMsgContent() {
      return systemMsgContent;
   }

   public String getSystemMsgId() {
      return systemMsgId;
   }

   public long getSystemMsgTimestamp() {
      return systemMsgTimestamp;
   }

   public String getSystemMsgUrl() {
      return systemMsgUrl;
   }


   public void setSystemMsgContent(String systemMsgContent) {
      this.systemMsgContent = systemMsgContent;
   }

   public void setSystemMsgId(String systemMsgId) {
      this.systemMsgId = systemMsgId;
   }

   public void setSystemMsgTimestamp(long systemMsgTimestamp) {
      this.systemMsgTimestamp = systemMsgTimestamp;
   }

   public void setSystemMsgUrl(String systemMsgUrl) {
      this.systemMsgUrl = systemMsgUrl;
   }


}
