/*
 * Asks for the current states of several sheets at once and returns them as id-name pairs. The
 * caller passes all sheet uuids in one string, which is sent unchanged as sheet_uuids.
 * parseSheetStateList then maps each response entry to a pair holding its state and uuid.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.IdNameListBean;
import com.pribelio.doctor.protocol.bean.IdNamePair;

import java.util.ArrayList;
import java.util.List;

public class SheetStateListRequest extends Request {
	private String sheetUuids ;
	private String userId ;
	public SheetStateListRequest(Context context) {
		super(context);
		setCmdId(81);
	}

	public IdNameListBean parseSheetStateList(PacketBuff buff) {
		IdNameListBean idNameListBean = new IdNameListBean() ;
		List<IdNamePair> idNameList = new ArrayList<IdNamePair>() ;
		
		buff.getInt("response_cnt") ;
		ProtocolEntityArray responseListArray = buff.getEntityArray("response_list") ;
		int listLength = responseListArray.length() ;
		// The total is the array length, set before parsing, so it counts entries that are later
		// skipped after a read fails.
		idNameListBean.setTotal(listLength);
		for (int index = 0 ; index < listLength ; index++) {
			try {
				ProtocolEntity responseListArrayOne = responseListArray.get(index) ;
				String sheet_uuid = responseListArrayOne.getString("sheet_uuid") ;
				int sheet_state = responseListArrayOne.getInt("sheet_state") ;
				
				// The state goes into the first constructor slot and the uuid into the second, the
				// reverse of the order in which they are read.
				IdNamePair idNamePair = new IdNamePair(sheet_state, sheet_uuid) ;
				
				idNameList.add(idNamePair) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		idNameListBean.setPairs(idNameList);
		return idNameListBean ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	public void setSheetUuids(String sheetUuids) {
		this.sheetUuids = sheetUuids ;
	}
	
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putString("sheet_uuids", sheetUuids);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseSheetStateList(packet) ;
	}

}
