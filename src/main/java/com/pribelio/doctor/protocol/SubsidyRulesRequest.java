/*
 * Sends the user id and a url version, both set through setters, under command 95. It returns a
 * SubsidyRulesEntity holding the reply's is_change flag and svr_version.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.SubsidyRulesEntity;

public class SubsidyRulesRequest extends Request {

	private String userId;
	private int urlVersion;
	
	public SubsidyRulesRequest(Context context) {
		super(context);
		setCmdId(95);
	}

	/**
	 * The entity gets is_change and svr_version from the reply and nothing else.
	 */
	public SubsidyRulesEntity parseSubsidyRules(PacketBuff in) {
		SubsidyRulesEntity rulesEntity=new SubsidyRulesEntity();
		rulesEntity.setIsChange(in.getInt("is_change"));
		rulesEntity.setSvrVersion(in.getInt("svr_version"));
		return rulesEntity;		
	}
	
	public void setUrlVersion(int urlVersion) {
		this.urlVersion = urlVersion;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		// urlVersion goes out as 0 when setUrlVersion was not called.
		buff.putInt("url_version", urlVersion);
		return 0;
	}
	
	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseSubsidyRules(buff);
	}	
	
	

}
