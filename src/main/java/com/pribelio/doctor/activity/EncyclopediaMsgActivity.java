/*
 * Shows a message list that combines messages passed in by the launcher with those stored locally
 * for the current user. Incoming messages are shown in reverse order and written to the local
 * store, while stored messages are held back behind a more control until it is clicked, then
 * appended in reverse order. If nothing is stored, the incoming messages are saved and shown
 * alone; if nothing came in, the stored ones are shown at once; if both are empty, the state
 * layout shows state 2. Tapping a row opens the hotspot details for that message's id, and
 * RESULT_OK is set only when every incoming message was inserted.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.EncyclopediaMsgAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.EncyclopediaMsgDao;
import com.pribelio.doctor.db.dao.EMsgDao;
import com.pribelio.doctor.protocol.bean.EMsgBean;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科消息列表
 */
public class EncyclopediaMsgActivity extends BaseActivity{
    /**
     * Backing list of the adapter; positions from the item click listener index into it.
     */
    private List<EMsgBean> messages;
    /**
     * Messages read from the store at startup, before the incoming ones are inserted, so it never
     * holds this launch's messages.
     */
    private List<EMsgBean> savedMessages;
    private EMsgDao dbHelper;
    private EncyclopediaMsgAdapter adapter;
    private StateLayout stateLayout;

    /**
     * 开启消息列表
     * @param activity 启动当前界面的activity
     * @param messages 当前界面显示的消息列表
     */
    public static void start(Activity activity,List<EMsgBean> messages){
        Intent intent = new Intent(activity,EncyclopediaMsgActivity.class);
        // The cast means callers must pass an ArrayList; any other List type fails at runtime.
        // Request code 100 identifies the result to the caller.
        intent.putParcelableArrayListExtra("key_data",(ArrayList<EMsgBean>)messages);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Tries to insert every message even after one fails; any -1 return leaves the result unset,
     * so the caller gets the default cancelled result.
     */
    private void saveMessages(ArrayList<EMsgBean> parcelableExtra) {
        boolean flag = true;
        for (int i = 0; i < parcelableExtra.size(); i++) {
            EMsgBean msg = parcelableExtra.get(i);
            if (EncyclopediaMsgDao.insertMessage(this, msg) == -1) {
                flag = false;
            }
        }
        if(flag){
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle(getString(R.string.message));
    }

    private void bindAdapterEvents() {
        adapter.setOnItemClickListener(new EncyclopediaMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EMsgBean bean = messages.get(position);
                long id = bean.getHotspotId();
                HotspotDetailsActivity.launchWithId(EncyclopediaMsgActivity.this,id);
            }
        });
        adapter.setOnMoreClickListener(new EncyclopediaMsgAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(View view) {
                // The stored list is added once, then the control is hidden.
                for(int i=savedMessages.size()-1;i>=0;i--){
                    messages.add(savedMessages.get(i));
                }
                savedMessages.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encyclopedia_msg);
        initViews();
        loadMessages();
        bindAdapterEvents();
    }

    private void initViews(){
        stateLayout = (StateLayout)findViewById(R.id.state_layout);
        stateLayout.showDefaultStates();
        RecyclerView msgListView = (RecyclerView)findViewById(R.id.msg_list);
        messages = new ArrayList<>();
        msgListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EncyclopediaMsgAdapter(this,messages);
        msgListView.setAdapter(adapter);
    }

    private void loadMessages(){
        dbHelper = new EMsgDao(this);
        savedMessages = new ArrayList<>();
        // The query runs before saveMessages, so the stored list reflects only earlier launches.
        savedMessages = EncyclopediaMsgDao.queryMessages(this,userId);
        messages.clear();
        ArrayList<EMsgBean> parcelableExtra = getIntent().getParcelableArrayListExtra("key_data");
        if(parcelableExtra!=null){
            // Walks the incoming list backwards, so incoming [a, b, c] is shown as c, b, a.
            for(int i=parcelableExtra.size()-1;i>=0;i--){
                messages.add(parcelableExtra.get(i));
            }
        }
        // Four cases follow: both lists empty, only incoming, only stored, or both present, where
        // stored messages wait behind the more control.
        if(savedMessages.isEmpty()){
            if(messages.isEmpty()){
                stateLayout.showState(2);
            }else{
                saveMessages(parcelableExtra);
                adapter.setShowMore(false);
            }
        }else{
            if(messages.isEmpty()){
                adapter.setShowMore(false);
                appendSavedMessages();
            }else{
                saveMessages(parcelableExtra);
                adapter.setShowMore(true);
            }
        }
        // One notify after all branches refreshes the list whichever case was taken.
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the more handler, this leaves savedMessages filled; it runs only when nothing came in
     * and the more control is off.
     */
    private void appendSavedMessages(){
        for(int i=savedMessages.size()-1;i>=0;i--){
            messages.add(savedMessages.get(i));
        }
    }

}
