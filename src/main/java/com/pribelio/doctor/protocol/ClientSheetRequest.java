/*
 * Sends a user id, client id and sheet id under command 57 and returns only the sheet_id from the
 * reply, boxed as a Long.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class ClientSheetRequest extends Request {
    String userId;
    long clientId;
    long sheetId;

    public ClientSheetRequest(Context context) {
        super(context);
        setCmdId(57);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseSheetId(response);
    }

    /**
     * Returns the sheet_id read from the reply, not the sheetId field; the value passed to
     * setSheetId travels only in the request.
     */
    public Long parseSheetId(PacketBuff response) {
        return response.getLong("sheet_id");
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        request.putLong("client_id", clientId);
        request.putLong("sheet_id", sheetId);
        return 0;
    }
}
