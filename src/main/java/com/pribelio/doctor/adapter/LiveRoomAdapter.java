/*
 * Feeds a list of live courses into a list view, one recycled row per course. Each row shows the
 * title, start time, attendance and discussion counts, and a status badge. getView reuses a holder
 * stored in the row's tag. It then picks the badge from the play status string and the
 * remaining-time string: ended, live now, or a countdown in months, days or hours. The adapter
 * keeps the caller's list object, so changes to that list appear once the list view refreshes.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.bean.LiveRoomBean;

import java.util.ArrayList;

public class LiveRoomAdapter extends BaseAdapter {

        Context context;
        ArrayList<LiveRoomBean.ResultBean.CourseListBean> courseList;

        public LiveRoomAdapter(Context context, ArrayList<LiveRoomBean.ResultBean.CourseListBean> courseList) {
            this.context = context;
            this.courseList = courseList;
        }

        @Override
        public int getCount() {

            LogUtil.verbose("xu", "getCount:" + courseList.size());
            // A non-empty list returns its size and an empty one returns 0, so the result always
            // equals the list size.
            if (courseList.size() != 0) {
                return courseList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow positions rather than courses.
            return position;
        }

        /**
         * 使用ViewHolder复用item布局
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.verbose("xu", "getView----------");

            ViewHolder holder;
            //1.优化性能
            if (convertView == null) {
                holder = new ViewHolder();
                //2.view的布局转换成view对象
                convertView = View.inflate(context, R.layout.item_live_on_list, null);
                //3.查字段获取控件
                holder.titleText = (TextView) convertView.findViewById(R.id.item_tv_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.item_tv_time);
                holder.discussText = (TextView) convertView.findViewById(R.id.item_tv_join_discuss);
                holder.joinText = (TextView) convertView.findViewById(R.id.item_tv_join);
                holder.statusText = (TextView) convertView.findViewById(R.id.item_tv_play_status);
                holder.picImage = (ImageView) convertView.findViewById(R.id.item_iv_pic);
                holder.discussLayout = (LinearLayout) convertView.findViewById(R.id.item_root_join_discuss);

                //4.打tag首位相连
                convertView.setTag(holder);

            } else {
                //5.取出首位相连的对象
                holder = (ViewHolder) convertView.getTag();
            }

            LiveRoomBean.ResultBean.CourseListBean courseListBean = courseList.get(position);

            holder.titleText.setText(courseListBean.getCourse_title());

            holder.timeText.setText("直播时间:" + courseListBean.getBegin_time());
            holder.joinText.setText(String.valueOf(courseListBean.getAttendance_count()));
            holder.discussText.setText(courseListBean.getCommunication_count());

            String f_play_status = courseListBean.getF_play_status();
            String remaining_time = courseListBean.getRemaining_time();//剩余时间(秒)

            // Status "2" takes priority over any remaining time, so an ended course shows the
            // ended badge whatever its countdown says.
            if ("2".equals(f_play_status)) {
                holder.statusText.setText("已结束");
                holder.discussLayout.setVisibility(View.VISIBLE);
                holder.statusText.setBackgroundResource(R.drawable.bg_ed);
                holder.discussLayout.setVisibility(View.VISIBLE);

            } else if ("0".equals(remaining_time)) {
                //直播中
                holder.statusText.setText("直播中");
                // Only the exact string "0" counts as live. Any other value, including "00", goes
                // to the countdown branch.
                holder.statusText.setBackgroundResource(R.drawable.bg_ing);
                holder.discussLayout.setVisibility(View.VISIBLE);

            } else {
                try {
                    // The remaining time is in seconds, and each unit is cut down by integer
                    // division. For example, 200000 s gives hour 55, day 2 and month 0, so the
                    // badge reads "2天后".
                    int i = Integer.parseInt(remaining_time);
                    int month = i / 60 / 60 / 24 / 30;
                    int day = i / 60 / 60 / 24;
                    int hour = i / 60 / 60;
                    // Months show only above one. So 40 days (3456000 s, month 1) falls through to
                    // the day branch and reads "40天后", while 65 days reads "2个月后".
                    if (month > 1) {
                        holder.statusText.setText(month + "个月后");
                        holder.statusText.setBackgroundResource(R.drawable.bg_start);
                    } else if (day >= 1) {
                        holder.statusText.setText(day + "天后");
                        holder.statusText.setBackgroundResource(R.drawable.bg_start);

                    } else if (hour >= 1) {
                        holder.statusText.setText(hour + "小时后");
                        holder.statusText.setBackgroundResource(R.drawable.bg_start);

                    } else {
                        // Under one hour, for example 1800 s, the badge reads "即将开始".
                        holder.statusText.setText("即将开始");
                        holder.statusText.setBackgroundResource(R.drawable.bg_start);

                    }
                } catch (Exception e) {
                    // A null or non-numeric remaining time throws while parsing. The exception is
                    // printed here, and the status text and background are not set in this call.
                    e.printStackTrace();
                }
                // The discussion area is made visible in every branch of the status check.
                holder.discussLayout.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        /**
         * Holds a row's child views so the lookups run only when the row is first inflated.
         */
        public static class ViewHolder {
            public TextView titleText, timeText, joinText, discussText, statusText;
            public ImageView picImage;
            public LinearLayout discussLayout;
        }
    }
