/*
 * Shows a list of pre-stored pictures, each row with an image and up, down, send and delete
 * buttons. Every button carries its row position as a tag, and one shared click handler reads it
 * back. Moving a row rewrites the adapter's own list, refreshes the view and saves the whole list
 * to ChatDataCache under PRE_PICTURE_KEY. Send broadcasts the picture's local path and closes the
 * host activity if there is one. Delete runs only after a confirmation dialog, and it saves the
 * list the same way.
 */
package com.pribelio.doctor.hxchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.hxchat.PrePictureKeys;
import com.pribelio.doctor.hxchat.chatutil.ChatDataCache;
import com.pribelio.doctor.hxchat.entity.PrePictureEntity;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.List;

public class AddPrePictureAdapter extends BaseListAdapter<PrePictureEntity> implements View.OnClickListener {


    public AddPrePictureAdapter(Context context, List<PrePictureEntity> listData) {
        super(context, listData);
    }

    @Override
    public View getItemView(int position, View contentView, ViewGroup parent) {
        AddPrePictureViewHolder holder;
        if(contentView == null){
            contentView = View.inflate(context, R.layout.item_add_pre_picture, null);
            holder = new AddPrePictureViewHolder(contentView);
            contentView.setTag(holder);
        }else{
            holder = (AddPrePictureViewHolder) contentView.getTag();
        }

        PrePictureEntity pre = getItem(position);
        // Up is hidden on the first row and down on the last, so a move never goes out of range.
        // With three rows, row 0 shows only down, row 1 shows both and row 2 shows only up; a
        // single row shows neither.
        if( position==0 || getCount() == 1){
            holder.upButton.setVisibility(View.GONE);
        }else{
            holder.upButton.setVisibility(View.VISIBLE);
        }

        if(position == getCount()-1 || getCount() == 1){
            holder.downButton.setVisibility(View.GONE);
        }else{
            holder.downButton.setVisibility(View.VISIBLE);
        }

        Glide.with(context).load(pre.localPath).placeholder(R.drawable.bg_image_default).into(holder.image);
        // Tags are rewritten on every bind because recycled views would otherwise keep the
        // position of the row they showed before.
        holder.downButton.setTag(position);
        holder.upButton.setTag(position);
        holder.sendButton.setTag(position);
        holder.deleteButton.setTag(position);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is the Integer set in getItemView and is unboxed here to get the row to act
            // on.
            int position = (int)v.getTag();
            LogUtil.verbose("luwei","position-->"+position);
            PrePictureEntity data = getItem(position);
            switch (v.getId()){
                case R.id.btn_down:
                    // A move down is a remove and then an insert one slot later. For [A,B,C] with
                    // position 0, removing gives [B,C] and inserting at 1 gives [B,A,C].
                    getDatas().remove(position);
                    getDatas().add(position+1,data);
                    break;
                case R.id.btn_up:
                    // A move up mirrors this. For [A,B,C] with position 2, removing gives [A,B]
                    // and inserting at 1 gives [A,C,B].
                    getDatas().remove(position);
                    getDatas().add(position-1,data);
                    break;
                case R.id.btn_send:
                    //发送广播消息
                    Intent intent = new Intent("com.pribelio.doctor.send.pre.picture");
                    // Receivers of this action read the picture under the "key_image_path" extra.
                    intent.putExtra("key_image_path", ((PrePictureEntity)getItem(position)).localPath);
                    context.sendBroadcast(intent);

                    // The host screen is closed only when the adapter was built with an Activity
                    // context.
                    if(context instanceof Activity){
                        ((Activity)context).finish();
                    }
                    // Returns early, so sending neither refreshes the list nor saves it again.
                    return;
                case R.id.btn_delete:
                    LogUtil.verbose("luwei","size2-->"+getDatas().size());
                    // The list stays unchanged here; the removal and the save happen only if the
                    // dialog is confirmed.
                    confirmDelete(position);
                    return;
                default:
                    break;
            }

            // Runs only after a move. It refreshes the rows and then stores the reordered list, so
            // the saved order matches the screen.
            notifyDataSetChanged();
            LogUtil.verbose("luwei","size-->"+getDatas().size());
            ChatDataCache.save(PrePictureKeys.PRE_PICTURE_KEY, (Serializable) getDatas());
        }catch (Exception e){
            // Any failure in a click, such as a tag that is not an Integer, is printed and the
            // list is left as it was at that point.
            e.printStackTrace();
        }
    }

    /**
     * Looks up each row's views once per inflated view and makes this adapter the click listener
     * of all four buttons.
     */
    class AddPrePictureViewHolder{
        ImageView image;
        Button downButton;
        Button upButton;
        Button sendButton;
        Button deleteButton;

        public AddPrePictureViewHolder(View contentView) {
            image = (ImageView) contentView.findViewById(R.id.img);
            downButton = (Button) contentView.findViewById(R.id.btn_down);
            upButton = (Button) contentView.findViewById(R.id.btn_up);
            sendButton = (Button) contentView.findViewById(R.id.btn_send);
            deleteButton = (Button) contentView.findViewById(R.id.btn_delete);
            downButton.setOnClickListener(AddPrePictureAdapter.this);
            upButton.setOnClickListener(AddPrePictureAdapter.this);
            sendButton.setOnClickListener(AddPrePictureAdapter.this);
            deleteButton.setOnClickListener(AddPrePictureAdapter.this);
        }
    }

    /**
     * The position is captured when the dialog is built. On the positive button that row is
     * removed, the list refreshed and the shortened list saved under PRE_PICTURE_KEY.
     */
    private void confirmDelete(final int position){
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.setMessage("您确定要删除该素材吗?");
        builder.setIconRes(R.drawable.icon_off_line);
        builder.setPositiveText("删除");
        builder.setNegativeText("取消");
        builder.setLeftLayout(false);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getDatas().remove(position);
                    notifyDataSetChanged();
                    ChatDataCache.save(PrePictureKeys.PRE_PICTURE_KEY, (Serializable) getDatas());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        builder.create();
    }
}
