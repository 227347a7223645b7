/*
 * Shows a bottom list menu whose rows can be plain text, an editable text field or an image,
 * backed by the menuItems list. The constructor connects a MenuDialog to a MenuAdapter over that
 * list. addItem appends an item and refreshes the adapter, so items can be added before or after
 * show. The editable row is loaded from and written back to a shortcut-reply value in DoctorPrefs
 * through one shared TextWatcher, so its text persists between uses.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.adapter.base.SuperBaseAdapter;
import com.pribelio.doctor.bean.MenuItem;
import com.pribelio.doctor.utils.DoctorPrefs;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog2 {

    /**
     * Shared with the adapter; each entry becomes one row, in insertion order.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuDialog menuDialog;
    private MenuAdapter adapter;
    private Context context;
    private EditTextWatcher watcher;

    public ConfirmDialog2(Context context) {
        this.context = context;
        menuDialog = new MenuDialog(context);
        adapter = new MenuAdapter(this, context);
        menuDialog.setAdapter(adapter);
        // One watcher instance serves every edit row, so getView can remove it before adding it
        // again.
        watcher=new EditTextWatcher();
    }

    public void show() {
        menuDialog.show();
    }

    class MenuAdapter extends SuperBaseAdapter {
        public MenuAdapter(ConfirmDialog2 dialog, Context context) {
            super(context);
        }

        // 类型 0: 普通项, 1: 输入框项, 2: 图片项
        private View createItemView(MenuItem item, int position) {
            // Unknown types fall back to the plain row layout.
            int type = item.getType();
            if (type == 0) {
                return inflater.inflate(R.layout.dialog_list_menu_item, null);
            } else if (type == 1) {
                return inflater.inflate(R.layout.dialog_list_menu_item_edittext, null);
            } else if (type == 2) {
                return inflater.inflate(R.layout.dialog_list_menu_item_image, null);
            }
            return inflater.inflate(R.layout.dialog_list_menu_item, null);
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Types 0 to 2 map to themselves; anything else returns -1, the adapter value for views
         * the list does not recycle. Because types must match, a recycled convertView always has
         * the layout that createItemView built for that type.
         */
        @Override
        public int getItemViewType(int position) {
            MenuItem item=menuItems.get(position);
            if(item.getType()==0){
                return 0;
            }else if(item.getType()==1) {
                return 1;
            }else if(item.getType()==2) {
                return 2;
            }
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than the largest type returned, which is 2.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MenuItem item = menuItems.get(position);
            if (convertView == null) {

                convertView = createItemView(item, position);
            }
            // layout and textView are looked up by ids that every row layout is expected to share.
            // imageView is used only for type 2 rows.
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.text_menu_layout);
            TextView textView = (TextView) convertView.findViewById(R.id.text_menu_title);
            ImageView imageView= (ImageView) convertView.findViewById(R.id.text_menu_image);
            int type = item.getType();
            if (type == 1) {
                EditText editText = (EditText) convertView.findViewById(R.id.text_menu_edittext);
                // The field always shows the stored reply text, not a per-item value, and input is
                // capped at 399 characters with a toast.
                editText.setText(DoctorPrefs.getShortcutReplyContent(context));
                StringUtils.setMaxLengthWithToast(context,editText, 399, resources.getString(R.string.advice_document_edit_max_prompt));
                // Removing before adding keeps the shared watcher registered at most once on a
                // recycled EditText.
                editText.removeTextChangedListener(watcher);
                editText.addTextChangedListener(watcher);
                // While a finger is down on the field, the parent is asked not to intercept, so
                // the list does not take over drags meant for the text. Returning false leaves
                // normal EditText handling in place.
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });


            }else if(type==2){
                // An empty content string leaves the image view as it is and adds no click
                // listener.
                if(!TextUtils.isEmpty(item.getContent())){

                    ImageLoader.displayImage(imageView,item.getContent());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context is cast to Activity here, so image rows require the
                            // dialog to be built with an Activity.
                            ImageBrowseActivity.launchWithUrl((Activity) context,item.getContent());
                        }
                    });
                }
            }
            textView.setText(item.getmTitle());
            // A disabled layout does not perform clicks, so non-clickable items never reach their
            // listener.
            layout.setEnabled(item.getClickAble());

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.getmOnClickListener() != null)
                        item.getmOnClickListener().onClick(v);

                }
            });
            return convertView;
        }



    }
    /**
     * The notify inside refresh also updates a menu that is already showing.
     */
    public void addItem(String text, View.OnClickListener listener,boolean clickable) {
        menuItems.add(new MenuItem(text, listener,clickable));
        adapter.refresh();
    }

    /**
     * Only toggles MenuDialog's cancel row, which is read when the dialog builds its views on
     * show.
     */
    public void setCancelable(boolean visible) {
        menuDialog.setCancelVisible(visible);
    }

    public void dismiss() {
        menuDialog.dismiss();
    }
    /**
     * Saves every change, so the next getView for an edit row restores the latest text.
     */
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
               DoctorPrefs.setShortcutReplyContentValue(context,editable.toString());

        }
    }

}
