/*
 * Call record that Android components can pass to each other as a Parcelable. writeToParcel writes
 * the ten public fields in a fixed order. The Parcel constructor reads them back in that same
 * order, and CREATOR uses it to rebuild single instances and arrays.
 */
package com.pribelio.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallHistoryBean implements Parcelable {

    public long callId;//id
    public String callerNickName;//呼叫用户的名称
    public String callerHeadUrl;//呼叫用户的头像
    public String callerCreateTime;//通话时间
    public long callDuration;//通话时长
    public String callMoney;//医生收益
    public int callStatus;//服务状态
    public String callDesc;//通话内容
    public String callRefundReason;//退款原因
    public String picList;//图片列表

    /**
     * The Parcelable contract requires this field, and the framework finds it by the exact name
     * CREATOR.
     */
    public static final Creator<CallHistoryBean> CREATOR = new Creator<CallHistoryBean>() {
        @Override
        public CallHistoryBean createFromParcel(Parcel in) {
            return new CallHistoryBean(in);
        }

        @Override
        public CallHistoryBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new CallHistoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must match the reads in the Parcel constructor field by field and type by
        // type. Adding, removing or reordering a write on one side only shifts every later value.
        dest.writeLong(callId);
        dest.writeString(callerNickName);
        dest.writeString(callerHeadUrl);
        dest.writeString(callerCreateTime);
        dest.writeLong(callDuration);
        dest.writeString(callMoney);
        dest.writeInt(callStatus);
        dest.writeString(callDesc);
        dest.writeString(callRefundReason);
        dest.writeString(picList);
    }

    /**
     * Builds an empty record whose public fields are then filled directly; numbers start at 0 and
     * strings at null.
     */
    public CallHistoryBean() {
    }

    protected CallHistoryBean(Parcel in) {
        this.callId = in.readLong();
        this.callerNickName = in.readString();
        this.callerHeadUrl = in.readString();
        this.callerCreateTime = in.readString();
        this.callDuration = in.readLong();
        this.callMoney = in.readString();
        this.callStatus = in.readInt();
        this.callDesc = in.readString();
        this.callRefundReason = in.readString();
        this.picList = in.readString();
    }
}
