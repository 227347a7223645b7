/*
 * Binds the message list of ChatTelActivity from ChatTelHistoryDbBean records. The constructor
 * copies identity values from a Bundle into the base class's shared fields, and setListeners
 * supplies the listener the base helpers call. getItemView inflates a layout chosen by message and
 * content type when no row is recycled, then binds it: type 7 messages go by content type to
 * evaluation, reward or plain text binding, and all other types show an error string.
 */
package com.pribelio.doctor.adapter.im;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.db.bean.ChatTelHistoryDbBean;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.FlowLayout;

import java.util.List;

public class MessageChatTelAdapter extends MessageChatBaseAdapter<ChatTelHistoryDbBean> {
    @SuppressWarnings("unused")
    private final String tag = "MessageChatTelAdapter";

    private ChatTelActivity activity;
    /**
     * Stored by setEvaluateEnabled; the binding code here does not read it.
     */
    private boolean evaluateEnabled;
    private TelItemListener telListener;

    public MessageChatTelAdapter(Context context, List<ChatTelHistoryDbBean> beans, Bundle bundle) {
        super(context, beans);
        // The context must be a ChatTelActivity, otherwise this cast throws ClassCastException at
        // construction.
        activity = (ChatTelActivity) this.context;
        userId = bundle.getString("userId");
        // The key friendCliendId is read as spelled; Bundle.getLong returns 0 when it is absent.
        friendClientId = bundle.getLong("friendCliendId");
        userHeadImg = bundle.getString("userHeadImg");
        friendHeadImg = bundle.getString("friendHeadImg");
        friendName = bundle.getString("friendName");
    }

    @Override
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Sets both listeners together; the evaluation listener lands in the base field used for
     * complaint clicks and save notices.
     */
    public void setListeners(TelItemListener listener, EvaluateListener evaluateListener) {
        this.telListener = listener;
        this.listener = evaluateListener;
    }

    public void setEvaluateEnabled(boolean isEnabled) {
        this.evaluateEnabled = isEnabled;
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    /**
     * Type 7 with content type 1 gets the evaluation layout, with 2 the reward layout; every other
     * combination uses the system layout. Inflating with a null parent leaves the root's layout
     * parameters to the list.
     */
    private View createItemView(ChatTelHistoryDbBean bean) {
        View view = null;
        int msgType = bean.getMsgType();
        int contentType = bean.getContentType();
        if (msgType == 7) {
            if (contentType == 1) {
                view = inflater.inflate(R.layout.item_tel_msg_evaluate, null);
            } else if (contentType == 2) {
                view = inflater.inflate(R.layout.item_tel_msg_reward, null);
            } else {
                view = inflater.inflate(R.layout.item_tel_msg_system, null);
            }
        } else {
            view = inflater.inflate(R.layout.item_tel_msg_system, null);
        }
        return view;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final ChatTelHistoryDbBean bean = getDatas().get(position);
        // A recycled convertView is reused as is, so its layout is the one chosen for the record
        // it was first created for.
        if (convertView == null) {
            convertView = createItemView(bean);
        }
        ImageView headImg = ViewHolderUtils.getView(convertView, R.id.msg_head);
        TextView timeTv = ViewHolderUtils.getView(convertView, R.id.msg_time_tv);
        TextView msgText = ViewHolderUtils.getView(convertView, R.id.msg_text_tv);
        ImageView rewardImg = ViewHolderUtils.getView(convertView, R.id.img_reward);
        ImageView evaluate_help_img = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_help_img);
        TextView score = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_score_text);
        FlowLayout evaluateFlowLayout = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_flowlayout);
        LinearLayout chatLayout = ViewHolderUtils.getView(convertView, R.id.msg_chat_layout);
        TextView evaluate_time_tv = ViewHolderUtils.getView(convertView, R.id.msg_evaluate_time_tv);
        ImageView icon_img = ViewHolderUtils.getView(convertView, R.id.iv_icon_good);
        LinearLayout evaluate = ViewHolderUtils.getView(convertView, R.id.consult_evaluate_layout);

        bean.getIsSendOk();
        long msgTime = Long.valueOf(bean.getMsgTime());
        String msgStr = bean.getMsgStr();
        int msgType = bean.getMsgType();
        int fromSelf = bean.getFromSelf();
        int contentType = bean.getContentType();
        // Visibility is restored first because content type 3 hides this view, and a recycled row
        // would otherwise stay hidden.
        msgText.setVisibility(View.VISIBLE);
        // Reward rows also show a header time and head image; the user's image for own messages,
        // the friend's image otherwise.
        if (contentType == 2) { //为奖励系统消息
            // Reward rows also get a header time and head image: the user's image for own
            // messages, the friend's otherwise.
            timeTv.setText(Tools.formatTime(msgTime, "MM月dd日 HH:mm"));
            if (fromSelf == 1) {
                ImageLoader.displayImage(headImg, userHeadImg);
            } else {
                ImageLoader.displayImage(headImg, friendHeadImg);
            }
            headImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.getFromSelf() == 0) {//对方的头像
                    }
                }
            });
        }
        switch (msgType) {
            case 7:
                if (msgText != null) {//设置字体大小
                    // fontSize 1 uses the eh_body1 dimension, any other value eh_body4, both
                    // applied in pixels.
                    if (fontSize == 1) {//大字体
                        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
                    } else {
                        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body4));
                    }
                }
                switch (contentType) {
                    case 1://评价信息
                        // The content argument is empty and msgText doubles as the complaint
                        // prompt view.
                        bindEvaluateView(bean, "", evaluate, bean.getIs_visiable(), msgStr, score, msgText,
                                chatLayout, evaluateFlowLayout, evaluate_help_img, evaluate_time_tv, msgTime, icon_img);
                        break;
                    case 2://打赏系统消息
                        // Reward text always uses the eh_body1 size, overriding the font size
                        // choice above.
                        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.eh_body1));
                        bindRewardView(msgStr, rewardImg, msgText);
                        break;
                    case 3:
                        msgText.setVisibility(View.GONE);
                        break;
                    case 4:
                    // Content types 4, 5 and 6 all show the raw message string.
                    case 5:
                        msgText.setText(msgStr);
                        break;
                    case 6:
                        msgText.setText(msgStr);
                        break;
                    default:
                        // Unknown content types and, below, any message type other than 7 show the
                        // type-error string.
                        msgText.setText(resources.getString(R.string.chat_msg_type_error));
                        break;
                }
                break;
            default:
                msgText.setText(resources.getString(R.string.chat_msg_type_error));
                break;
        }
        return convertView;
    }

    public interface TelItemListener {

    }
}
