/*
 * Lists contact friends, each with an avatar and a display name, storing a view holder in each
 * row's tag so reused rows skip the findViewById lookups. setData swaps in a new list and notifies
 * the list view to redraw, and getCount, getItem and getView all read that same list.
 */
package com.pribelio.doctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.AppHelper;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactAdapter extends BaseAdapter {

    private Context context;
    private List<ContactFriendDbBean> friends;

    public ContactAdapter(Context context, List<ContactFriendDbBean> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setData(List<ContactFriendDbBean> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // A new row is inflated and its two views are cached in a holder set as its tag; a reused
        // row reads that holder back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user_friend, null);
            holder = new ContactViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.contact_name_text);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.contact_avatar_img);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ContactFriendDbBean friend = friends.get(position);
        String avataURL = friend.getFriendHeadImg();
        ImageLoader.displayImage(holder.avatarImage, avataURL);
        // The friend name, nickname and client id are passed in that order to
        // AppHelper.firstNonEmpty, which picks the text shown.
        holder.nameText.setText(AppHelper.firstNonEmpty(friend.getFriendName(), friend.getFriendNickName(), friend.getClientId()));
        return convertView;
    }

    /**
     * Filled once when a row is inflated and reused on every later bind of that row.
     */
    public final class ContactViewHolder {
        public TextView nameText;
        public ImageView avatarImage;
    }

}
