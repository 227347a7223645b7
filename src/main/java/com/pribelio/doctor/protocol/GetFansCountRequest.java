package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

import java.io.Serializable;

/**
 * Sends the user id and reads the offline and online fan counts. The no-argument constructor
 * passes a null context to Request.
 */
public class GetFansCountRequest extends Request{

	private String userId;
	
	protected GetFansCountRequest(){
		super(null);
	}

	public GetFansCountRequest(Context context, String userId){
		super(context);
		this.userId = userId;
	}
	
	
	public Result parseFansCount(PacketBuff packetBuff){
		Result result = new Result();
		// Both counts are read straight from the packet, without checking that the keys are
		// present.
		result.offlineFansCount = packetBuff.getInt("count_offline");
		result.onlineFansCount = packetBuff.getInt("count_online");
		return result;
	}
	
	@Override
	public int onPacket(PacketBuff packetBuff) {
		packetBuff.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parseFansCount(packetBuff);
	}
	
	
	
	public static class Result  implements Serializable{
		public int offlineFansCount;
		public int onlineFansCount;
	}
	
	

}
