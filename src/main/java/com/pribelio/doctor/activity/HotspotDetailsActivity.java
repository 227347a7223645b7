/*
 * Shows one hotspot: a header built from the hotspot's question, answer, author, counts and
 * pictures, then a paged comment list with praise and comment actions. The hotspot either comes
 * whole from the launching intent or is fetched by id through a detail request. initListView runs
 * only once the hotspot is known, because the header, adapter and praise views all read it.
 * Comments load one page at a time from onLoadMore, which advances pageOffset, and the first page
 * also carries highlight comments. Praise toggles, sent comments and deletions change the shared
 * hotspot object, refresh the matching views and set it as the activity result for a caller that
 * used launchWithHotspot.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.HotspotCommentAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.bean.HotspotComment;
import com.pribelio.doctor.protocol.HotspotCommentListRequest;
import com.pribelio.doctor.protocol.HotspotCommentRequest;
import com.pribelio.doctor.protocol.HotspotDetailRequest;
import com.pribelio.doctor.protocol.HotspotPraiseRequest;
import com.pribelio.doctor.protocol.CommentRequest;
import com.pribelio.doctor.protocol.PraiseHotspotCommentRequest;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.protocol.bean.TimedCountBean;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog;
import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.pribelio.doctor.view.window.CommentWindow;

import java.util.ArrayList;

/**
 * 热点详情
 */
public class HotspotDetailsActivity extends BaseActivity implements PullToRefreshListView.OnPullToRefreshListener {
    /**
     * Key for a whole Hotspot, used both as the intent extra from launchWithHotspot and as the key
     * in the saved state bundle.
     */
    private static final String KEY_HOTSPOT = "key_hotspot";
    /**
     * Key for the id passed by launchWithId, reused for the pending id in saved state.
     */
    private static final String KEY_HOTSPOT_ID = "key_hotspot_id";

    private StateLayout stateLayout;
    private PullToRefreshListView refreshListView;

    /**
     * Null until it arrives from the intent, the saved state or the detail request; every method
     * reached from initListView onward dereferences it.
     */
    private Hotspot hotspot;
    /**
     * Header praise control, assigned in createHeaderView; praiseView is the one found in the
     * activity layout, and updatePraiseViews keeps both in step.
     */
    private CheckedTextView praiseCountView;
    /**
     * Header comment count, assigned in createHeaderView and rewritten by updateCommentCount.
     */
    private TextView commentCountView;
    private CheckedTextView praiseView;
    private HotspotCommentAdapter commentAdapter;

    private CommentWindow commentWindow;

    /**
     * Index of the last requested comment page; -1 means none yet, so the first onLoadMore asks
     * for page 0, the only page that also returns highlight comments.
     */
    private int pageOffset = -1;
    /**
     * Comments per page; sendComment may replace it with the number of comments already loaded.
     */
    private int pageSize = 20;

    /**
     * Full-size picture URLs in the same order as the header thumbnails, so a thumbnail's position
     * tag indexes straight into this list for the image browser.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Set after a comment is sent so that the next finished page load scrolls to the bottom once,
     * then cleared.
     */
    private boolean scrollToLatest;

    /**
     * Id to fetch when no Hotspot was supplied; 0 means none, in which case onCreate finishes the
     * screen.
     */
    private long pendingHotspotId;

    /**
     * Integer.MAX_VALUE is passed instead of a computed index so the scroll aims past the last row
     * whatever the current count.
     */
    private void scrollToBottom () {
        ListView listView = refreshListView.getListView();
        listView.smoothScrollToPosition(Integer.MAX_VALUE);
    }

    /**
     * Fetches the full hotspot by id under request id 67. Success stores it, builds the list and
     * shows state 0; a failure is routed by that id in onFailure to state 1, from which the reload
     * listener retries.
     */
    private void loadHotspot (long hotspotId) {
        stateLayout.showState(3);
        HotspotDetailRequest request = new HotspotDetailRequest(userId, hotspotId);
        request.registerListener(67, new Request.SuccessResponseListner<Hotspot>() {
            @Override
            public void onSucess(int requestId, Hotspot result) {
                hotspot = result;
                initListView();
                stateLayout.showState(0);
            }
        }, this);
        request.submit();
    }

    /**
     * Starts the screen with only an id; it uses startActivity, so no result reaches the caller.
     */
    public static void launchWithId (Activity activity, long hotspotId) {
        Intent i = new Intent(activity, HotspotDetailsActivity.class);
        i.putExtra(KEY_HOTSPOT_ID, hotspotId);
        activity.startActivity(i);
    }

    /**
     * Starts the screen with a ready Hotspot, so no detail request is needed, and waits for a
     * result under request code 1000; returnResult supplies the updated hotspot under the extra
     * "hotspot".
     */
    public static void launchWithHotspot (Activity activity, Hotspot hotspot) {
        Intent intent = new Intent(activity, HotspotDetailsActivity.class);
        intent.putExtra(KEY_HOTSPOT, hotspot);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Sends the opposite of the comment's current praise flag: 1 becomes 0 and any other value
     * becomes 1. The local comment then takes both flag and count from the server reply, not from
     * the value sent, and the adapter redraws.
     */
    private void togglePraiseComment (final HotspotComment comment) {
        final int isPraise = comment.isPraise == 1 ? 0 : 1;
        PraiseHotspotCommentRequest request = new PraiseHotspotCommentRequest(
                userId, comment.commentId, hotspot.getHotspotId(), isPraise);
        request.registerListener(0, new Request.SuccessResponseListner<PraiseHotspotCommentRequest.PraiseCommentResult>() {
            @Override
            public void onSucess(int requestId, PraiseHotspotCommentRequest.PraiseCommentResult result) {
                comment.isPraise = result.isPraise;
                comment.praiseCount = result.praiseCount;
                commentAdapter.notifyDataSetChanged();
            }
        }, this);
        request.submit();
    }

    /**
     * Posts a new comment for the current hotspot. The comment is not added to the adapter here;
     * on a true reply the paging is prepared for the next load and the header count goes up by
     * one, while a false reply changes nothing.
     */
    private void sendComment (String content) {
        CommentRequest request = new CommentRequest(userId, content, hotspot.getHotspotId());
        request.registerListener(0, new Request.SuccessResponseListner<Boolean>() {
            @Override
            public void onSucess(int requestId, Boolean result) {
                if (result) {
                    // Resets paging so that one load fetches as many comments as were already
                    // shown, starting after them, and the new comment shows up at the end; with none
                    // shown the first page is loaded again. For example, with 37 comments loaded the
                    // reload asks for 37 from offset 37.
                    int loadedCount = commentAdapter.getNormalComments().size();
                    if (loadedCount > 0) {
                        pageSize = loadedCount;
                        pageOffset = 0;
                    } else {
                        pageOffset = -1;
                    }
                    scrollToLatest = true;
                    refreshListView.setLoadMoreEnable(true);
                    // Moves the list to its last row, where the next page will be appended.
                    refreshListView.getListView().setSelection(commentAdapter.getCount());
                    updateCommentCount(hotspot.getCommentCount() + 1);
                }
            }
        }, this);
        request.submit();
    }

    /**
     * Writes the count into the hotspot, republishes the result intent and updates the header.
     * Send and delete both come through here with the old count plus or minus one, so 12 becomes
     * 13 after a send.
     */
    private void updateCommentCount (int commentCount) {
        hotspot.setCommentCount(commentCount);
        returnResult();
        commentCountView.setText(String.valueOf(commentCount));
    }

    /**
     * Deletes one of the user's own comments. On a true reply the comment is removed only from the
     * normal comment list, not from the highlight list, and the count drops by one.
     */
    private void deleteComment (final HotspotComment comment) {
        HotspotCommentRequest request = new HotspotCommentRequest(
                userId, hotspot.getHotspotId(), comment.commentId);
        request.registerListener(0, new Request.SuccessResponseListner<Boolean>() {
            @Override
            public void onSucess(int requestId, Boolean result) {
                if (result) {
                    commentAdapter.getNormalComments().remove(comment);
                    commentAdapter.notifyDataSetChanged();
                    updateCommentCount(hotspot.getCommentCount() - 1);
                }
            }
        }, this);
        request.submit();
    }

    /**
     * Must run before loadHotspot, which shows states on stateLayout. A reload is acted on only
     * from state 1 with no hotspot yet, which is the state a failed detail request sets, and only
     * when a pending id exists.
     */
    private void initStateLayout () {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        stateLayout.addOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload(int state) {
                if (state == 1 && hotspot == null) {
                    if (pendingHotspotId != 0) {
                        loadHotspot(pendingHotspotId);
                    }
                }
            }
        });
    }

    /**
     * Builds the list once the hotspot is known. Order matters: createHeaderView assigns
     * praiseCountView and commentCountView, so the updatePraiseViews call at the end and any later
     * count update depend on it having run.
     */
    private void initListView () {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        // Pull-down refresh is switched off and only loading more at the end is used, which is why
        // onRefresh is empty.
        refreshListView.setRefreshEnable(false);
        refreshListView.setOnPullToRefreshListener(this);

        View header = createHeaderView();
        refreshListView.addHeaderView(header);

        AutoLoadMoreListView listView = refreshListView.getListView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        refreshListView.setLoadMoreFooterViewVisibility(View.GONE);
        listView.setSelector(R.color.transparent);
        // A long press offers deletion only when the item is a non-null comment whose doctorId
        // equals uin. Returning false leaves the event unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final HotspotComment comment = (HotspotComment) parent.getAdapter().getItem(position);
                if (comment != null && uin == comment.doctorId) {
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
                    builder.setMessage("您确定要删除这条评论吗");
                    builder.setIconRes(R.drawable.icon_off_line);
                    builder.setPositiveText("删除");
                    builder.setNegativeText("取消");
                    builder.setCancelable(false);
                    builder.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteComment(comment);
                        }
                    });
                    builder.create();
                }
                return false;
            }
        });

        commentAdapter = new HotspotCommentAdapter(context);
        // Expects the clicked praise view's tag to hold its HotspotComment.
        commentAdapter.setOnPraiseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotspotComment comment = (HotspotComment) v.getTag();
                togglePraiseComment(comment);
            }
        });
        refreshListView.setAdapter(commentAdapter);
        refreshListView.setLoadMoreEnable(true);

        // Both bottom-bar actions are handled in this class's onClick.
        findViewById(R.id.layout_praise).setOnClickListener(this);
        findViewById(R.id.layout_send_comment).setOnClickListener(this);

        praiseView = (CheckedTextView) findViewById(R.id.check_praise);
        updatePraiseViews();
    }

    /**
     * Inflates the header from the hotspot's fields. Each picture adds a thumbnail to the
     * container and its source URL to imageUrls, with the loop index as the thumbnail's position
     * tag, so the two stay aligned.
     */
    private View createHeaderView () {
        View view = View.inflate(this, R.layout.view_hot_discussion_details_header, null);

        TextView tvQuestion = (TextView) view.findViewById(R.id.text_question);
        tvQuestion.setText(hotspot.getHotspotQuestion());

        TextView tvDoctorName = (TextView) view.findViewById(R.id.text_doctor_name);
        tvDoctorName.setText(hotspot.getDocName());

        TextView tvDescription = (TextView) view.findViewById(R.id.text_doctor_description);
        tvDescription.setText(hotspot.getDocHospital() + " " + hotspot.getDocDepartmentName());

        TextView tvAnswer = (TextView) view.findViewById(R.id.text_question_answer);
        tvAnswer.setText(hotspot.getHotspotAnswer());

        TextView tvReadCount = (TextView) view.findViewById(R.id.text_read_count);
        tvReadCount.setText(String.valueOf(hotspot.getReadCount()));

        commentCountView = (TextView) view.findViewById(R.id.text_comment_count);
        commentCountView.setText(String.valueOf(hotspot.getCommentCount()));

        praiseCountView = (CheckedTextView) view.findViewById(R.id.check_praise_count);
        praiseCountView.setOnClickListener(this);

        TextView tvCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        // The create time is parsed from "yyyy-MM-dd HH:mm:ss" text and shown in the shorter
        // "yyyy/MM/dd HH:mm" form.
        long millis = DateUtils.parseToMillis(hotspot.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        String time = DateUtils.formatTimestamp(millis, "yyyy/MM/dd HH:mm");
        tvCreateTime.setText(time);

        ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        // Images are requested at their display size: 25 dp for the avatar and 60 dp for each
        // thumbnail.
        String avatar = AppUtils.appendImageSize(hotspot.getDocHeadUrl(), DensityUtils.dpToPx(25));
        ImageLoader.displayImage(imgAvatar, avatar);

        ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.layout_image_container);
        for (int i = 0, len = hotspot.getHotspotPic().size(); i < len; i ++) {
            Hotspot.HotspotPic pic = hotspot.getHotspotPic().get(i);
            View child = View.inflate(context, R.layout.view_hotspot_image, null);
            imageContainer.addView(child, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT));
            RoundedImageView imageView = (RoundedImageView) child.findViewById(R.id.image);
            imageView.setTag(R.id.position, i);
            imageView.setOnClickListener(this);
            String url = AppUtils.appendImageSize(pic.getThumbnail(), DensityUtils.dpToPx(60));
            ImageLoader.displayImage(imageView, url, R.mipmap.bg_pic_defult);
            imageUrls.add(pic.getSourcePic());
        }

        return view;
    }

    /**
     * Requests page pageOffset of size pageSize, asking for highlights only on page 0. A non-empty
     * page is appended to the normal comments, and an empty one turns off load more as the end of
     * the list. Highlights are replaced, not appended, whenever page 0 returns. With no adapter
     * rows the list takes the default background. Failures arrive in onFailure under id 0.
     */
    private void loadComments () {
        final boolean wonderful = pageOffset == 0;
        HotspotCommentListRequest request = new HotspotCommentListRequest(
                userId, hotspot.getHotspotId(), pageSize, pageOffset, wonderful ? 1 : 0);
        request.registerListener(0, new Request.SuccessResponseListner<HotspotCommentListRequest.HotspotCommentPage>() {
            @Override
            public void onSucess(int requestId, HotspotCommentListRequest.HotspotCommentPage result) {
                refreshListView.onLoadMoreComplete();
                if (result.comments.isEmpty()) {
                    refreshListView.setLoadMoreEnable(false);
                } else {
                    refreshListView.setLoadMoreEnable(true);
                    commentAdapter.getNormalComments().addAll(result.comments);
                }
                if (wonderful) {
                    commentAdapter.getHighlightComments().clear();
                    commentAdapter.getHighlightComments().addAll(result.wonderfulComments);
                }
                if (commentAdapter.getCount() == 0) {
                    refreshListView.setBackgroundColor(getColorRes(R.color.eh_default_bg));
                } else {
                    refreshListView.setBackgroundColor(Color.WHITE);
                }
                commentAdapter.notifyDataSetChanged();
                // Consumed once so that later page loads don't jump to the bottom.
                if (scrollToLatest){
                    scrollToLatest = false;
                    scrollToBottom();
                }
            }
        }, this);
        request.submit();
    }

    /**
     * Sends 1 when the hotspot's flag is 0 and 0 for any other flag, under request id 59, whose
     * failures only the base class sees. The reply's flag and count are stored, the views
     * refreshed and the result intent republished.
     */
    private void togglePraise () {
        HotspotPraiseRequest request = new HotspotPraiseRequest(this);
        request.setUserId(userId);
        request.setHotspotId(hotspot.getHotspotId());
        request.setPraiseValue(hotspot.getTypeIsPraise() == 0 ? 1 : 0);
        request.registerListener(59, new Request.SuccessResponseListner<TimedCountBean>() {
            @Override
            public void onSucess(int requestId, TimedCountBean result) {
                hotspot.setTypeIsPraise(result.getIsPraise());
                hotspot.setPraiseCount(result.getCount());
                updatePraiseViews();
                returnResult();
            }
        }, this);
        request.submit();
    }

    /**
     * Replaces the activity result each time with the current hotspot, so a caller of
     * launchWithHotspot gets the latest praise and comment counts when this screen closes.
     */
    private void returnResult () {
        Intent intent = new Intent();
        intent.putExtra("hotspot", hotspot);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Both praise controls show checked only for flag 1, and both show the same count.
     */
    private void updatePraiseViews () {
        praiseCountView.setChecked(hotspot.getTypeIsPraise() == 1);
        praiseCountView.setText(String.valueOf(hotspot.getPraiseCount()));

        praiseView.setChecked(hotspot.getTypeIsPraise() == 1);
        praiseView.setText(String.valueOf(hotspot.getPraiseCount()));
    }

    /**
     * The comment window is created once and reused; its submit goes to sendComment.
     */
    private void showCommentWindow () {
        if (commentWindow == null) {
            commentWindow = new CommentWindow(this, new CommentWindow.CommentSubmitListener() {
                @Override
                public void onSubmit(String comment) {
                    sendComment(comment);
                }
            });
        }
        commentWindow.showAtLocation(stateLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerTitleLayout) {
        super.setTitleBackListener(headerTitleLayout);
        headerTitleLayout.setTitle("热论详情");
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Advances to the next page before loading, so the first call moves -1 to 0.
     */
    @Override
    public void onLoadMore() {
        Log.e("Hotspot", "onLoadMore");
        pageOffset ++;
        loadComments();
    }

    /**
     * The image case reads the position tag set in createHeaderView; the header praise count and
     * the bottom praise layout share one toggle.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image:
                int position = (int) v.getTag(R.id.position);
                ImageBrowseActivity.launch(this, imageUrls, position);
                break;
            case R.id.layout_praise:
            case R.id.check_praise_count:
                togglePraise();
                break;
            case R.id.layout_send_comment:
                showCommentWindow();
                break;
        }
    }

    /**
     * Picks the hotspot source: the intent on first launch, the bundle on restore. With a hotspot
     * the list is built at once, with only an id the hotspot is fetched first, and with neither
     * the screen finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_discussion_details);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.hasExtra(KEY_HOTSPOT)) {
                hotspot = (Hotspot) intent.getSerializableExtra(KEY_HOTSPOT);
            } else {
                pendingHotspotId = intent.getLongExtra(KEY_HOTSPOT_ID, 0);
            }
        } else {
            // On restore the hotspot may be null, in which case the saved pending id drives a
            // fresh load below.
            hotspot = (Hotspot) savedInstanceState.getSerializable(KEY_HOTSPOT);
            pendingHotspotId = savedInstanceState.getLong(KEY_HOTSPOT_ID, 0);
        }
        initStateLayout();
        if (hotspot != null) {
            initListView();
        } else {
            if (pendingHotspotId != 0) {
                loadHotspot(pendingHotspotId);
            } else {
                finish();
            }
        }
    }

    /**
     * Id 67 is the detail request; id 0 is shared by the comment list, send, praise and delete
     * requests, so a failure of any of them ends the load-more state.
     */
    @Override
    public void onFailure(int requestId, int errorCode, int systemErrorCode, String errorMsg) {
        super.onFailure(requestId, errorCode, systemErrorCode, errorMsg);
        if (requestId == 67) {
            stateLayout.showState(1);
        } else if (requestId == 0) {
            refreshListView.onLoadMoreComplete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // May save null if the hotspot detail has not loaded yet; the pending id is saved too so
        // the restore can load it again.
        outState.putSerializable(KEY_HOTSPOT, hotspot);
        outState.putLong(KEY_HOTSPOT_ID, pendingHotspotId);
        super.onSaveInstanceState(outState);
    }
}
