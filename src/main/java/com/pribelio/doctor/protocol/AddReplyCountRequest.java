/*
 * Sends command 179 with a sheet id and a reply-count increment, then returns the reply's ret code
 * as an Integer.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;

public class AddReplyCountRequest extends Request {

    private int addReplyCount;
    private long sheetId;

    public AddReplyCountRequest(Context context) {
        super(context);
        setCmdId(179);
    }

    public Integer parseReplyCount(PacketBuff packetBuff) {

        // Autoboxes the int ret value; no other reply key is read.
        return packetBuff.getInt("ret");
    }

    public void setAddReplyCount(int addReplyCount) {
        this.addReplyCount = addReplyCount;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        // Logs both values just before writing them, so the log shows exactly what goes into the
        // packet.
        LogUtil.verbose("dev","sheet_id:"+sheetId+",,"+"add_reply_count:"+addReplyCount);
        packetBuff.putLong("sheet_id",sheetId);
        packetBuff.putInt("add_reply_count",addReplyCount);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseReplyCount(buff);
    }
}
