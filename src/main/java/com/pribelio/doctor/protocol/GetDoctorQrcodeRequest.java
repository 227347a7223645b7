/*
 * Requests a doctor's QR code under command id 88: setDoctorId stores the id, onPacket writes it
 * into the outgoing packet as "doctor_id", and parserResponse reads the reply's "qrcode_url" into
 * a serializable DoctorQrcodeEntity.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

import java.io.Serializable;

public class GetDoctorQrcodeRequest extends Request {

	int doctorId;

	public GetDoctorQrcodeRequest(Context mContext) {
		super(mContext);
		this.setCmdId(88);
	}

	public DoctorQrcodeEntity parseDoctorQrcode(PacketBuff buff) {
		
		DoctorQrcodeEntity doctorQrcodeEntity = new DoctorQrcodeEntity();
		
		// Only this one field is read from the reply.
		doctorQrcodeEntity.setQrcodeUrl(buff.getString("qrcode_url"));
		
		return doctorQrcodeEntity;
	}
	
	public static class DoctorQrcodeEntity implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private String qrcodeUrl;
		
		public static long getSerialVersionUID() {
			return serialVersionUID;
		}
		public String getQrcodeUrl() {
			return qrcodeUrl;
		}
		public void setQrcodeUrl(String qrcodeUrl) {
			this.qrcodeUrl = qrcodeUrl;
		}
		
		
	}

	
	/**
	 * Call before the request is packed; if never called, onPacket sends the int default 0.
	 */
	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putInt("doctor_id", this.doctorId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseDoctorQrcode(buff);
	}
}
