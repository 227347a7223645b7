/*
 * Holds the shared state and binding helpers for chat list adapters: the context, its resources,
 * the font size preference read once at construction, and the user and friend fields that
 * subclasses fill in. A subclass supplies rows through getItemView and calls bindEvaluateView to
 * turn an evaluation JSON string into a score label, tag chips and a complaint prompt, or
 * bindRewardView to turn a reward JSON string into an icon and text. The two bindEvaluateView
 * overloads behave alike except for the record type and DAO they use when a card is hidden. The
 * EvaluateListener set by a subclass receives complaint clicks and, through requestFriendInfo, the
 * notice that a friend lookup succeeded.
 */
package com.pribelio.doctor.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.bean.FreeChatEvaluateBean;
import com.pribelio.doctor.bean.TagList;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.ChatTelHistoryDbBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.protocol.ContactFriendRequest;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the row record type handed to BaseListAdapter; getItemView here returns null, so every
 * concrete subclass overrides it.
 */
public class MessageChatBaseAdapter<T> extends BaseListAdapter<T> {
    @SuppressWarnings("unused")
    private final String tag = "MessageChatBaseAdapter";
    protected Context context;
    protected AssetManager assets;
    protected Resources resources;
    /**
     * A value of 1 selects the larger text sizes, 15 instead of 12 for evaluation chips; any other
     * value, including an unset preference, uses the smaller ones.
     */
    protected int fontSize;
    /**
     * userId and friendClientId are sent with requestFriendInfo; the base class never sets them,
     * so a subclass fills them before that call.
     */
    protected String userId;
    protected String userHeadImg;
    protected long friendClientId;
    protected String friendName;
    protected String friendHeadImg;
    /**
     * Receives complaint clicks and save notices; every call site checks it for null, so leaving
     * it unset only silences those events.
     */
    protected EvaluateListener listener;
    protected ListView listView;

    public MessageChatBaseAdapter(Context context, List<T> datas) {
        super(context, datas);
        this.context = context;
        assets = context.getAssets();
        resources = context.getResources();
        // The preference is read once here; later changes reach the rows only through setFontSize.
        fontSize = PrefsHelper.getInt(this.context, "key_im_font_size");
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // Rebinding every row is needed because chips and text sizes are applied while binding, so
        // rows already on screen keep the old size until redrawn.
        notifyDataSetChanged();
    }


    /**
     * Looks up the friend identified by userId and friendClientId and, on a non-null result, tells
     * the listener an evaluation was saved for types 0 to 3; a null activity makes it return
     * without sending anything.
     */
    protected void requestFriendInfo(Activity activity, final int type) {
        if (activity == null) {
            return;
        }
        ContactFriendRequest request = new ContactFriendRequest(activity);
        request.setUserId(userId);
        request.setClientId(friendClientId);
        // Both listeners are registered before submit at the end, so whichever response arrives
        // finds its handler; the registration key 47 is passed as given.
        request.registerListener(47,
                new Request.SuccessResponseListner<ContactFriendDbBean>() {

                    @Override
                    public void onSucess(int paramType, ContactFriendDbBean info) {
                        onContactFriend(paramType, info);
                    }

                    public void onContactFriend(int paramType, ContactFriendDbBean info) {
                        // A null result ends the callback without notifying the listener, whatever
                        // the type.
                        if (info == null) {
                            return;
                        }
                        // Types 0, 1, 2 and 3 all lead to onEvaluateSaved; type 4 and any other
                        // value do nothing.
                        switch (type) {
                            case 0:
                                if (listener != null) {
                                    listener.onEvaluateSaved();
                                }
                                break;
                            case 1:
                                if (listener != null) {
                                    listener.onEvaluateSaved();
                                }
                                break;
                            case 2:
                                if (listener != null) {
                                    listener.onEvaluateSaved();
                                }
                                break;
                            case 3:
                                if (listener != null) {
                                    listener.onEvaluateSaved();
                                }
                                break;
                            case 4:
                                break;
                            default:
                                break;
                        }
                    }
                },
                new Request.FailResponseListner() {

                    @Override
                    public void onFailure(int paramType, int paramDataStatus,
                                          int paramOpStatus, String paramMsg) {
                        // A data status above -4 shows a fixed network-error toast; -4 and below
                        // show the message text from the failure.
                        if (paramDataStatus > -4) {
                            ToastUtils.showLongToast(context, "网络连接异常");
                        } else {
                            ToastUtils.showLongToast(context, paramMsg);
                        }
                    }
                }
        );
        request.submit();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }


    /**
     * Implemented by the screen: onComplainClick fires from the complaint prompt of a low-score
     * card, onEvaluateSaved from a successful requestFriendInfo.
     */
    public interface EvaluateListener {
        void onComplainClick();

        void onEvaluateSaved();
    }

    /**
     * Binds an evaluation card from the JSON in content2; is_visiable chooses between showing the
     * card and hiding it while writing the record back through RecordChatDao.
     */
    protected void bindEvaluateView(ChatHistoryDbBean bean, String content, LinearLayout evaluate, int is_visiable, String content2, TextView score, TextView complainTv, LinearLayout chatLayout, FlowLayout evaluateFlowLayout, ImageView help_img, TextView evaluate_time_tv, long msgTime, ImageView icon_img) {
        // When parsing yields null, the whole card block is skipped, the card views keep whatever
        // a previous binding left, and only the help click and time below are bound.
        FreeChatEvaluateBean mEvaluate = JsonUtils.fromJson(content2, FreeChatEvaluateBean.class);
        if (mEvaluate != null) {
            // The raw score is divided by 100 and rounded to one decimal: a score of 437 gives
            // 4.37, times 10 is 43.7, rounded to 44, divided by 10 is 4.4.
            float f = Math.round(mEvaluate.getScore() / 100f * 10f) / 10f;
            List<TagList> tags = mEvaluate.getTagList();
            // Five dp in pixels, used as chip margin and padding unit; horizontal chip padding is
            // twice this.
            int p = DensityUtils.dpToPx(context, 5);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, p, p, 0);
            Drawable smail = MessageChatBaseAdapter.this.resources.getDrawable(R.mipmap.btn_evaluate_smail);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set to its natural size before any chip uses it.
            smail.setBounds(0, 0, smail.getMinimumWidth(), smail.getMinimumHeight());
            // Zero shows the card; any other value hides it and persists the record instead.
            if (is_visiable == 0) {
                evaluate.setVisibility(View.VISIBLE);
                evaluateFlowLayout.removeAllViews();
                score.setTextSize(20);
                // Scores of 4 and above show the icon, a word label and one fixed thank-you chip;
                // for example 4.4 gets the second label and 5.0 the first.
                if (f >= 4) {
                    icon_img.setVisibility(View.VISIBLE);

                    if (f >= 5) {
                        score.setText("非常满意");
                    } else if (f >= 4) {
                        score.setText("满意");
                    }
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(params);
                    textView.setPadding(2 * p, p, 2 * p, p);
                    textView.setTextColor(Color.parseColor("#4A4A4A"));
                    textView.setText("感谢您的回复，辛苦啦!");
                    // The flow layout is cleared above, so a recycled row that is bound again
                    // shows only the chips of this binding.
                    evaluateFlowLayout.addView(textView);

                } else {
                    // Below 4 the icon is hidden and the label depends on the score: 3.5 shows
                    // "3.5分", while 2.8 clears the label.
                    icon_img.setVisibility(View.GONE);
                    if (f >= 3 && f < 4) {
                        score.setText(String.valueOf(f) + "分");
                    } else if (f < 3) {
                        score.setText("");
                    }

                    complainTv.setText(Html
                            .fromHtml("您的评分较低，如对用户评价有意见可以<font color=\"#25A7C7\">申诉"));
                    // Each tag becomes one chip in list order; an empty or null list falls through
                    // to a single encouragement text instead.
                    if (tags != null && tags.size() > 0) {
                        for (int i = 0; i < tags.size(); i++) {
                            TagList tag = tags.get(i);
                            String content3 = tag.getTagContent();
                            int type = tag.getTagType();
                            TextView textView = new TextView(context);
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(params);
                            textView.setPadding(2 * p, p, 2 * p, p);
                            textView.setTextColor(Color.parseColor("#4A4A4A"));
                            textView.setText(content3);
                            // Only fontSize 1 gives the larger 15 size; other values use 12.
                            if (MessageChatBaseAdapter.this.fontSize == 1) {
                                textView.setTextSize(15);
                            } else {
                                textView.setTextSize(12);
                            }
                            textView.setBackgroundResource(R.drawable.shape_msg_evaluate_tag_bg);
                            // Tag type 1 gets the smile drawable at its left with an 8 dp gap;
                            // other types show text only.
                            if (type == 1) {
                                textView.setCompoundDrawables(smail, null, null, null);
                                textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 8));
                            }
                            evaluateFlowLayout.addView(textView);

                        }
                    } else {
                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(params);
                        if (MessageChatBaseAdapter.this.fontSize == 1) {
                            textView.setTextSize(15);
                        } else {
                            textView.setTextSize(12);
                        }
                        textView.setPadding(p, p, p, p);
                        textView.setTextColor(Color.parseColor("#4A4A4A"));
                        // Scores from 3 up to below 4 get one encouragement text; scores below 3
                        // get another.
                        if (f >= 3 && f < 4) {
                            textView.setText("感谢您的回复，再接再厉。");
                        } else
                            textView.setText("请继续加油。");
                        evaluateFlowLayout.addView(textView);
                    }
                }
                // The complaint prompt is written only for visible cards scoring below 4.
                if (f < 4) {
                    complainTv.setText(Html
                            .fromHtml("您的评分较低，如对用户评价有意见可以<font color=\"#25A7C7\">申诉"));
                    // The click forwards to the listener at click time, so a listener set after
                    // binding is still reached.
                    complainTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onComplainClick();
                            }
                        }
                    });
                } else {
                    // Clearing both text and click keeps a recycled row that earlier showed a low
                    // score from still offering a complaint.
                    complainTv.setText("");
                    complainTv.setOnClickListener(null);
                }
            } else {
                evaluate.setVisibility(View.GONE);
                // The record is rewritten with its current fields, the visible argument 1 and the
                // content passed in, keyed by sheet, client and user ids.
                RecordChatDao.updateVisibleAndContent(context, bean.getSheetId(), bean.getClientId(), bean.getUserId(), bean.getIsSendOk(), bean.getMsgStr(), bean.getMsgType(), bean.getContentType(), 1, content);
            }
            // The chat layout is hidden for any parsed evaluation, whether the card was shown or
            // hidden.
            chatLayout.setVisibility(View.GONE);

        }

        // The help icon and the time are bound even when the JSON did not parse, opening
        // NormalWebActivity with the assessment details page address.
        help_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageChatBaseAdapter.this.context, NormalWebActivity.class);
                intent.putExtra("url", ApiUrls.freeAssessDetailsUrl);
                MessageChatBaseAdapter.this.context.startActivity(intent);
            }
        });
        evaluate_time_tv.setText(Tools.formatTime(msgTime));
    }

    /**
     * Same binding as the overload above for ChatTelHistoryDbBean rows; only the persistence of a
     * hidden card differs.
     */
    protected void bindEvaluateView(ChatTelHistoryDbBean bean, String content, final LinearLayout evaluate, int is_visiable, String content2, TextView score, TextView complainTv, LinearLayout chatLayout, FlowLayout evaluateFlowLayout, ImageView help_img, TextView evaluate_time_tv, long msgTime, ImageView icon_img) {
        FreeChatEvaluateBean mEvaluate = JsonUtils.fromJson(content2, FreeChatEvaluateBean.class);
        if (mEvaluate != null) {
            float f = Math.round(mEvaluate.getScore() / 100f * 10f) / 10f;
            List<TagList> tags = mEvaluate.getTagList();
            int p = DensityUtils.dpToPx(context, 5);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, p, p, 0);
            Drawable smail = MessageChatBaseAdapter.this.resources.getDrawable(R.mipmap.btn_evaluate_smail);
            smail.setBounds(0, 0, smail.getMinimumWidth(), smail.getMinimumHeight());
            if (is_visiable == 0) {
                evaluate.setVisibility(View.VISIBLE);
                evaluateFlowLayout.removeAllViews();
                score.setTextSize(20);
                if (f >= 4) {
                    icon_img.setVisibility(View.VISIBLE);

                    if (f >= 5) {
                        score.setText("非常满意");
                    } else if (f >= 4) {
                        score.setText("满意");
                    }
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(params);
                    textView.setPadding(2 * p, p, 2 * p, p);
                    textView.setTextColor(Color.parseColor("#4A4A4A"));
                    textView.setText("感谢您的回复，辛苦啦!");
                    evaluateFlowLayout.addView(textView);

                } else {
                    icon_img.setVisibility(View.GONE);
                    if (f >= 3 && f < 4) {
                        score.setText(String.valueOf(f) + "分");
                    } else if (f < 3) {
                        score.setText("");
                    }

                    complainTv.setText(Html
                            .fromHtml("您的评分较低，如对用户评价有意见可以<font color=\"#25A7C7\">申诉"));
                    if (tags != null && tags.size() > 0) {
                        for (int i = 0; i < tags.size(); i++) {
                            TagList tag = tags.get(i);
                            String content3 = tag.getTagContent();
                            int type = tag.getTagType();
                            TextView textView = new TextView(context);
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(params);
                            textView.setPadding(2 * p, p, 2 * p, p);
                            textView.setTextColor(Color.parseColor("#4A4A4A"));
                            textView.setText(content3);
                            if (MessageChatBaseAdapter.this.fontSize == 1) {
                                textView.setTextSize(15);
                            } else {
                                textView.setTextSize(12);
                            }
                            textView.setBackgroundResource(R.drawable.shape_msg_evaluate_tag_bg);
                            if (type == 1) {
                                textView.setCompoundDrawables(smail, null, null, null);
                                textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 8));
                            }
                            evaluateFlowLayout.addView(textView);

                        }
                    } else {
                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(params);
                        if (MessageChatBaseAdapter.this.fontSize == 1) {
                            textView.setTextSize(15);
                        } else {
                            textView.setTextSize(12);
                        }
                        textView.setPadding(p, p, p, p);
                        textView.setTextColor(Color.parseColor("#4A4A4A"));
                        if (f >= 3 && f < 4) {
                            textView.setText("感谢您的回复，再接再厉。");
                        } else
                            textView.setText("请继续加油。");
                        evaluateFlowLayout.addView(textView);
                    }
                }
                if (f < 4) {
                    complainTv.setText(Html
                            .fromHtml("您的评分较低，如对用户评价有意见可以<font color=\"#25A7C7\">申诉"));
                    complainTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onComplainClick();
                            }
                        }
                    });
                } else {
                    complainTv.setText("");
                    complainTv.setOnClickListener(null);
                }
            } else {
                evaluate.setVisibility(View.GONE);
                // A hidden card's record is rewritten through TelRecordDao keyed by call id and
                // user id, with the visible argument 1 and the content passed in.
                TelRecordDao.updateMsgInfoWithVisible(context, bean.getCallId(), bean.getUserId(), bean.getMsgStr(), bean.getMsgTime(), bean.getMsgType(), bean.getFromSelf(), bean.getIsSendOk(), bean.getContentType(), 1, content);

            }
            chatLayout.setVisibility(View.GONE);

        }

        help_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageChatBaseAdapter.this.context, NormalWebActivity.class);
                intent.putExtra("url", ApiUrls.freeAssessDetailsUrl);
                MessageChatBaseAdapter.this.context.startActivity(intent);
            }
        });
        evaluate_time_tv.setText(Tools.formatTime(msgTime));
    }

    /**
     * Sets the reward icon and text from the JSON in content; parsing errors are printed and leave
     * both views as a previous binding left them.
     */
    protected void bindRewardView(String content, ImageView reward_img, TextView reward_tv) {
        JSONObject obj = null;
        int money = 0;
        int type = 0;
        String text = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            // optInt yields 0 for a missing key, so a message without reward_type selects the
            // first icon.
            money = obj.optInt("reward_moeny");
            text = obj.optString("reward_text");
            type = obj.optInt("reward_type");
            // Types 0, 1 and 2 each pick one icon; any other type keeps the image already on the
            // view.
            if (type == 0) {
                reward_img.setImageResource(R.mipmap.ic_reward_letter);
            } else if (type == 1) {
                reward_img.setImageResource(R.mipmap.ic_reward_flower);
            } else if (type == 2) {
                reward_img.setImageResource(R.mipmap.ic_reward_flag);
            }
            // optString yields an empty string for a missing reward_text, which clears the text
            // view.
            reward_tv.setText(text);

        }


    }
}
