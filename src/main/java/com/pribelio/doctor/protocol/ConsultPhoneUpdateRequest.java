/*
 * Sends the user id under command 71. From the reply it stores the consult phone and the server
 * phone in preferences, writing each only when it differs from the stored one, then returns the
 * update period as a boxed Long.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.PrefsHelper;

public class ConsultPhoneUpdateRequest extends Request {
	private String userId;
	private Context context;

	public ConsultPhoneUpdateRequest(Context context) {
		super(context);
		this.context = context;
		setCmdId(71);
	}

	/**
	 * 保存服务端下发的电话号码并返回更新周期
	 */
	public Long parseConsultPhone(PacketBuff in) {
		// With a null context nothing is stored, but the period is still read and returned.
		if (context != null) {
			String phone = in.getString("tel_consult_phone");
			if (!PrefsHelper.getString(context, "tel_consult_phone").equals(phone)) {
				PrefsHelper.putString(context, "tel_consult_phone", phone);
			}
			String serverPhone = in.getString("server_phone");
			// The server phone is compared ignoring case, while the consult phone uses exact
			// equals. A server phone that differs only in letter case is therefore not rewritten.
			if (!PrefsHelper.getString(context, "server_phone").equalsIgnoreCase(serverPhone)) {
				PrefsHelper.putString(context, "server_phone", serverPhone);
			}
		}
		long period = in.getLong("update_period");

		return period;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseConsultPhone(buff);
	}
}
