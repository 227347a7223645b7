/*
 * Fetches one page of comments on a hotspot under command 60. All values are passed to the
 * constructor, which takes its context from DoctorApplication.getInstance2(), so no setter calls
 * are needed before onPacket. The reply holds two arrays, the ordinary comments and the wonderful
 * comments. Both are parsed by the same parseComment into one HotspotCommentPage.
 */
package com.pribelio.doctor.protocol;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.HotspotComment;

import java.util.ArrayList;
import java.util.List;

public class HotspotCommentListRequest extends Request {
    private String userId;
    private int pageCount;
    private int pageIndex;
    private long hotspotId;
    /**
     * 是否需要与神评论
     */
    private int needWonderfulComment;

    /**
     * The argument order is userId, hotspotId, pageCount, pageIndex, needWonderfulComment.
     * pageCount and pageIndex are both ints, so swapping them still compiles but asks for a
     * different page.
     */
    public HotspotCommentListRequest(String userId, long hotspotId, int pageCount, int pageIndex, int needWonderfulComment) {
        super(DoctorApplication.getInstance2());
        setCmdId(60);

        this.userId = userId;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.hotspotId = hotspotId;
        this.needWonderfulComment = needWonderfulComment;
    }

    /**
     * Maps one comment entry onto a HotspotComment by writing its public fields directly; note
     * that doctor_headUrl lands in doctorAvatar.
     */
    private HotspotComment parseComment(ProtocolEntity entity) {
        HotspotComment comment = new HotspotComment();
        comment.commentId = entity.getLong("comment_id");
        comment.doctorId = entity.getLong("doctor_id");
        comment.doctorAvatar = entity.getString("doctor_headUrl");
        comment.doctorName = entity.getString("doctor_name");
        comment.doctorHospital = entity.getString("doctor_hospital");
        comment.doctorDepartmentName = entity.getString("doctor_departmentName");
        comment.commentText = entity.getString("comment_text");
        comment.createTime = entity.getString("create_time");
        comment.praiseCount = entity.getInt("praise_count");
        comment.isPraise = entity.getInt("is_praise");
        return comment;
    }

    public HotspotCommentPage parseCommentPage(PacketBuff in) {
        ProtocolEntityArray commentList = in.getEntityArray("comment_list");
        // Each list is presized to its array's length, and its entries keep the server's order.
        List<HotspotComment> comments = new ArrayList<HotspotComment>(commentList.length());
        int len = commentList.length();
        for (int i = 0; i < len; i++) {
            ProtocolEntity entity = commentList.get(i);
            HotspotComment comment = parseComment(entity);
            comments.add(comment);
        }

        // The key wondeful_comment_list must match the server's key exactly as written, as must
        // need_wondeful_comment in onPacket.
        ProtocolEntityArray wonderfulCommentList = in.getEntityArray("wondeful_comment_list");
        List<HotspotComment> wonderfulComments = new ArrayList<HotspotComment>(wonderfulCommentList.length());
        len = wonderfulCommentList.length();
        for (int i = 0; i < len; i++) {
            ProtocolEntity entity = wonderfulCommentList.get(i);
            HotspotComment comment = parseComment(entity);
            wonderfulComments.add(comment);
        }

        // Both lists are set even when empty, so readers get an empty list rather than null for a
        // page with no comments.
        HotspotCommentPage commentPage = new HotspotCommentPage();
        commentPage.comments = comments;
        commentPage.wonderfulComments = wonderfulComments;
        return commentPage;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("hotspot_id", hotspotId);
        buff.putInt("page_index", pageIndex);
        buff.putInt("page_count", pageCount);
        buff.putInt("need_wondeful_comment", needWonderfulComment);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseCommentPage(buff);
    }

    /**
     * Plain holder with public lists; parseCommentPage fills both fields.
     */
    public static class HotspotCommentPage {
        public List<HotspotComment> comments;
        public List<HotspotComment> wonderfulComments;
    }
}
