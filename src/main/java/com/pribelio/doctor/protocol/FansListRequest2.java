/*
 * Fetches one page of a user's fans under command 118 and returns a FansListBean. The bean holds
 * the reply's total and page counts plus one FansBean per entry. userId and pageIndex are set
 * through setters and written by onPacket, and parserResponse passes the reply to parseFansList.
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

public class FansListRequest2 extends Request {

	private String userId;
	private int pageIndex;

	public FansListRequest2(Context context) {
		super(context);
		setCmdId(118);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
        buff.putInt("page_index", pageIndex);
		return 0;

	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseFansList(buff);
	}

    public FansListBean parseFansList(PacketBuff buff) {
        FansListBean fansListBean = new FansListBean();
        // Both counts are stored as sent. The bean's list size comes from fans_list, not from
        // list_cnt.
        fansListBean.setFansAllCnt(buff.getInt("list_all_cnt"));
        fansListBean.setFansCnt(buff.getInt("list_cnt"));
        ProtocolEntityArray fansListInfo = buff.getEntityArray("fans_list");
        List<FansBean> fansList = new ArrayList <FansBean>();
        // No entry is caught here, so any exception while reading one fan aborts the whole parse.
        for (int i = 0; i < fansListInfo.length(); i++) {
            ProtocolEntity pe = fansListInfo.get(i);
            FansBean fansInfo = new FansBean();
            // client_id is read as an int here, while the chat requests send and read client ids
            // as long.
            fansInfo.setClientId(pe.getInt("client_id"));
            fansInfo.setHeadIcon(pe.getString("friend_headUrl"));
            fansInfo.setName(pe.getString("friend_name"));
            fansInfo.setVipType(pe.getInt("vip_type"));
            fansInfo.setScanUser(pe.getInt("is_scan_user"));
            fansList.add(fansInfo);
        }
        fansListBean.setFansBeanList(fansList);
        return fansListBean;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setUserId(String userId){
		this.userId = userId;
	}
}
