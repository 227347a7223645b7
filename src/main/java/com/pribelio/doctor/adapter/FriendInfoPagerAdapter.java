/*
 * Feeds a RecyclerView with profile pages built from a list of contacts, one page per list entry.
 * Page 0 shows the entry's own head image and the first non-empty of name, nickname and client id,
 * and every later page shows a baby's image and name. onCreateViewHolder inflates one layout for
 * all pages, and onBindViewHolder chooses between the two bindings purely by position.
 */
package com.pribelio.doctor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.ContactBabyDbBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

/**
 * 用户信息顶部的资料页：第 0 页是用户本人，之后每页是一个宝宝（babyList 中的第 position-1 个）。
 */
public class FriendInfoPagerAdapter extends RecyclerView.Adapter<FriendInfoPagerAdapter.PageViewHolder> {

    private LayoutInflater inflater;
    private List<ContactFriendDbBean> friends;

    public FriendInfoPagerAdapter(Activity activity, List<ContactFriendDbBean> friends) {
        this.friends = friends;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero pages instead of throwing.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(inflater.inflate(R.layout.item_user_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        ContactFriendDbBean friend = friends.get(position);
        if (position == 0) {
            ImageLoader.displayImage(holder.avatarImage, friend.getFriendHeadImg());
            holder.nameText.setText(AppHelper.firstNonEmpty(friend.getFriendName(), friend.getFriendNickName(), friend.getClientId()));
        } else {
            // For position n of 1 or more, the page reads entry n of friends and then baby n-1 of
            // that entry's baby list; for example, position 2 reads friends.get(2) and its baby at
            // index 1.
            ContactBabyDbBean.BabyListData baby = friend.getContactBabyDbBean().getBabyList().get(position - 1);
            ImageLoader.displayImage(holder.avatarImage, baby.getBabyHeadImgUrl());
            holder.nameText.setText(baby.getBabyName());
        }
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nameText;

        public PageViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.contact_avatar_img);
            nameText = (TextView) itemView.findViewById(R.id.contact_name_text);
        }
    }
}
