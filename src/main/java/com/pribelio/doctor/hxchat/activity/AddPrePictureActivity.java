/*
 * Lets the user build a list of preset pictures for the live room. On creation the list is read
 * from ChatDataCache under PRE_PICTURE_KEY and shown through AddPrePictureAdapter. It grows when
 * the photo picker returns a path, and after each addition the whole list is written back to the
 * cache.
 */
package com.pribelio.doctor.hxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PhotoPickerActivity;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.hxchat.PrePictureKeys;
import com.pribelio.doctor.hxchat.adapter.AddPrePictureAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatDataCache;
import com.pribelio.doctor.hxchat.entity.PrePictureEntity;
import com.pribelio.doctor.view.HeaderTitleLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的预设图片：添加、排序、删除，点击发送后回到直播间
 */
public class AddPrePictureActivity extends BaseActivity {

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 19;

    private List<PrePictureEntity> pictures;
    private AddPrePictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pre_picture);
        pictures = ChatDataCache.loadObject(PrePictureKeys.PRE_PICTURE_KEY);
        // A null from the cache starts an empty list, so the adapter and later additions never see
        // null.
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        // The adapter gets this same list object, so adding to pictures and calling
        // notifyDataSetChanged is enough to show the new row.
        adapter = new AddPrePictureAdapter(this, pictures);
        ((ListView) findViewById(R.id.list_pre_picture)).setAdapter(adapter);
        findViewById(R.id.btn_add_picture).setOnClickListener(this);
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
        super.setTitleBackListener(headerLayout);
        headerLayout.setTitle("预设图片");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_add_picture) {
            startActivityForResult(new Intent(this, PhotoPickerActivity.class), REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any returned intent with a non-empty path adds a
        // picture, and a result with no data is ignored.
        if (requestCode == REQUEST_PICK_PHOTO && data != null) {
            String path = data.getStringExtra("path1101");
            if (!TextUtils.isEmpty(path)) {
                PrePictureEntity picture = new PrePictureEntity();
                picture.localPath = path;
                pictures.add(picture);
                adapter.notifyDataSetChanged();
                try {
                    // The cast holds for the ArrayList built here or for a list the cache
                    // returned. A failed write is only logged, which leaves the on-screen list
                    // ahead of the saved one.
                    ChatDataCache.save(PrePictureKeys.PRE_PICTURE_KEY, (Serializable) pictures);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
