/*
 * Handles broadcasts from the igexin push SDK's PushManager. For a pass-through message it sends a
 * feedback receipt, then decodes the payload bytes as JSON into a PushMessageEntity. It logs the
 * raw data, reports the opcode, and hands the entity to NewMsgNotifyReceiverService under the
 * ACTION_FROM_GTPUSH action.
 */
package com.pribelio.doctor.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.bean.PushMessageEntity;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;
import com.pribelio.doctor.utils.PushReporter;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GTPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ( intent == null ) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if ( bundle == null ) {
			return;
		}

		// Only action 10001 does any work; 10002 reads a value and drops it, and any other action
		// value falls through and is ignored.
		switch ( bundle.getInt( "action" ) ) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				String taskId = bundle.getString("taskid");
				String messageId = bundle.getString("messageid");

				// 第三方回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
				LogUtil.debug("GTPushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
				if ( payload != null ) {
					// The bytes are decoded with the platform default charset.
					String data = new String( payload );
					JSONObject data2JsonObject = null;
					try {
						// If the text is not valid JSON, the object stays null, so extraction and
						// reporting are skipped, but an entity with all default fields is still
						// forwarded below.
						data2JsonObject = new JSONObject(data);
					} catch ( JSONException e ) {
						e.printStackTrace();
					}

					int opcode = 0;
					String content = "";
					long sheetId = 0;
					long orderId = 0;
					int notification_type = 0;

					if(data2JsonObject != null){
						// opcode uses optInt and yields 0 when absent, but the get* calls throw on
						// a missing key and stop the block there. Values read before the failure
						// are kept. For example, with no ex_data, opcode, content and sheetId are
						// set while orderId and notification_type stay 0.
						try {
							opcode = data2JsonObject.optInt("opcode");
							content = data2JsonObject.getString("content");
							sheetId = data2JsonObject.getLong("tel_sheet_id");

							JSONObject ex_data2jsonOBj = data2JsonObject.getJSONObject("ex_data");

							orderId = ex_data2jsonOBj.getLong("order_id");
							notification_type = ex_data2jsonOBj.getInt("notification_type");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs even when extraction stopped partway, so a payload with no opcode
						// key reports "GT_0".
						PushReporter.getInstance().reportPushEvent(getClass().getSimpleName(),"GT_" + opcode);
					}
					LogUtil.debug("GTPushReceiver", "个推透传消息 data ＝ " + data+",opcode="+opcode);

					SubsidyRulesDao.updateRuleTime(context, "GTPushReceiver data ="+data);

					PushMessageEntity pushMessageEntity = new PushMessageEntity();
					pushMessageEntity.setOpCode(opcode);
					pushMessageEntity.setSheetId(sheetId);
					pushMessageEntity.setContent(content);
					pushMessageEntity.setOrderId(orderId);
					pushMessageEntity.setNotificationType(notification_type);

					Intent i = new Intent(context, NewMsgNotifyReceiverService.class);
					i.setAction("com.pribelio.doctor.service.ACTION_FROM_GTPUSH");
					i.putExtra("pushMessage",pushMessageEntity);
					context.startService(i);
				}
				break;
			case 10002:
				// 获取ClientID(CID)
				bundle.getString("clientid");
				break;
		}
	}
}
