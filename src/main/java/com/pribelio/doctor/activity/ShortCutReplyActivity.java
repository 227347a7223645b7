/*
 * Shows the user's shortcut replies in a list under a search header, and returns the reply the
 * user picks to the calling screen through setResult before finishing. onCreate builds the views,
 * wires item clicks, then calls loadData, which reads replies and labels from ShortcutReplyDao.
 * For each of the two, if nothing is stored locally, a ShortcutReplyManager fetches it first and
 * its callback reloads from the DAO on the UI thread. The allReplies and labels fields are handed
 * to the search screen, whose result is read back with the same extra keys and forwarded unchanged
 * through finishWithResult.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.ShortcutReplyAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ShortcutReplyManager;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.view.HeaderTitleLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷回复
 */
public class ShortCutReplyActivity extends BaseActivity {

    private ListView listView;

    private ShortcutReplyAdapter adapter;

    private Handler handler;

    private LinearLayout emptyLayout;

    /**
     * Backing list owned by the adapter; it is refilled in place with clear and addAll and never
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<ShortcutReplyDbBean> replies;

    /**
     * Latest snapshot read from the DAO and passed to the search screen; it stays null until
     * loadReplies has run.
     */
    private List<ShortcutReplyDbBean> allReplies;

    /**
     * 所有标签
     */
    private List<LabelDbBean> labels;


    /**
     * 通过setResult返回所选的快捷回复并关闭界面
     */
    private void finishWithResult(int type, String content, String labelIds, long replyId, String collectDate) {
        // These keys are the same ones onActivityResult reads from the search screen, so a pick
        // made here and a pick made in search return identical extras.
        Intent data = new Intent();
        data.putExtra("shortcut_reply_content", content);
        data.putExtra("shortcut_reply_type", type);
        data.putExtra("shortcut_reply_labelIds", labelIds);
        data.putExtra("shortcut_reply_replyId", replyId);
        data.putExtra("shortcut_reply_collectDate", collectDate);
        this.setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only a non-empty list replaces the rows; a null or empty list leaves the previous rows as
     * they are, and updateEmptyState then decides from what remains.
     */
    private void showReplies(List<ShortcutReplyDbBean> replies) {

        if(replies != null && replies.size() > 0){
            this.replies.clear();
            this.replies.addAll(replies);
            this.adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_reply);
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.shortcut_reply_listview);
        replies = new ArrayList<>();
        adapter = new ShortcutReplyAdapter(context, replies);
        // The header is added before setAdapter, which older ListView implementations require; it
        // also shifts every list position by one, which ReplyItemClickListener undoes.
        listView.addHeaderView(createSearchHeader());
        emptyLayout = (LinearLayout) findView(R.id.shortcut_reply_listview_empty);
        listView.setAdapter(adapter);
        handler = new Handler();
    }

    private void bindListeners() {

        listView.setOnItemClickListener(new ReplyItemClickListener());

    }

    private void loadData() {

        // When the local store holds no replies, the manager syncs them first, and both the loaded
        // and the empty callback reload from the DAO; runOnUiThread keeps the view updates on the
        // main thread whichever thread the callback comes from.
        if (ShortcutReplyDao.countReplies(this, userId) == 0) {
            ShortcutReplyManager manager = new ShortcutReplyManager();
            manager.setContext(this);
            manager.initUserWithListener(userId, this, new ShortcutReplyManager.ShortcutReplyListener() {
                @Override
                public void onReplyListLoaded() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadReplies();
                        }
                    });
                }

                @Override
                public void onReplyListEmpty() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadReplies();
                        }
                    });
                }
            });
            manager.syncShortcutReplies(false);
        } else {
            loadReplies();
        }

        // Labels are checked and fetched independently of replies, with a separate manager
        // instance, so either can finish first.
        if (ShortcutReplyDao.countLabels(this, userId) == 0) {
            ShortcutReplyManager manager = new ShortcutReplyManager();
            manager.setContext(this);
            manager.initUser(userId, this);
            manager.setLabelsListener(new ShortcutReplyManager.LabelsListener() {
                @Override
                public void onLabelsLoaded() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadLabels();
                        }
                    });
                }
            });
            manager.fetchLabels();
        } else {
            loadLabels();
        }

    }

    private void loadReplies() {
        // The DAO read happens at once, but the rows only appear after a fixed 1000 ms delay while
        // the loading dialog is shown; the posted runnable dismisses the dialog.
        allReplies = ShortcutReplyDao.getReplies(context, userId);
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        handler.postDelayed(new Runnable() {
            public void run() {
                showReplies(allReplies);
                loadingDialog.dismiss();
            }
        }, 1000);

    }

    private void loadLabels() {
        labels = ShortcutReplyDao.getLabels(context, userId);
    }

    /**
     * 根据快捷回复列表是否为空切换空状态布局
     */
    private void updateEmptyState() {
        // An empty or null list always shows the empty layout; otherwise the layout is hidden only
        // if it is currently visible.
        if (replies == null || replies.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    private View createSearchHeader() {
        View header = inflater.inflate(R.layout.item_shortcutreply_top_search_view, null);
        FrameLayout searchLayout = (FrameLayout) header.findViewById(R.id.shortcut_reply_search_layout);
        // Clicks go to this activity's onClick, which dispatches on the search layout's id.
        searchLayout.setOnClickListener(this);
        return header;
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle(getStringRes(R.string.shortcut_reply_title_text));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // Request code 10 matches the one used when the search screen is started in
                // onClick. If extras are missing, type defaults to 1 and replyId to 0.
                case 10:{
                    String content = data.getStringExtra("shortcut_reply_content");
                    int type = data.getIntExtra("shortcut_reply_type", 1);
                    String labels = data.getStringExtra("shortcut_reply_labelIds");
                    long replyId = data.getLongExtra("shortcut_reply_replyId", 0);
                    String collectDate = data.getStringExtra("shortcut_reply_collectDate");

                    finishWithResult(type, content, labels, replyId, collectDate);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shortcut_reply_search_layout: {
                Intent intent = new Intent(this, ShortCutReplySearchActivity.class);
                // Both lists are cast to Serializable to be put as extras; either may still be
                // null if its load has not finished when the header is tapped.
                intent.putExtra("shortcutReplyAllList", (Serializable)allReplies);
                intent.putExtra("labelList", (Serializable)labels);
                startActivityForResult(intent, 10);
                break;
            }
            default:
                break;
        }
    }

    private class ReplyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting 1 turns a list position into an adapter index past the header. A tap on
            // the header (position 0) is ignored.
            int index = position - 1;
            if(index < 0){
                return;
            }
            // Guards against an index past the adapter's rows, for example a tap on a footer
            // position or a list that was emptied.
            if (adapter == null || adapter.getCount() <= index || adapter.getCount() == 0) {
                return;
            }
            ShortcutReplyDbBean replyDbBean = adapter.getItem(index);
            // The reply's create time is sent in the collectDate slot of the result.
            finishWithResult(replyDbBean.getType(), replyDbBean.getContent(), replyDbBean.getLabelIds(), replyDbBean.getReplyId(), replyDbBean.getCreateTime());
        }
    }


}
