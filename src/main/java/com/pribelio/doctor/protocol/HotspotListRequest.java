/*
 * The caller sets user id, request type, department id, page count and page index through the
 * setters. onPacket writes those five into the buffer, and any left unset goes out as null or 0.
 * parserResponse returns a HotspotListBean whose total comes from hotspot_cnt and whose list is
 * built entry by entry from hotspot_list. The total is read separately rather than counted from
 * the list, so it need not equal the number of parsed entries.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.protocol.bean.HotspotListBean;
import com.pribelio.doctor.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * CMD = 58
 * 热点新鲜事列表请求
 */
public class HotspotListRequest extends Request {

    private String userId;
    private int requestType;
    private int departmentId;
    private int pageCount;
    private int pageIndex;

    public HotspotListRequest(Context context) {
        super(context);
        setCmdId(58);
    }

    /**
     * There is no per-entry try here: an exception from any entry's read leaves this method, and
     * no bean is returned.
     */
    public HotspotListBean parseHotspotList(PacketBuff in) {
        HotspotListBean hotspotListBean = new HotspotListBean();
        List<Hotspot> hotspots = new ArrayList<Hotspot>();
        hotspotListBean.setTotal(in.getInt("hotspot_cnt"));

        ProtocolEntityArray hotspotArray = in.getEntityArray("hotspot_list");
        final int len = hotspotArray.length();
        for (int i = 0; i < len; i++) {
            ProtocolEntity entity = hotspotArray.get(i);
            Hotspot hotspot = new Hotspot();
            hotspot.setHotspotId(entity.getLong("hotspot_id"));   // 热点ID
            hotspot.setDocId(entity.getLong("doctor_id"));    // 医生Id
            hotspot.setDocHeadUrl(entity.getString("doctor_headUrl")); // 医生头像地址
            hotspot.setDocName(entity.getString("doctor_name"));       // 医生姓名
            hotspot.setDocHospital(entity.getString("doctor_hospital"));  //医院
            hotspot.setDocDepartmentName(entity.getString("doctor_departmentName")); // 科室
            hotspot.setHotspotQuestion(entity.getString("hotspot_question"));     // 问题描述
            hotspot.setHotspotLocation(entity.getString("hotspot_location"));     // 提问宝宝定位
            hotspot.setBabyInfo(entity.getString("baby_info"));                // 宝宝信息
            hotspot.setHotspotAnswer(entity.getString("hotspot_answer"));      // 回答
            hotspot.setCreateTime(entity.getString("create_time"));        // 创建时间
            hotspot.setPraiseCount(entity.getInt("praise_count"));       // 点赞数
            hotspot.setCommentCount(entity.getInt("comment_count"));      // 评论数
            hotspot.setReadCount(entity.getInt("read_count"));          // 阅读数

            hotspot.setPraiseDocId(entity.getLong("praise_doctor_id"));       // 最近点赞医生id
            hotspot.setPraiseDocHeadUrl(entity.getString("praise_doctor_headUrl")); // 最近点赞医生
            hotspot.setTypeIsPraise(entity.getInt("is_praise"));                       // 是否点赞

            hotspot.setDepartmentId(entity.getInt("department_id"));

            // hotspot_question_pic arrives as a JSON string and is decoded by JsonUtils.fromJson.
            // The anonymous TypeToken subclass keeps the List<Hotspot.HotspotPic> element type,
            // which a plain List.class would lose to erasure.
            hotspot.setHotspotPic(JsonUtils.fromJson(entity.getString("hotspot_question_pic"),
            		new TypeToken<List<Hotspot.HotspotPic>>(){}));

            hotspots.add(hotspot);
        }
        // The list is attached only after the loop, so within this method the bean never holds a
        // half-built list.
        hotspotListBean.setHotspots(hotspots);
        return hotspotListBean;
    }


    /**
     * The setters only store values; nothing is sent until onPacket runs.
     */
    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        // request_type and department_id are sent exactly as given; this class applies no defaults
        // or checks to them.
        buff.putInt("request_type", requestType);
        buff.putInt("department_id", departmentId);
        buff.putInt("page_count", pageCount);
        buff.putInt("page_index", pageIndex);

        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseHotspotList(buff);
    }

}
