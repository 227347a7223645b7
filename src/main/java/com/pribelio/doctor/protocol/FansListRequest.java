/*
 * Fetches one page of fans. The constructor takes the user id, page size and page index, so no
 * setters are needed. onPacket sends the three values, and parseFansList builds a FansListBean
 * from the reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FansBean;
import com.pribelio.doctor.protocol.bean.FansListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件名称:FansListRequest
 */
public class FansListRequest extends Request {
    private String userId;
    private int pageCount;
    private int pageIndex;


    /**
     * Sets the command id and stores every query value. No code in this class changes these fields
     * afterwards.
     */
    public FansListRequest(Context context, String userId, int pageCount, int pageIndex) {
        super(context);
        setCmdId(153);
        this.userId = userId;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id",userId);
        pb.putInt("page_count",pageCount);
        pb.putInt("page_index",pageIndex);

        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseFansList(pb);
    }

    /**
     * Turns each record_list entry into a FansBean, reading client_id as an int here. It then
     * attaches the list and the two totals, record_all_cnt and record_cnt, as the server sent
     * them. The list is presized to the array length. There is no per-entry catch, so an exception
     * from any entry propagates out of the method.
     */
    public FansListBean parseFansList(PacketBuff pb){

        FansListBean fansListBean=new FansListBean();
        ProtocolEntityArray pea=pb.getEntityArray("record_list");
        int size=pea.length();
        List<FansBean> fansBeanList=new ArrayList<>(size);
        for (int i=0; i<size; i++) {
            ProtocolEntity pe = pea.get(i);
            FansBean fansBean=new FansBean();
            fansBean.setClientId(pe.getInt("client_id"));
            fansBean.setName(pe.getString("friend_name"));
            fansBean.setHeadIcon(pe.getString("friend_headUrl"));
            fansBean.setVipType(pe.getInt("vip_type"));
            fansBean.setScanUser(pe.getInt("is_scan_user"));
            fansBeanList.add(fansBean);
        }

        fansListBean.setFansBeanList(fansBeanList);
        fansListBean.setFansAllCnt(pb.getInt("record_all_cnt"));
        fansListBean.setFansCnt(pb.getInt("record_cnt"));

        return fansListBean;
    }
}
