/*
 * Deletes the rows of a DAO's table where one named column equals a given value, and returns how
 * many rows were removed.
 */
package com.pribelio.doctor.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class DaoDeleter<T,E> {

    public final int delete(Dao<T,E> dao,String id,Object object) throws SQLException{
        DeleteBuilder<T,E> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq(id, object);
        return deleteBuilder.delete();
    }
}
