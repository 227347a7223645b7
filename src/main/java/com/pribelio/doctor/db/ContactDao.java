/*
 * Reads and writes the friends table through the ORMLite Dao from PribelioDatabaseHelper, always
 * filtered by the doctor's userId. Every method catches SQLException, prints it and falls back to
 * an empty list, to 0, or to no change, so a database failure never reaches the caller.
 */
package com.pribelio.doctor.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友表（friends，ORMLite）
 */
public class ContactDao {

    /**
     * The unchecked cast is needed because getDao returns a generic Dao that is not typed to this
     * bean.
     */
    @SuppressWarnings("unchecked")
    private static Dao<ContactFriendDbBean, Integer> dao(Context context) throws SQLException {
        return PribelioDatabaseHelper.getInstance(context).getDao(ContactFriendDbBean.class);
    }

    /**
     * 某一医生的全部好友
     */
    public static List<ContactFriendDbBean> queryFriends(Context context, String userId) {
        try {
            return dao(context).queryForEq(ContactFriendDbBean.CONTACT_FRIEND_USERID, userId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 本地好友数据的同步位置：已存好友中最大的 clientInfoSeq，没有好友时为 0
     */
    public static long queryClientId(Context context, String userId) {
        try {
            // Sorting by clientInfoSeq in descending order and taking the first row yields the
            // highest sequence: friends with 3, 7 and 5 give 7.
            ContactFriendDbBean latest = dao(context).queryBuilder()
                    .orderBy(ContactFriendDbBean.CONTACT_FRIEND_CLIENT_INFOSEQ, false)
                    .where().eq(ContactFriendDbBean.CONTACT_FRIEND_USERID, userId)
                    .queryForFirst();
            return latest == null ? 0 : latest.getClientInfoSeq();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 修改好友的备注名（显示的好友姓名）
     */
    public static void updateRemarkName(Context context, String userId, long clientId, String remarkName) {
        try {
            UpdateBuilder<ContactFriendDbBean, Integer> builder = dao(context).updateBuilder();
            builder.updateColumnValue(ContactFriendDbBean.CONTACT_FRIEND_FRIEND_NAME, remarkName);
            // Only the row matching both user and client id is renamed; a clientId with no friend
            // row changes nothing.
            builder.where().eq(ContactFriendDbBean.CONTACT_FRIEND_USERID, userId)
                    .and().eq(ContactFriendDbBean.CONTACT_FRIEND_CLIENT_ID, clientId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
