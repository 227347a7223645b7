/*
 * Receives XGPush callbacks. Only onTextMessage does real work: parseTextMessage builds an
 * XGMessage from the title, the content and the custom-content JSON. saveAndForward then logs it,
 * reports its opcode, converts it into a PushMessageEntity and starts NewMsgNotifyReceiverService
 * with ACTION_FROM_XGPUSH. Every other callback only writes a log line.
 */
package com.pribelio.doctor.receive;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.bean.PushMessageEntity;
import com.pribelio.doctor.bean.XGMessage;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.PushReporter;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送消息的接收器
 */
public class XGPushReceiver extends XGPushBaseReceiver {

    /**
     * 解析XGMessage
     * @param xgTextMessage xgTextMessage
     * @return XGMessage
     * @throws JSONException JSONException
     */
    private XGMessage parseTextMessage(@NonNull XGPushTextMessage xgTextMessage) throws JSONException {
        XGMessage message = new XGMessage();
        message.setTitle(xgTextMessage.getTitle());
        message.setContent(xgTextMessage.getContent());

        String customContent = xgTextMessage.getCustomContent();
        // A custom content that is not valid JSON throws here. The exception reaches the catch in
        // onTextMessage, so nothing is forwarded.
        JSONObject contentObj = new JSONObject(customContent);
        // opcode, senderid and sheet_id use opt* getters and default to 0 when missing. The
        // ex_data lookup instead throws when the key is absent, and that drops the whole message.
        message.setOpCode(contentObj.optInt("opcode"));
        message.setUin(contentObj.optInt("senderid"));
        message.setSheetId(contentObj.optLong("sheet_id"));
        // getString also returns a nested object as its JSON text, which saveAndForward parses
        // again.
        message.setExData(contentObj.getString("ex_data"));
        return message;
    }

    /**
     * 记录并将消息转发给NewMsgNotifyReceiverService
     * @param context Context
     * @param message XGMessage
     */
    private void saveAndForward(Context context, XGMessage message) {
        SubsidyRulesDao.updateRuleTime(context, "XGPushReceiver getOpCode = "+message.getOpCode() +",content = "+message.getContent()+",uin = "+message.getUin()+"title = "+message.getTitle());

        // The tag joins the prefix and the opcode, so opcode 3 is reported as "XG_3".
        PushReporter.getInstance().reportPushEvent(getClass().getSimpleName(),"XG_" + message.getOpCode());
        PushMessageEntity pushMessageEntity = new PushMessageEntity();
        pushMessageEntity.setOpCode(message.getOpCode());
        pushMessageEntity.setSheetId(message.getSheetId());
        pushMessageEntity.setContent(message.getContent());
        String exData = message.getExData();

        // An empty or missing ex_data leaves orderId and notificationType at whatever defaults
        // PushMessageEntity holds, and the entity is forwarded anyway.
        if (!TextUtils.isEmpty(exData)){
            try {
                JSONObject ex_data2jsonOBj = new JSONObject(exData);
                // order_id is read first, so if it is missing or not a number, notification_type
                // is never set either.
                pushMessageEntity.setOrderId(ex_data2jsonOBj.getLong("order_id"));
                pushMessageEntity.setNotificationType(ex_data2jsonOBj.getInt("notification_type"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Intent i = new Intent(context, NewMsgNotifyReceiverService.class);
        // Same service and extra key as the other push receiver; only the action string differs,
        // so the service can tell the two sources apart.
        i.setAction("com.pribelio.doctor.service.ACTION_FROM_XGPUSH");
        i.putExtra("pushMessage",pushMessageEntity);
        context.startService(i);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        LogUtil.info("XGPushReceiver","onDeleteTagResult");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        LogUtil.info("XGPushReceiver","onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        LogUtil.info("XGPushReceiver","onNotifactionShowedResult");
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        LogUtil.info("XGPushReceiver","onRegisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        LogUtil.info("XGPushReceiver","onSetTagResult");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage textMessage) {
        LogUtil.info("XGPushReceiver","onTextMessage");
        // Catching Exception covers JSON errors as well as runtime errors from parsing or
        // forwarding, so one bad message is logged and skipped instead of propagating out of the
        // callback.
        try {
            XGMessage message = parseTextMessage(textMessage);
            saveAndForward(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        LogUtil.info("XGPushReceiver","onUnregisterResult");
    }

}
