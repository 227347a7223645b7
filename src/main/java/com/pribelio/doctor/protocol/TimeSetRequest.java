/*
 * Uploads a list of time entries under command 30, all sent together under has_set_list. Each
 * entry becomes a row with start and end times, a server type and an operation code.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.KVRowWrapper;
import com.pribelio.common.protocol.KVSetWrapper;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.bean.TimeEntity;

import java.util.List;

public class TimeSetRequest extends Request {
    private List<TimeEntity> timeList;
	public TimeSetRequest(Context context) {
		super(context);
		setCmdId(30);
	}

	@Override
	public int onPacket(PacketBuff buff) {


		// The empty set comes from the buffer and is cast to KVSetWrapper, as its rows are cast to
		// KVRowWrapper below.
		KVSetWrapper kvSet = (KVSetWrapper)buff.creatEmptyEntityArray();

		// setTimeList must be called first. A null list throws here, while an empty one sends an
		// empty has_set_list.
		int size = timeList.size();
		for(int i=0 ; i<size ; i++){
			TimeEntity entity = timeList.get(i);
			KVRowWrapper kvRow = (KVRowWrapper)kvSet.createEmptyProtocolEntity();
			kvRow.putString("start_time",entity.getStartTime());
			kvRow.putString("end_time",entity.getEndTime());
			kvRow.putInt("server_type",entity.getServerType());
            kvRow.putInt("operation",entity.getOperation());

			kvSet.put(kvRow);
		}
		buff.putEntityArray("has_set_list", kvSet);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseResult( buff);
	}

	public String parseResult(PacketBuff buff) {
		return buff.getString("");
	}

	public void setTimeList(List<TimeEntity> timeList){
		this.timeList = timeList;
	}
}
