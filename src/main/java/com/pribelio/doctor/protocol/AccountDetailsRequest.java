/*
 * Builds the command-75 request for one user's monthly account summary and turns the reply into an
 * AccountDetailsEntity. setUserId stores the id that onPacket writes as user_id, so it must be set
 * before onPacket runs. parserResponse hands the reply buffer to parseAccountDetails. That method
 * copies each reply key into the matching bean setter, and it uses defaults for the optional
 * visibility flags and the billing notice.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.AccountDetailsEntity;

public class AccountDetailsRequest extends Request{
    /**
     * Package-private and never checked for null here; whatever value was last set is written
     * unchanged as user_id.
     */
    String userId;

    public AccountDetailsRequest(Context context) {
        super(context);
        // Each instance is fixed to command id 75 at construction, and nothing in this class
        // changes it afterwards.
        setCmdId(75);
    }

    /**
     * Reads required keys with plain getters and optional ones behind hasKey checks, then fills
     * one new bean, so each call returns a fresh object.
     */
    public AccountDetailsEntity parseAccountDetails(PacketBuff packetBuff) {
        AccountDetailsEntity bean = new AccountDetailsEntity();

        int target_order_count = packetBuff.getInt("target_order_count");      //本月目标
        int complete_order_count = packetBuff.getInt("complete_order_count");   //已完成的医生单数
        float shoot_target_award = packetBuff.getFloat("shoot_target_award");   //完成目标奖励
        int is_has_target_award = packetBuff.getInt("is_has_target_award");     //是否有目标奖励
        float total_revenue = packetBuff.getFloat("total_revenue");             //总收益
        String current_month = packetBuff.getString("current_month");           //当月
        float commen_order_revenue = packetBuff.getFloat("commen_order_revenue");//普通订单收益
        int commen_order_count = packetBuff.getInt("commen_order_count");       //普通订单数
        float invite_fens_revenue = packetBuff.getFloat("invite_fens_revenue"); //邀请粉丝收益
        int invite_fens_count = packetBuff.getInt("invite_fens_count");         //邀请粉丝数
        float work_revenue = packetBuff.getFloat("work_revenue");               //排班收益
        int is_has_work_revenue = packetBuff.getInt("is_has_work_revenue");     //是否有排班收益
        int attendance_count = packetBuff.getInt("attendance_count");           //排班天数
        //申诉规则
        String rules_url = packetBuff.getString("rules_url");
        //今日是否签到
        int is_attendance_today = packetBuff.getInt("is_attendance_today");

        //显示隐藏
        int hide_commen_order = 0;          //普通单
        // Each hide flag starts at 0 and is overwritten only when the reply contains its key, so a
        // reply with none of these four keys leaves all of them at 0.
        if(packetBuff.hasKey("hide_commen_order"))
            hide_commen_order = packetBuff.getInt("hide_commen_order");
        int hide_invite_fans = 0;           //邀请
        if(packetBuff.hasKey("hide_invite_fans"))
            hide_invite_fans = packetBuff.getInt("hide_invite_fans");
        int hide_shoot_target = 0;          //奖励
        if(packetBuff.hasKey("hide_shoot_target"))
            hide_shoot_target = packetBuff.getInt("hide_shoot_target");
        int hide_full_work = 0;             //全勤
        if(packetBuff.hasKey("hide_full_work"))
            hide_full_work = packetBuff.getInt("hide_full_work");
        //账单提示语
        String bill_wording ="温馨提示：每月5号，示例公司会将您\n上月的收入转入给您，遇节假日顺延";
        // The built-in notice is kept only when bill_wording is absent; a present key replaces it,
        // even when its value is empty.
        if(packetBuff.hasKey("bill_wording"))
            bill_wording = packetBuff.getString("bill_wording");

        bean.setTargetOrderCount(target_order_count);
        bean.setCompleteOrderCount(complete_order_count);
        bean.setShootTargetAward(shoot_target_award);
        bean.setIsHasTargetAward(is_has_target_award);
        bean.setTotalRevenue(total_revenue);
        bean.setCurrentMonth(current_month);
        bean.setCommenOrderRevenue(commen_order_revenue);
        bean.setCommenOrderCount(commen_order_count);
        bean.setInviteFensRevenue(invite_fens_revenue);
        bean.setInviteFensCount(invite_fens_count);
        bean.setWorkRevenue(work_revenue);
        bean.setIsHasWorkRevenue(is_has_work_revenue);
        bean.setAttendanceCount(attendance_count);
        bean.setRulesUrl(rules_url);
        bean.setIsAttendanceToday(is_attendance_today);
        bean.setHideCommenOrder(hide_commen_order);
        bean.setHideInviteFans(hide_invite_fans);
        bean.setHideShootTarget(hide_shoot_target);
        bean.setHideFullWork(hide_full_work);
        bean.setBillWording(bill_wording);

        return bean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        // Only user_id is added to the packet, and the method returns 0 on every call.
        packetBuff.putString("user_id",userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        // Returns the AccountDetailsEntity typed as Object, so a receiver needs a cast to reach
        // its getters.
        return parseAccountDetails(buff);
    }
}
