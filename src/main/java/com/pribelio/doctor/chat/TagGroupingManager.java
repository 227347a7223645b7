/*
 * Fetches a user's tag groupings from the server. With a callback, the result goes to the callback
 * on the UI thread and is not stored. Without one, the user's local groupings are deleted and then
 * rebuilt from the server list.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.QueryTagGroupingRequest;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;

public class TagGroupingManager {

    public interface TagGroupingCallback {

        void onTagGroupingLoaded(TagGroupingBean bean);

    }

    public static void fetchTagGroupings(final Activity activity, final String userId,
                                         final TagGroupingCallback callback,
                                         final Request.FailResponseListner failListener) {


        QueryTagGroupingRequest request = new QueryTagGroupingRequest(activity);
        //查询标签分组
        request.setUserId(userId);
        request.registerListener(125, new Request.SuccessResponseListner<TagGroupingBean>() {
            @Override
            public void onSucess(int tag, final TagGroupingBean bean) {
                if(callback != null){
                    // Posting to the activity's UI thread lets the callback work with views
                    // directly.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTagGroupingLoaded(bean);
                        }
                    });

                    // Returning here means that when a callback is given, the database is never
                    // touched.
                    return;
                }
                TagGroupingDao.deleteTagGroupingsByUser(activity,userId);
                for (int i = 0; i < bean.getTagGroupingList().size(); i++) {
                    TagGrouping grouping = bean.getTagGroupingList().get(i);
                    // Each server entry is inserted when no row has its tag id, or has its value
                    // updated when the stored value differs; an equal value leaves the row alone.
                    TagGrouping tagGrouping = TagGroupingDao.findTagGrouping(activity,userId,grouping.getTagId());
                    if(tagGrouping == null){
                        TagGroupingDao.insertTagGrouping(activity,grouping,userId);
                    }else if(!tagGrouping.getTagValue().equals(bean.getTagGroupingList().get(i).getTagValue())){
                        TagGroupingDao.updateTagValue(activity,userId,grouping);
                    }
                }
            }
        }, failListener);

        request.submit(true);

    }


}
