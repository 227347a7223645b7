/*
 * Requests one page of evaluations (command 151), filtered by user, type, page index and page
 * size, and parses appeal_list into a MyEvaluationListResult of MyEvaluationBean items. All four
 * setters feed onPacket, which writes them as user_id, type, page_index and page_count. Unset int
 * fields are written as 0, and an unset userId is passed to putString as null.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;

import java.util.ArrayList;
import java.util.List;

public class MyEvaluationListRequest extends Request {

    private int pageIndex;
    private String userId;
    private int type;
    private int pageCount;

    public MyEvaluationListRequest(Context context) {
        super(context);
        setCmdId(151);
    }

    public MyEvaluationListResult parseEvaluationList(PacketBuff packetBuff) {
        MyEvaluationListResult entity = new MyEvaluationListResult();
        List<MyEvaluationBean> lists = new ArrayList<MyEvaluationBean>();
        // appeal_cnt is read and then replaced by the array length, so setEvaluateCnt receives the
        // number of returned elements. For example, 10 elements give 10 whatever appeal_cnt says.
        int count = packetBuff.getInt("appeal_cnt");
        ProtocolEntityArray shareData=packetBuff.getEntityArray("appeal_list");
        count = shareData.length();
        entity.setEvaluateCnt(count);

        // These locals are declared outside the loop and overwritten for each element; the local
        // type shadows the request's type field inside this method.
        int type;
        long sheet_id;
        String sheet_uuid;
        long friend_id;
        String friend_name;
        String friend_headUrl;
        String sheet_summary;
        int score;
        int appeal_status;
        String create_time;

        for(int i=0;i<count;i++){
            // A RuntimeException on one element is printed and that element is dropped, so the
            // list may be shorter than the stored count.
            try {
                //type;sheet_id;sheet_uuid;friend_id;friend_name;friend_headUrl;sheet_summary;score;appeal_status;create_time;
                ProtocolEntity entity1=shareData.get(i);
                type = entity1.getInt("type");
                sheet_id = entity1.getLong("sheet_id");
                sheet_uuid = entity1.getString("sheet_uuid");
                friend_id = entity1.getLong("friend_id");
                friend_name = entity1.getString("friend_name");
                friend_headUrl = entity1.getString("friend_headUrl");
                sheet_summary = entity1.getString("sheet_summary");
                score = entity1.getInt("score");
                appeal_status = entity1.getInt("appeal_status");
                create_time = entity1.getString("create_time");

                // Arguments are positional and ordered differently from the reads, so they must
                // track MyEvaluationBean's constructor parameter order.
                lists.add(new MyEvaluationBean(create_time,appeal_status,friend_headUrl,friend_id,friend_name,score,sheet_id,sheet_summary,sheet_uuid,type));
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        entity.setEvaluateList(lists);
        return entity;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putString("user_id",userId);
        // This is the field set by setType, and it is unrelated to the per-item type parsed from
        // the reply.
        packetBuff.putInt("type",type);
        packetBuff.putInt("page_index",pageIndex);
        packetBuff.putInt("page_count",pageCount);

        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseEvaluationList(buff);
    }
}
