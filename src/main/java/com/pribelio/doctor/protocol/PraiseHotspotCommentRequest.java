/*
 * Sends a praise value for one hotspot comment under command 62, with all four values fixed in the
 * constructor. It returns a PraiseCommentResult.
 */
package com.pribelio.doctor.protocol;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.app.DoctorApplication;

public class PraiseHotspotCommentRequest extends Request {
    private String userId;
    private long commentId;
    private long hotspotId;
    private int praiseValue;

    public PraiseHotspotCommentRequest(String userId, long commentId, long hotspotId, int praiseValue) {
        super(DoctorApplication.getInstance2());
        setCmdId(62);

        this.userId = userId;
        this.commentId = commentId;
        this.hotspotId = hotspotId;
        this.praiseValue = praiseValue;
    }

    /**
     * commentId and hotspotId are copied from this request's own fields rather than read from the
     * reply, so the result names the comment that was asked about. Only praise_count and is_praise
     * come from the server.
     */
    public PraiseCommentResult parsePraiseResult(PacketBuff in) {
        PraiseCommentResult result = new PraiseCommentResult();
        result.commentId = commentId;
        result.hotspotId = hotspotId;
        result.praiseCount = in.getInt("praise_count");
        result.isPraise = in.getInt("is_praise");
        return result;
    }


    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("comment_id", commentId);
        buff.putLong("hotspot_id", hotspotId);
        buff.putInt("praise_value", praiseValue);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parsePraiseResult(buff);
    }


    /**
     * Public mutable holder, filled only by parsePraiseResult.
     */
    public static class PraiseCommentResult {
        public long hotspotId;
        public long commentId;
        public int praiseCount;
        public int isPraise;
    }
}
