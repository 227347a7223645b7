/*
 * Binds an ORMLite DAO for EMsgBean rows to the app's database helper and inherits
 * delete-by-column from DaoDeleter.
 */
package com.pribelio.doctor.db.dao;

import android.content.Context;

import com.pribelio.doctor.db.PribelioDatabaseHelper;
import com.pribelio.doctor.protocol.bean.EMsgBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class EMsgDao extends DaoDeleter<EMsgBean, Integer>{

    private Context context;
    private OrmLiteSqliteOpenHelper dbHelper;
    private Dao<EMsgBean, Integer> msgDao=null;

    public EMsgDao(Context context) {
        this.context=context;
        // If getDao throws SQLException, the trace is printed and msgDao stays null, yet the
        // object is still constructed.
        try {
            dbHelper= PribelioDatabaseHelper.getInstance(this.context);
            msgDao=dbHelper.getDao(EMsgBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
