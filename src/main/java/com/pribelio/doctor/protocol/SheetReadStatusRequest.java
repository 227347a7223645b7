/*
 * Sends command 0x40 to set a sheet's read flag for a user, and returns the sheet id and is_read
 * value from the reply as an IdTimestampPair.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.IdTimestampPair;

public class SheetReadStatusRequest extends Request {

    private String userId;
    private long sheetId;
    private int isRead;

    public SheetReadStatusRequest(Context context) {
        super(context);
        setCmdId(0x40);
    }

    public IdTimestampPair parseResult(PacketBuff buff) {
        long id = buff.getLong("sheet_id");
        int value = buff.getInt("is_read");
        // The is_read value is passed as the first constructor argument and the sheet id as the
        // second.
        IdTimestampPair pair = new IdTimestampPair(value, id);
        return pair;
    }

    public void setIsRead(int v) {
        this.isRead = v;
    }

    public void setSheetId(long id) {
        this.sheetId = id;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("sheet_id", sheetId);
        buff.putInt("is_read", isRead);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        IdTimestampPair pair = parseResult(buff);
        return pair;
    }
}
