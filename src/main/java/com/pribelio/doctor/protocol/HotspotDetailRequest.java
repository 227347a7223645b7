/*
 * Loads one hotspot's details under command 67 for a given user and returns them as a Hotspot
 * bean. Both ids are fixed in the constructor, which takes its context from
 * DoctorApplication.getInstance2(). The parser copies the reply's flat keys one by one, including
 * the doctor's details and the praise, comment and read counters. It then decodes the question
 * pictures from a JSON string.
 */
package com.pribelio.doctor.protocol;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotspotDetailRequest extends Request {

    private String userId;
    private long hotspotId;

    public HotspotDetailRequest(String userId, long hotspotId) {
        super(DoctorApplication.getInstance2());
        setCmdId(67);
        this.userId = userId;
        this.hotspotId = hotspotId;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putLong("hotspot_id",hotspotId);
        buff.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseHotspot(buff);
    }

    public Hotspot parseHotspot(PacketBuff buff){
        Hotspot hotspot = new Hotspot();
        // The id is taken from the reply rather than from the request field.
        hotspot.setHotspotId(buff.getLong("hotspot_id"));
        hotspot.setDocId(buff.getLong("doctor_id"));
        hotspot.setDocHeadUrl(buff.getString("doctor_headUrl"));
        hotspot.setDocName(buff.getString("doctor_name"));
        hotspot.setDocHospital(buff.getString("doctor_hospital"));
        hotspot.setDocDepartmentName(buff.getString("doctor_departmentName"));
        hotspot.setHotspotQuestion(buff.getString("hotspot_question"));
        hotspot.setHotspotLocation(buff.getString("hotspot_location"));
        hotspot.setBabyInfo(buff.getString("baby_info"));
        hotspot.setHotspotAnswer(buff.getString("hotspot_answer"));
        hotspot.setCreateTime(buff.getString("create_time"));
        hotspot.setPraiseCount(buff.getInt("praise_count"));
        hotspot.setCommentCount(buff.getInt("comment_count"));
        hotspot.setReadCount(buff.getInt("read_count"));
        hotspot.setPraiseDocId(buff.getLong("praise_doctor_id"));
        hotspot.setPraiseDocHeadUrl(buff.getString("praise_doctor_headUrl"));
        hotspot.setTypeIsPraise(buff.getInt("is_praise"));
        hotspot.setDepartmentId(buff.getInt("department_id"));

        //获取问题图片
        String hotspotPicStr = buff.getString("hotspot_question_pic");
        // The anonymous TypeToken subclass keeps the List<Hotspot.HotspotPic> element type at run
        // time, which a plain List.class could not carry.
        List<Hotspot.HotspotPic> hotspotPicList = JsonUtils.fromJson(hotspotPicStr, new TypeToken<List<Hotspot.HotspotPic>>(){});
        hotspot.setHotspotPic(hotspotPicList);

        return hotspot;
    }


}
