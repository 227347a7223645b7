/*
 * Sends a user id, hotspot id and comment id under command 66; all three are fixed in the
 * constructor, and the class has no setters.
 */
package com.pribelio.doctor.protocol;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.app.DoctorApplication;

public class HotspotCommentRequest extends Request {
    private String userId;
    private long hotspotId;
    private long commentId;

    public HotspotCommentRequest(String userId, long hotspotId, long commentId) {
        // Takes its context from DoctorApplication.getInstance2() instead of from a caller.
        super(DoctorApplication.getInstance2());
        setCmdId(66);
        this.userId = userId;
        this.hotspotId = hotspotId;
        this.commentId = commentId;
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    /**
     * Returns true without reading the reply, so the result never reflects any field the server
     * sent.
     */
    public Boolean parseResult(PacketBuff response) {
        return true;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        request.putLong("hotspot_id", hotspotId);
        request.putLong("comment_id", commentId);
        return 0;
    }

}
