/*
 * Posts a comment on a hotspot under command 61. All its values come through the constructor, and
 * its context comes from DoctorApplication.getInstance2() rather than from a caller.
 */
package com.pribelio.doctor.protocol;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.app.DoctorApplication;

public class CommentRequest extends Request {

    private String userId;
    private String commentText;
    private long hotspotId;

    public CommentRequest(String userId, String commentText, long hotspotId) {
        super(DoctorApplication.getInstance2());
        setCmdId(61);
        this.userId = userId;
        this.commentText = commentText;
        this.hotspotId = hotspotId;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putString("comment_text",commentText);
        buff.putLong("hotspot_id", hotspotId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseCommentSuccess(buff);
    }

    public Boolean parseCommentSuccess(PacketBuff buff) {

        // Success means only that the reply carries a comment_id key. The id's value is not read.
        return buff.hasKey("comment_id");
    }


}
