/*
 * Builds the Intent that starts ChatActivity for one friend and record sheet. Friend and sheet ids
 * go in as top-level extras, the record fields as a nested Bundle under "record", and baby age and
 * gender as top-level extras again.
 */
package com.pribelio.doctor.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribelio.doctor.activity.im.ChatActivity;

/**
 * 打开 ChatActivity 的 Intent：好友、病历单及宝宝信息
 */
public class ChatIntentFactory {

    /**
     * Every argument is stored as given, null strings included; the extra keys used here must
     * match the ones ChatActivity reads.
     */
    public static Intent createChatIntent(Context context, boolean newTask, long friendClientId, String friendName,
                                          String friendHeadImg, long sheetId, String recordContent, String recordSympList,
                                          String recordPicList, String recordStartTime, String recordDuration,
                                          String recordCreateTime, int recordState, String babyAge, int babyGender,
                                          String recordAdvice, String recordAnalysis) {
        Intent intent = new Intent(context, ChatActivity.class);
        // NEW_TASK is required when the context is not an activity, for example a service or the
        // application.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("friendCliendId", friendClientId);
        intent.putExtra("friendName", friendName);
        intent.putExtra("friendHeadImg", friendHeadImg);
        intent.putExtra("sheetId", sheetId);
        // The record fields are grouped in one Bundle so the receiver can read them as a unit;
        // recordState is the only int among them.
        Bundle record = new Bundle();
        record.putString("recordContent", recordContent);
        record.putString("recordSympList", recordSympList);
        record.putString("recordPicList", recordPicList);
        record.putString("recordStartTime", recordStartTime);
        record.putString("recordDuration", recordDuration);
        record.putString("recordCreateTime", recordCreateTime);
        record.putInt("recordState", recordState);
        record.putString("recordAdvice", recordAdvice);
        record.putString("recordAnalysis", recordAnalysis);
        intent.putExtra("record", record);
        intent.putExtra("babyAge", babyAge);
        intent.putExtra("babyGender", babyGender);
        return intent;
    }
}
