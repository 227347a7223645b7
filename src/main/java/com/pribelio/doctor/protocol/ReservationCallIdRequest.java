/*
 * Sends a reservation id, set through setReservationId, under command 107. It returns the call id
 * from the reply as a boxed Long.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class ReservationCallIdRequest extends Request {
	private long reservationId;

	public ReservationCallIdRequest(Context context) {
		super(context);
		setCmdId(107);
	}

	/**
	 * The long from call_id is autoboxed into the Long return value, which parserResponse hands
	 * back as Object.
	 */
	public Long parseCallId(PacketBuff in) {
		long callId = in.getLong("call_id");
		return callId;
	}

	public void setReservationId(long reservationId) {
		this.reservationId = reservationId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putLong("reservation_id", reservationId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseCallId(buff);
	}

}
