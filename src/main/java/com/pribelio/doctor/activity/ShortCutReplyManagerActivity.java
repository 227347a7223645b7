/*
 * Lets the user manage shortcut replies: a list under a tag header that shows how many labels
 * exist, deletion by swipe menu or long press after a confirm dialog, a tap that opens a details
 * screen, and a title icon that opens an add-text or add-picture menu. onCreate only builds the
 * views and listeners. Every onResume calls loadRemoteData, which syncs from the server only when
 * the local store is empty and then reloads the replies and the tag count from ShortcutReplyDao.
 * Deletion goes to the server first, and the DAO and adapter are changed only in the success
 * callback. StateLayout state 0 shows the content and state 2 the empty view.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.util.DensityUtils;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.ShortcutReplyAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.chat.ShortcutReplyManager;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.protocol.ReplyIdsRequest;
import com.pribelio.doctor.swipemenulistview.SwipeMenu;
import com.pribelio.doctor.swipemenulistview.SwipeMenuCreator;
import com.pribelio.doctor.swipemenulistview.SwipeMenuItem;
import com.pribelio.doctor.swipemenulistview.SwipeMenuListView;
import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;
import com.pribelio.doctor.view.dialog.ConfirmDialog2;
import com.pribelio.doctor.view.window.MenuWindow;

import java.util.ArrayList;
import java.util.List;

public class ShortCutReplyManagerActivity extends BaseActivity {

    private SwipeMenuListView listView;

    /**
     * Backing list shared with the adapter; reloadReplies clears and refills it in place.
     */
    private List<ShortcutReplyDbBean> replies;

    private RelativeLayout tagLayout;

    private List<LabelDbBean> labels;



    private StateLayout stateLayout;

    private View tagHeaderView;


    private ShortcutReplyAdapter adapter;

    private ConfirmDialog2 deleteDialog;

    private TextView tagNumView;

    /**
     * The index is an adapter index; nothing is deleted until the dialog's delete item is tapped.
     */
    private void showDeleteDialog(final int index, final long replyId){
        deleteDialog = new ConfirmDialog2(this);
        deleteDialog.addItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteReply(index, replyId);
            }
        }, true);
        deleteDialog.show();
    }

    private void showAddMenu(View menuAnchor) {
        // Skipped while the activity is finishing, so no popup is anchored to a closing window.
        if (isFinishing()) {
            return;
        }
        final MenuWindow addMenuWindow = new MenuWindow(this);
        addMenuWindow.addItem(0, "添加文字");
        addMenuWindow.addItem(1, "添加图片");
        addMenuWindow.setItemListener(new MenuWindow.MenuItemListener() {

            @Override
            public void onItemSelected(int id) {
                switch (id) {
                    case 0:
                        addMenuWindow.dismiss();
                        startActivityClass(AddTextShortcutReplyActivity.class);
                        break;
                    case 1:
                        addMenuWindow.dismiss();
                        startActivityClass(AddPicShortcutReplyActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });

        addMenuWindow.showAsDropDown(menuAnchor, 0, 0);
    }

    /**
     * Only a success listener is registered here, so the local row and the adapter item are
     * removed only after the server confirms; any other outcome leaves both as they were.
     */
    private void deleteReply(final int posotion, final long replyId){
        loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
        ReplyIdsRequest replyIdsRequest = new ReplyIdsRequest(this);
        replyIdsRequest.registerListener(56, new Request.SuccessResponseListner() {
            @Override
            public void onSucess(int statuCode, Object data) {
                // The generic callback casts the payload to String and forwards it to the typed
                // overload below.
                onSuccess(statuCode, (String)data);
            }

            public void onSuccess(int statuCode, String data) {
                loadingDialog.dismiss();
                ToastUtils.showShortToast(context, "删除成功");
                ShortcutReplyDao.deleteReply(context, userId, replyId);
                adapter.removeItem(posotion);
                // Removing the last row switches the state layout to its empty view without a full
                // reload.
                if(adapter.isEmpty()){
                    // 2: 空状态
                    stateLayout.showState(2);
                }
            }
        }, this);
        replyIdsRequest.setUserId(userId);
        // A single id is sent as a string.
        replyIdsRequest.setReplyIds(replyId + "");
        replyIdsRequest.submit();
    }

    private void initTagHeader() {
        tagHeaderView = LayoutInflater.from(this).inflate(R.layout.topic_tag_layout, null);
        // Starts empty so labels is non-null before updateTagCount replaces it with the DAO
        // result.
        labels = new ArrayList<>();
        tagNumView = (TextView) tagHeaderView.findViewById(R.id.tag_num);
        tagLayout = (RelativeLayout)tagHeaderView.findViewById(R.id.tag_layout);
    }

    private void initListView() {
        listView = (SwipeMenuListView)findViewById(R.id.shortcut_reply_listview);
        stateLayout = (StateLayout)findViewById(R.id.state_layout);
        // Empty-state icon and text are configured once here; later calls choose only which state
        // to show.
        stateLayout.showEmptyState(R.mipmap.icon_no_quickey, "尚无快捷回复");
        replies = new ArrayList<>();
        adapter = new ShortcutReplyAdapter(context, replies);
        // The tag header is added before setAdapter, which makes list positions one higher than
        // adapter indices.
        listView.addHeaderView(tagHeaderView);

        listView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one red delete item, 90 dp wide, which is why index 0 in the menu
                // click listener means delete.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.eh_red)));
                openItem.setWidth(DensityUtils.dpToPx(context, 90));
                openItem.setIcon(R.drawable.ic_shortcut_reply_delete);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                ShortcutReplyDbBean bean = adapter.getItem(position);
                switch (index) {
                    case 0:
                        showDeleteDialog(position, bean.getReplyId());
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                LogUtil.debug("ShortCutReplyManagerActivity", "onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                LogUtil.debug("ShortCutReplyManagerActivity", "swipe end");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_reply_manager);
        initTagHeader();
        initListView();
        bindListeners();
        // Intentionally empty: loading happens in onResume, so the list and tag count also refresh
        // after returning from the add, details or tag screens.
        onPrepare();

    }

    private void bindListeners(){
        // The tag count shown in the header is refreshed by onResume when the tag manager screen
        // closes.
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShortCutReplyManagerActivity.this, ShortCutTagMangerActivity.class);
                ShortCutReplyManagerActivity.this.startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new ManagerItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 turns the list position into an adapter index; position 0, the tag
                // header, gives -1 and is not consumed.
                int index = position - 1;
                // 长按标签头部时没有对应的回复
                if (index < 0 || index >= adapter.getCount()) {
                    return false;
                }
                ShortcutReplyDbBean bean = adapter.getItem(index);
                showDeleteDialog(index, bean.getReplyId());
                return true;
            }
        });
    }


    private void onPrepare() {

    }

    private void loadRemoteData() {
        // The same sync-if-empty pattern as the picker screen: the server is contacted only when
        // the local count is 0, and every path ends in a reload from the DAO on the UI thread.
        if (ShortcutReplyDao.countReplies(this, userId) == 0) {
            ShortcutReplyManager manager = new ShortcutReplyManager();
            manager.setContext(this);
            manager.initUserWithListener(userId, this, new ShortcutReplyManager.ShortcutReplyListener() {
                @Override
                public void onReplyListLoaded() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadReplies();
                        }
                    });
                }

                @Override
                public void onReplyListEmpty() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadReplies();
                        }
                    });
                }
            });
            manager.syncShortcutReplies(false);
        } else {
            reloadReplies();
        }

        // The label count is synced the same way, independently of the replies, and only updates
        // the header number.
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
                            updateTagCount();
                        }
                    });
                }
            });
            manager.fetchLabels();
        } else {
            updateTagCount();
        }

    }

    private void updateTagCount(){
        labels = ShortcutReplyDao.getLabels(context, userId);
        // Both branches set the text, so an empty label list shows 0, while a list of 3 labels
        // shows 3.
        if (!labels.isEmpty()) {
            tagNumView.setText(labels.size() + "");
        } else {
            tagNumView.setText(0 + "");
        }
    }

    /**
     * The list is cleared first, so the empty case shows no stale rows. notifyDataSetChanged runs
     * in both cases, and the empty state covers the list when no rows exist.
     */
    private void reloadReplies(){
        replies.clear();
        List<ShortcutReplyDbBean> list =  ShortcutReplyDao.getReplies(context, userId);
        if(list != null && list.size() > 0){
            replies.addAll(list);
            adapter.notifyDataSetChanged();
            // 0: 显示内容
            stateLayout.showState(0);
        }else{
            adapter.notifyDataSetChanged();
            // 2: 空状态
            stateLayout.showState(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRemoteData();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle(getStringRes(R.string.own_doctor_shortcut_reply_title_text))
                .setRightIcon(R.drawable.shortcut_reply_add)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is read from the local DAO at tap time, and adding is allowed
                        // below 150: with 149 stored replies the menu opens, and with 150 a toast
                        // appears instead.
                        int count = ShortcutReplyDao.countReplies(context, userId);
                        if(count < 150){
                            showAddMenu(v);
                        } else{
                            ToastUtils.showShortToast(context, getStringRes(R.string.shortcut_reply_max_size));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No view is dispatched here, so every click handled by this activity is left to super.
        v.getId();
    }

    private class ManagerItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on the header (position 0) is ignored.
            int index = position - 1;
            if(index < 0){
                return;
            }
            // Guards against an index past the end, for example when a row was removed while the
            // tap was in flight.
            if(adapter == null || adapter.getCount() <= index || adapter.getCount() == 0){
                return;
            }
            ShortcutReplyDbBean bean = adapter.getItem(index);
            Intent intent = new Intent(context, ShortcutReplyDetailsActivity.class);
            // The bean goes in as a single extra, so the details screen receives a copy of this
            // row, not the adapter's object.
            intent.putExtra("shortcutReplyDbBean", bean);
            startIntent(intent);
        }
    }
}
