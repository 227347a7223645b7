/*
 * Fetches recent chat history for a live session over HTTP and turns the JSON reply into EMMessage
 * objects for the chat library. loadChatHistory picks one of two endpoints, queues a GET on a
 * single shared Volley queue, and on reply hands the JSON to parseLiveHistory or
 * parseCommentHistory depending on isLive. Results reach the caller only through HistoryCallback:
 * a list on success, or null when the server reports an error code, the request fails or parsing
 * throws.
 */
package com.pribelio.doctor.hxchat.messaging;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.fragment.DoctorStudioFragment;
import com.pribelio.doctor.utils.volley.VolleyRequest;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载历史数据
 */
public class ChatHistoryLoader {
    /**
     * Keys copied from a live message's ext object onto the EMMessage as string attributes, when
     * present and non-empty.
     */
    private static final String[] ATTRIBUTE_KEYS = new String[]{"timestamp", "isAsk", "userName", "userImg",
            "wallUserId", "wallUsername", "wallContent", "wallAvatar", "wallIsAsk"};

    private static RequestQueue sQueue;

    /**
     * Creates the queue lazily on first call; synchronized so concurrent first calls still end up
     * sharing one queue.
     */
    private static synchronized RequestQueue getQueue() {
        if (sQueue == null)
            sQueue = VolleyRequest.newRequestQueue(DoctorApplication.getInstance2());
        return sQueue;
    }

    /**
     * A null list means the load failed; an empty list means the server returned no items.
     */
    public interface HistoryCallback {
        public void onHistoryLoaded(List<EMMessage> history);
    }

    /**
     * Maps a content type name to the matching EMMessage.Type by exact, case-sensitive match;
     * anything unknown, such as "image" or "", falls back to TXT.
     */
    private static EMMessage.Type parseMessageType(String contenttype) {
        EMMessage.Type type = EMMessage.Type.TXT;
        if (contenttype.equals(EMMessage.Type.TXT.name())) {
            type = EMMessage.Type.TXT;
        } else if (contenttype.equals(EMMessage.Type.IMAGE.name())) {
            type = EMMessage.Type.IMAGE;
        } else if (contenttype.equals(EMMessage.Type.CMD.name())) {
            type = EMMessage.Type.CMD;
        } else if (contenttype.equals(EMMessage.Type.FILE.name())) {
            type = EMMessage.Type.FILE;
        } else if (contenttype.equals(EMMessage.Type.VIDEO.name())) {
            type = EMMessage.Type.VIDEO;
        } else if (contenttype.equals(EMMessage.Type.VOICE.name())) {
            type = EMMessage.Type.VOICE;
        } else if (contenttype.equals(EMMessage.Type.LOCATION.name())) {
            type = EMMessage.Type.LOCATION;
        }
        return type;
    }

    /**
     * Returns at once without calling callback when liveId is null or empty. For example, liveId
     * "12", id "34", pattern 1 with isLive true requests recentlyLiveDataUrl +
     * "?live_id=12&msg_id=34&pattern=1".
     */
    public static void loadChatHistory(final boolean isLive, String liveId, String id, int pattern,
                                       final HistoryCallback callback) {
        if (TextUtils.isEmpty(liveId))
            return;
        String url = isLive ? ApiUrls.recentlyLiveDataUrl : ApiUrls.recentlyLiveCommentDataUrl;
        url = url + "?live_id=" + liveId + "&msg_id=" + id + "&pattern=" + pattern;
        LogUtil.verbose("luwei", "url-->" + url);
        // One request queue is shared by all calls.
        RequestQueue mQueue = getQueue();
        Request<String> requestQuery = new VolleyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject result = jsonObject.optJSONObject("result");
                            // A missing result object makes this line throw, which the catch below
                            // turns into a null callback like any other parse failure.
                            int errCode = result.optInt("err_code");
                            if (errCode == 0) {
                                List<EMMessage> messageList = isLive ?
                                        parseLiveHistory(jsonObject) : parseCommentHistory(jsonObject);
                                if (callback != null)
                                    callback.onHistoryLoaded(messageList);
                            } else if (callback != null)
                                callback.onHistoryLoaded(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onHistoryLoaded(null);
                        }
                    }
                },
                new VolleyRequest.ErrorListener() {
                    // Request failures also report null, so the caller sees one failure signal.
                    @Override
                    public void onErrorCode(int code) {
                        if (callback != null)
                            callback.onHistoryLoaded(null);
                    }
                });
        mQueue.add(requestQuery);
    }

    /**
     * Builds one received TXT chat room message per element of live_history_comment_data, taking
     * sender, id and text from the element and isAsk, timestamp, userName and userImg from its ext
     * object. A missing array or ext throws, failing the whole load.
     */
    private static List<EMMessage> parseCommentHistory(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArr = jsonObject.optJSONObject("result").optJSONArray("live_history_comment_data");
        List<EMMessage> messageList = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject comment = jsonArr.getJSONObject(i);
            EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            emMessage.setFrom(comment.optString("from"));
            emMessage.setMsgId(comment.optString("id"));
            emMessage.setTo("18107587428354");
            emMessage.setChatType(EMMessage.ChatType.ChatRoom);
            EMTextMessageBody textMessageBody = new EMTextMessageBody(comment.optString("msg"));
            JSONObject extJsonObject = comment.optJSONObject("ext");
            // isAsk is stored as an int here, while the other three attributes are strings.
            emMessage.setAttribute("isAsk", extJsonObject.optInt("isAsk"));
            emMessage.setAttribute("timestamp", extJsonObject.optString("timestamp"));
            emMessage.setAttribute("userName", extJsonObject.optString("userName"));
            emMessage.setAttribute("userImg", extJsonObject.optString("userImg"));
            emMessage.addBody(textMessageBody);
            messageList.add(emMessage);
        }
        // The list is returned in the reverse of the server's array order, whereas
        // parseLiveHistory keeps the server order.
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Each element nests the message as payload.meta.payload, with the id taken from meta and the
     * sender, recipient, ext and contents from the inner payload. Messages from
     * DoctorStudioFragment.liveUserName become sent messages and all others received ones.
     */
    private static List<EMMessage> parseLiveHistory(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArr = jsonObject.optJSONObject("result").optJSONArray("live_history_data");
        List<EMMessage> messageList = new ArrayList<>();
        EMMessage message;
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject history = jsonArr.getJSONObject(i);
            JSONObject meta = history.optJSONObject("payload").optJSONObject("meta");
            JSONObject payload = meta.optJSONObject("payload");
            String from = payload.optString("from");
            // Only the first entry of contents is used; its contenttype picks the message type and
            // body.
            JSONObject content = (JSONObject) payload.optJSONArray("contents").get(0);
            String contenttype = content.optString("contenttype");
            EMMessage.Type type = parseMessageType(contenttype);
            if (from.equals(DoctorStudioFragment.liveUserName))
                message = EMMessage.createSendMessage(type);
            else
                message = EMMessage.createReceiveMessage(type);
            message.setMsgId(meta.optString("id"));
            message.setFrom(from);
            message.setTo(payload.optString("to"));
            JSONObject ext = payload.optJSONObject("ext");
            if (ext != null) {
                // An exception on one key is printed and skipped, so the remaining keys are still
                // copied.
                for (int j = 0; j < ATTRIBUTE_KEYS.length; j++) {
                    try {
                        if (ext.has(ATTRIBUTE_KEYS[j])) {
                            String timestamp = ext.getString(ATTRIBUTE_KEYS[j]);
                            if (timestamp != null && !TextUtils.isEmpty(timestamp))
                                message.setAttribute(ATTRIBUTE_KEYS[j], timestamp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // VOICE and IMAGE get file bodies built from the content's remotepath; every other
            // type, including CMD or LOCATION, gets a text body from the text field.
            if (type == EMMessage.Type.VOICE) {
                EMVoiceMessageBody emVoiceMessageBody = new EMVoiceMessageBody(
                        new File(content.optString("remotepath")),
                        content.optInt("duration"));
                emVoiceMessageBody.setLocalUrl(content.optString("displayname"));
                emVoiceMessageBody.setFileName(content.optString("mp3_url"));
                message.addBody(emVoiceMessageBody);
            } else if (type == EMMessage.Type.IMAGE) {
                EMImageMessageBody emImageMessageBody = new EMImageMessageBody(
                        new File(content.optString("remotepath")));
                emImageMessageBody.setLocalUrl(content.optString("displayname"));
                emImageMessageBody.setFileName(content.optString("remotepath"));
                emImageMessageBody.setRemoteUrl(content.optString("remotepath"));
                message.addBody(emImageMessageBody);
            } else {
                EMTextMessageBody emMessageBody = new EMTextMessageBody(content.optString("text"));
                message.addBody(emMessageBody);
            }
            // Marking the message SUCCESS records it as already delivered rather than pending.
            message.setStatus(EMMessage.Status.SUCCESS);
            messageList.add(message);
        }
        return messageList;
    }
}
