/*
 * Fetches the appointment schedule (command 99) and parses it into an AppointBean that holds three
 * timing values and two lists of time slots. onPacket adds no fields of its own. parseAppoint
 * stores the timing longs, then runs the shared parseTimeList over has_set_list and reserved_list.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.bean.TimeEntity;
import com.pribelio.doctor.protocol.bean.AppointBean;

import java.util.ArrayList;
import java.util.List;

public class AppointScheduleRequest extends Request {

    public AppointScheduleRequest(Context context) {
        super(context);
        setCmdId(99);
    }

    /**
     * Maps each array element to a TimeEntity holding start, end, server type and operation. It
     * has no try/catch, so a RuntimeException from any element propagates out of parseAppoint
     * instead of skipping that element.
     */
    private List<TimeEntity> parseTimeList(ProtocolEntityArray shareData) {
        List<TimeEntity> lists = new ArrayList<>();
        int count = shareData.length();

        for (int i = 0; i < count; i++) {
            ProtocolEntity entity1 = shareData.get(i);
            TimeEntity timeEntity = new TimeEntity();
            timeEntity.setEndTime(entity1.getString("end_time"));
            timeEntity.setServerType(entity1.getInt("server_type"));
            timeEntity.setStartTime(entity1.getString("start_time"));
            timeEntity.setOperation(entity1.getInt("operation"));
            lists.add(timeEntity);
        }
        return lists;
    }

    public AppointBean parseAppoint(PacketBuff packetBuff) {
        AppointBean entity = new AppointBean();

        long current_time = packetBuff.getLong("current_time");    //当前时间
        long unit_duration = packetBuff.getLong("unit_duration"); //单位时间
        long buffer_time = packetBuff.getLong("buffer_time");     //缓冲时间

        entity.setCurrentTime(current_time);
        entity.setUnitDuration(unit_duration);
        entity.setBufferTime(buffer_time);

        ProtocolEntityArray hasSetData = packetBuff.getEntityArray("has_set_list");
        ProtocolEntityArray reservedData = packetBuff.getEntityArray("reserved_list");
        // Both arrays go through the same parser, so has-set and reserved entries share one field
        // layout.
        List<TimeEntity> hasSetList = parseTimeList(hasSetData);
        List<TimeEntity> reservedList = parseTimeList(reservedData);
        entity.setHasSetList(hasSetList);
        entity.setReservedList(reservedList);
        return entity;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {

        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseAppoint(buff);
    }
}
