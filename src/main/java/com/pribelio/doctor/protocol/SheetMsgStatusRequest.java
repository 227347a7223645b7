/*
 * Sends a sheet id and message id under command 178, and returns the reply's ret code boxed as an
 * Integer.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class SheetMsgStatusRequest extends Request {

    private long sheetId;
    /**
     * Unlike the long msg_id in the chat requests, this one is an int and goes out through putInt.
     */
    private int msgId;

    public SheetMsgStatusRequest(Context context) {
        super(context);
        setCmdId(178);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public Integer parseResult(PacketBuff response){
        return response.getInt("ret");
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putLong("sheet_id", sheetId);
        request.putInt("msg_id", msgId);
        return 0;
    }

}
