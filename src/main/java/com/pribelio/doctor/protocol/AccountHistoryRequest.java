/*
 * Requests (command 76) the list of past monthly bills for the user given to setUserId and parses
 * the reply's bill_list into an AccountHistoryResult. onPacket sends only user_id. parserResponse
 * routes the reply to parseAccountHistory, which turns each array element into an
 * AccountHistoryEntity.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.AccountHistoryEntity;
import com.pribelio.doctor.protocol.bean.AccountHistoryResult;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryRequest extends Request {

    private String userId;

    public AccountHistoryRequest(Context context) {
        super(context);
        setCmdId(76);
    }

    public AccountHistoryResult parseAccountHistory(PacketBuff packetBuff) {
        AccountHistoryResult entity = new AccountHistoryResult();
        List<AccountHistoryEntity> lists = new ArrayList<AccountHistoryEntity>();
        // bill_cnt is read but then replaced by the array length, so the stored count equals the
        // number of elements in bill_list rather than the reply's count field.
        int count = packetBuff.getInt("bill_cnt");
        ProtocolEntityArray shareData=packetBuff.getEntityArray("bill_list");
        count = shareData.length();
        entity.setBillCnt(count);

        for(int i=0;i<count;i++){
            // A RuntimeException on one element is printed and that element is skipped. The list
            // can therefore be shorter than the stored count: three elements with one bad gives a
            // count of 3 but only 2 entries.
            try {
                ProtocolEntity entity1=shareData.get(i);
                int bill_id = entity1.getInt("bill_id");
                String current_month = entity1.getString("current_month");
                float shoot_target_award = entity1.getFloat("shoot_target_award");
                int commen_order_count = entity1.getInt("commen_order_count");
                float commen_order_revenue = entity1.getFloat("commen_order_revenue");
                int invite_fens_count = entity1.getInt("invite_fens_count");
                float invite_fens_revenue = entity1.getFloat("invite_fens_revenue");
                float work_revenue = entity1.getFloat("work_revenue");
                int attendance_count = entity1.getInt("attendance_count");
                float total_revenue = entity1.getFloat("total_revenue");

                // Arguments are positional and in a different order from the reads above, so any
                // change here must keep matching AccountHistoryEntity's constructor parameter
                // order.
                lists.add(new AccountHistoryEntity(attendance_count,bill_id,commen_order_count,commen_order_revenue,current_month,invite_fens_count,invite_fens_revenue,shoot_target_award,total_revenue,work_revenue));
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        entity.setAccountHistoryList(lists);
        return entity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putString("user_id",userId);

        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseAccountHistory(buff);
    }
}
