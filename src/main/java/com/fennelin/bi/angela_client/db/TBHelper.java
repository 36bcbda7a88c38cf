/*
 * Reads one row from the "tbs" table by name over a DBUtils connection and maps its name and
 * version columns into a Table. The version later becomes part of the query cache key.
 */
package com.fennelin.bi.angela_client.db;

import com.fennelin.bi.angela_client.model.Table;
import com.fennelin.bi.angela_client.utils.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TBHelper {

    private static final String FIELD_NAME = "name";
    private static final String FIELD_VERSION = "version";

    /**
     * Returns null when no row matches or any exception occurs, after printing the stack trace.
     * Only the first matching row is used. The connection is closed in finally on every path.
     */
    public Table getTableInfoByName(String tbName){
        Connection conn = DBUtils.getConn();
        Table table = null;
        try{
            PreparedStatement ps = conn.prepareStatement("select * from tbs where name = ?");
            ps.setString(1, tbName);
            ResultSet rs = ps.executeQuery();
            if (rs.next()){
                table = new Table();
                table.setName(rs.getString(FIELD_NAME));
                table.setVersion(rs.getInt(FIELD_VERSION));
            }
            rs.close();
            ps.close();
            return table;
        } catch (Exception e){
            e.printStackTrace();
            return table;
        }finally {
            if(conn != null){
                try {
                    conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
