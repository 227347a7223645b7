/*
 * Asks for the sign dates of a given year and month for one user and returns the reply's
 * sign_date_list string without parsing it. Year and month are sent as strings exactly as the
 * caller set them, and any field left unset is passed to the packet as null.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class SignDateListRequest extends Request {
	private String userId ;
	private String currentYear ;
	private String currentMonth ;
	public SignDateListRequest(Context context) {
		super(context);
		setCmdId(79) ;
	}

	public String parseSignDateList(PacketBuff packet) {
		String signDateList = packet.getString("sign_date_list") ;
		return signDateList ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	public void setCurrentMonth(String currentMonth) {
		this.currentMonth = currentMonth ;
	}
	public void setCurrentYear(String currentYear) {
		this.currentYear = currentYear ;
	}
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putString("current_year", currentYear );
		packet.putString("current_month", currentMonth) ;
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseSignDateList(packet);
	}

}
