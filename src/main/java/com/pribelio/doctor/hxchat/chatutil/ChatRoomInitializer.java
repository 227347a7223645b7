/*
 * Utility code for a Hyphenate-based chat room. It starts the chat SDK, checks connectivity, turns
 * messages into preview text and attribute values, marks and renders links and inline images, and
 * mirrors chat room traffic to the app's own server. An outgoing text can pass through
 * markLinkAttribute, which may store a "textLink" attribute, and then through sendLiveMessage,
 * whose request builds its JSON with buildSyncPayload. revokeMessage sends a revoke command to the
 * room, drops the message from the adapter and reports the revoke through sendRevokeCommand. Both
 * server calls share one lazily created Volley queue behind a synchronized getter.
 */
package com.pribelio.doctor.hxchat.chatutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.hxchat.adapter.EaseMessageAdapter;
import com.pribelio.doctor.hxchat.entity.EaseUser;
import com.pribelio.doctor.hxchat.model.ClickableUrlSpan;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomInitializer {

    /**
     * Returns false for a null context or when there is no active network; otherwise the active
     * network must be both available and connected.
     */
    public static boolean isNetworkAvailable(Context activityContext) {
        if (activityContext != null) {
            final ConnectivityManager manager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (null != networkInfo) {
                return networkInfo.isAvailable() && networkInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * Sets up the shared EMClient singleton with default EMOptions and turns SDK debug logging
     * off; the later EMClient calls in this class go through that same singleton.
     */
    public static void initChatSdk(Context application) {
        EMOptions options = new EMOptions();
        EMClient.getInstance().init(application, options);
        EMClient.getInstance().setDebugMode(false);
    }


    /**
     * Maps the app's numeric chat type: 1 gives Chat, 2 gives GroupChat, and any other value, such
     * as 0 or 3, falls back to ChatRoom.
     */
    public static EMConversation.EMConversationType toConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }

    /**
     * Builds a one-line preview, taken from string resources for media types and from the body
     * text for TXT; an unknown type logs an error and yields "".
     */
    public static String getMessageSummary(EMMessage message, Context appContext) {

        String digest = "";
        switch (message.getType()) {
            case IMAGE: // 图片消息
                digest = getResourceString(appContext, R.string.picture);
                break;
            case TXT:
                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                // The flags are checked in the order voice call, video call, big expression. A
                // message flagged as both voice and video call therefore gets the voice-call
                // label, and for calls that label is put in front of the body text.
                boolean isVoiceCall = message.getBooleanAttribute("is_voice_call", false);
                if (isVoiceCall) {
                    digest = getResourceString(appContext, R.string.voice_call) + body.getMessage();
                } else {
                    boolean isVideoCall = message.getBooleanAttribute("is_video_call", false);
                    if (isVideoCall) {
                        digest = getResourceString(appContext, R.string.video_call) + body.getMessage();
                    } else {
                        boolean isBigExpression = message.getBooleanAttribute("em_is_big_expression", false);
                        if (isBigExpression) {
                            // A big expression shows its own text, such as "[smile]" from
                            // createExpressionMessage, when that text is non-empty, and the
                            // generic dynamic-expression label otherwise.
                            if (!TextUtils.isEmpty(body.getMessage())) {
                                digest = body.getMessage();
                            } else {
                                digest = getResourceString(appContext, R.string.dynamic_expression);
                            }
                        } else {
                            digest = body.getMessage();
                        }
                    }
                }
                break;
            case VOICE: // 语音消息
                digest = getResourceString(appContext, R.string.voice_prefix);
                break;
            case VIDEO: // 视频消息
                digest = getResourceString(appContext, R.string.video);
                break;
            case FILE: // 一般文件消息
                digest = getResourceString(appContext, R.string.file);
                break;
            default:
                EMLog.e("CommonUtils", "error, unknow type");
                return "";
        }
        return digest;
    }

    static String getResourceString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * The body text is the name in brackets, so name "smile" sends "[smile]". The expression id is
     * attached only when non-null, while the big-expression flag that getMessageSummary checks is
     * always set.
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String name, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        if (identityCode != null)
            message.setAttribute("em_expression_id", identityCode);
        message.setAttribute("em_is_big_expression", true);
        return message;
    }

    /**
     * Any exception, such as one for a missing key, yields 0, so a stored 0 and a failed read look
     * the same to callers.
     */
    public static int getIntAttribute(EMMessage message, String key) {
        int value = 0;
        try {
            value = message.getIntAttribute(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Only HyphenateException is caught, and it yields "". putStringAttribute treats that empty
     * result as "skip this key".
     */
    public static String getStringAttribute(EMMessage message, String key) {
        String value = "";
        try {
            value = message.getStringAttribute(key);
        } catch (HyphenateException e) {
        }
        return value;
    }

    /**
     * Like getIntAttribute: any exception yields 0.
     */
    public static long getLongAttribute(EMMessage message, String key) {
        long value = 0;
        try {
            value = message.getLongAttribute(key);
        } catch (Exception e) {
        }
        return value;
    }


    public static void enableUrlClicks(final Context context, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }

        int end = text.length();
        Spannable spannableText = (Spannable) textView.getText();
        URLSpan[] urlSpans = spannableText.getSpans(0, end, URLSpan.class);
        if (urlSpans.length == 0) {
            return;
        }

        // The builder copies the current text with its spans, and the new span is laid over the
        // same start and end as the matching URLSpan in the original.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                ClickableUrlSpan clickableSpan = new ClickableUrlSpan(context, url);
                spannableBuilder.setSpan(clickableSpan, spannableText.getSpanStart(span),
                        spannableText.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Stops after the first web link, so any later links keep only their plain
                // URLSpan.
                break;
            }
        }
        textView.setText(spannableBuilder);
    }

    public static void markLinkAttribute(Context context, EMMessage message) {
        if (context == null || message == null) {
            return;
        }

        if (message.getType() != EMMessage.Type.TXT) {
            return;
        }

        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        String text = txtBody.getMessage();
        if (TextUtils.isEmpty(text) || (!text.contains("http://") && !text.contains("https://"))) {
            return;
        }

        // A TextView that is never added to a layout is used only so that its WEB_URLS auto-link
        // mask can produce URLSpans, which are then read back.
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence textContent = textView.getText();
        if (!(textContent instanceof Spannable)) {
            return;
        }

        int end = textContent.length();
        Spannable spannableText = (Spannable) textView.getText();
        URLSpan[] urlSpans = spannableText.getSpans(0, end, URLSpan.class);
        if (urlSpans.length == 0) {
            return;
        }

        // The first URL with an http or https scheme is stored; later links in the same text are
        // ignored.
        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                message.setAttribute("textLink", url);
                break;
            }
        }
    }

    /**
     * Places one drawable resource between two HTML fragments. The resource id travels as the img
     * src string, and the ImageGetter parses it back with Integer.parseInt.
     */
    public static void setHtmlWithEmoji(final Context context, TextView tv, String htmlBefore, String htmlAfter, int imgId) {
        String imgString = "<img src='" + imgId + "'/>";
        String html = htmlBefore + imgString + htmlAfter;
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);

                Drawable d = context.getResources().getDrawable(id);
                // Width and height are each 6 px larger than the intrinsic size, so a 40x40
                // drawable is laid out as 46x46.
                d.setBounds(0, 0, d.getIntrinsicWidth() + 6, d.getIntrinsicHeight() + 6);

                return d;
            }
        };
        Spanned spanned = Html.fromHtml(html, imgGetter, null);
        tv.setText(spanned);
    }


    /**
     * Copies a string attribute into obj only when it is non-empty, so a missing key leaves no
     * entry; JSON errors are caught and ignored here.
     */
    private static void putStringAttribute(EMMessage message, JSONObject obj, String key) {
        try {
            String value = getStringAttribute(message, key);
            if (!TextUtils.isEmpty(value)) {
                obj.put(key, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns compact JSON, or "" if building fails. The top-level sync object's "payload" holds
     * "meta", which carries the message id, a fixed conference address, a namespace and the inner
     * payload of from, to, contents and ext.
     */
    private static String buildSyncPayload(EMMessage message) {
        String result = "";
        try {
            JSONObject syncObject = new JSONObject();
            syncObject.put("verison", "MSYNC_V1");
            syncObject.put("compress_algorimth", 0);
            syncObject.put("command", "SYNC");

            JSONObject payload = new JSONObject();
            payload.put("chattype", "CHATROOM");
            payload.put("from", message.getFrom());
            payload.put("to", message.getTo());

            JSONArray contents = new JSONArray();
            JSONObject content = new JSONObject();
            // Only TXT, IMAGE and VOICE add body fields; every other type sends only its content
            // type.
            content.put("contenttype", message.getType());

            LogUtil.verbose("chatdev", "json messageType-->" + message.getType());
            if (message.getType() == EMMessage.Type.TXT) {
                content.put("text", ((EMTextMessageBody) message.getBody()).getMessage());
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody imageBody = ((EMImageMessageBody) message.getBody());
                // For images, both displayname and thumbnaildisplayname take the local path, and
                // size nests width and height.
                content.put("displayname", imageBody.getLocalUrl());
                content.put("remotepath", imageBody.getRemoteUrl());
                content.put("secretkey", imageBody.getSecret());

                JSONObject size = new JSONObject();
                size.put("width", imageBody.getWidth());
                size.put("height", imageBody.getHeight());
                content.put("size", size);
                content.put("thumbnaildisplayname", imageBody.getLocalUrl());

            } else if (message.getType() == EMMessage.Type.VOICE) {
                EMVoiceMessageBody voiceBody = ((EMVoiceMessageBody) message.getBody());
                content.put("displayname", voiceBody.getLocalUrl());
                content.put("remotepath", voiceBody.getRemoteUrl());
                content.put("secretkey", voiceBody.getSecret());
                content.put("duration", voiceBody.getLength());
            }


            contents.put(content);
            payload.put("contents", contents);

            // ext gets only those listed keys that hold non-empty string values on the message,
            // including "textLink" from markLinkAttribute.
            JSONObject ext = new JSONObject();

            putStringAttribute(message, ext, "em_at_list");
            putStringAttribute(message, ext, "ALL");
            putStringAttribute(message, ext, "isAsk");
            putStringAttribute(message, ext, "userName");
            putStringAttribute(message, ext, "userImg");
            putStringAttribute(message, ext, "wallUsername");
            putStringAttribute(message, ext, "wallContent");
            putStringAttribute(message, ext, "wallAvatar");
            putStringAttribute(message, ext, "wallIsAsk");

            putStringAttribute(message, ext, "timestamp");
            putStringAttribute(message, ext, "wallUserId");
            putStringAttribute(message, ext, "textLink");

            payload.put("ext", ext);

            JSONObject extMeta = new JSONObject();
            extMeta.put("id", message.getMsgId());
            extMeta.put("to", "15108611833857@conference.easemob.com");
            extMeta.put("ns", "CHAT");
            extMeta.put("payload", payload);

            JSONObject wallExt = new JSONObject();
            wallExt.put("meta", extMeta);

            syncObject.put("payload", wallExt);
            result = syncObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * True only when the message carries the ignore-notification flag set to true; a missing flag
     * gives false.
     */
    public static boolean isIgnoreNotification(EMMessage message) {
        return message.getBooleanAttribute("em_ignore_notification", false);
    }

    /**
     * Posts the message's sync JSON, together with live_id, to the live sync endpoint. Start,
     * success and failure notes, each with the message id and failures also with the error code,
     * are recorded through SubsidyRulesDao.updateRuleTimeAsync.
     */
    public static void sendLiveMessage(final EMMessage message, final String liveId) {
        SubsidyRulesDao.updateRuleTimeAsync(DoctorApplication.getInstance2(), "发送消息到自己服务器开始：-->" + message.getMsgId());
        String url = ApiUrls.syncLiveDataUrl;
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.verbose("chatdev", "response-->" + response);
                SubsidyRulesDao.updateRuleTimeAsync(DoctorApplication.getInstance2(), "发送消息到自己服务器成功：-->" + message.getMsgId());
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                SubsidyRulesDao.updateRuleTimeAsync(DoctorApplication.getInstance2(), "发送消息到自己服务器失败：-->" + message.getMsgId() + ";" + errorCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so buildSyncPayload runs
                // at send time, not when the request object is created.
                Map<String, String> map = new HashMap<>();
                map.put("live_id", liveId);
                try {
                    String json = buildSyncPayload(message);
                    LogUtil.verbose("chatdev", "json-->" + json);
                    map.put("live_data", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }
        };

        // A single shared queue is reused for every message sent.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(volleyRequest);
    }


    /**
     * Sends a "revoke" CMD message to the same chat room with the original id in "msgId" and
     * removes the message from the local adapter. It then reports the revoke to the server with
     * the original sender as from, the room as to and ext holding only msgId.
     */
    public static void revokeMessage(final EMMessage message, EaseMessageAdapter easeMessageAdapter) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody body = new EMCmdMessageBody("revoke");
        cmdMsg.addBody(body);

        cmdMsg.setTo(message.getTo());
        cmdMsg.setAttribute("inputType", 0);
        cmdMsg.setAttribute("msgId", message.getMsgId());
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);

        easeMessageAdapter.removeMessageById(message.getMsgId());

        Map<String, Object> ext = new HashMap<>();
        ext.put("msgId", message.getMsgId());
        sendRevokeCommand(message.getFrom(), message.getTo(), "revoke", ext);
    }

    /**
     * Created lazily and shared by sendLiveMessage and sendRevokeCommand; the synchronized getter
     * keeps two threads from creating two queues.
     */
    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Built from the application instance rather than from an activity context.
            sRequestQueue = VolleyRequest.newRequestQueue(DoctorApplication.getInstance2());
        }
        return sRequestQueue;
    }

    //通知服务器消息已撤回
    public static void sendRevokeCommand(String userId, String conversationId, String action, Map<String, Object> ext) {
        // Posts the revoke command JSON as the cmdData form field; the response is only logged,
        // and error codes are ignored.
        String sendRevoke = ApiUrls.withdrawMessageUrl;
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST, sendRevoke, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.verbose("chatdev", "response-->" + response);
            }
        }, new VolleyRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                String json = buildCommandJson(userId, conversationId, action, ext);
                map.put("cmdData", json);
                LogUtil.verbose("chatdev", "json-->" + json);
                return map;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(volleyRequest);
    }

    /**
     * Returns null if building throws. Each ext entry is written as its own one-key object under
     * "ext", replacing the one before, so the single msgId entry from revokeMessage gives from,
     * to, action "revoke" and ext {"msgId": id}.
     */
    private static String buildCommandJson(String userId, String conversationId, String commandId, Map<String, Object> ext) {
        String json = null;
        try {
            JSONObject wrapper = new JSONObject();
            wrapper.put("from", userId);
            wrapper.put("to", conversationId);
            wrapper.put("action", commandId);
            if (ext != null && ext.size() > 0) {

                for (String key : ext.keySet()) {
                    JSONObject jEachExt = new JSONObject();
                    jEachExt.put(key, ext.get(key));
                    wrapper.put("ext", jEachExt);
                }
            }
            json = wrapper.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Sets the contact's index letter from the nickname when it is non-empty, otherwise from the
     * username, and falls back to "#" when neither yields a letter.
     */
    public static void setInitialLetter(EaseUser user) {
        String header = "#";
        class HeaderGetter {
            String getHeader(String headerString) {
                String header = "#";
                if (TextUtils.isEmpty(headerString)) {
                    header = "#";
                } else {
                    // Lowercasing doesn't affect digits, so a name such as "3abc" gives "#".
                    char headerChar = headerString.toLowerCase().charAt(0);
                    if (Character.isDigit(headerChar)) {
                        header = "#";
                    } else {
                        // Only the first character is converted to pinyin tokens. The header is
                        // the uppercased first letter of the first token's target, so a target
                        // starting with "w" gives "W".
                        ArrayList<HanziToPinyin.Token> headerList = HanziToPinyin.getInstance().get(headerString
                                .substring(0, 1));
                        char header0 = 0;
                        if (headerList != null && headerList.size() > 0 && headerList.get(0).target.length() > 0) {
                            header0 = headerList.get(0).target.substring(0, 1).toUpperCase().charAt(0);
                        }
                        // header0 stays 0 when there is no usable token, which fails the A to Z
                        // test and gives "#", as does any other character outside A to Z.
                        if (header0 >= 'A' && header0 <= 'Z') {
                            header = headerList.get(0).target.substring(0, 1).toUpperCase();
                        } else {
                            header = "#";
                        }
                    }
                }
                return header;
            }
        }

        if (!TextUtils.isEmpty(user.getNick())) {
            HeaderGetter getter = new HeaderGetter();
            header = getter.getHeader(user.getNick());
            user.setInitialLetter(header);
        } else {
            // header is still "#" at this point, so the username is tried whenever it is
            // non-empty; otherwise "#" is stored.
            header = "#".equals(header) && !TextUtils.isEmpty(user.getUsername())
                    ? new HeaderGetter().getHeader(user.getUsername()) : header;
            user.setInitialLetter(header);
        }
    }
}
