/*
 * Builds one c3p0 connection pool for MySQL when the class loads, from the host, port, database,
 * credentials and pool sizes in ConfigUtils. getConn lends connections from it and close shuts it
 * down.
 */
package com.fennelin.bi.angela_client.utils;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;

public class DBUtils implements Logging {

    /**
     * Stays null only if the constructor throws; getConn then catches the NullPointerException and
     * returns null.
     */
    private static ComboPooledDataSource dataSource = null;

    static {
        try {
            dataSource = new ComboPooledDataSource();
            dataSource.setDriverClass("com.mysql.cj.jdbc.Driver");
            dataSource.setJdbcUrl(String.format("jdbc:mysql://%s:%d/%s",
                    ConfigUtils.MYSQL_HOST, ConfigUtils.MYSQL_PORT, ConfigUtils.MYSQL_DB));
            dataSource.setUser(ConfigUtils.MYSQL_USER);
            dataSource.setPassword(ConfigUtils.MYSQL_PASSWORD);
            dataSource.setMinPoolSize(ConfigUtils.MYSQL_MIN_POOL_SIZE);
            dataSource.setMaxPoolSize(ConfigUtils.MYSQL_MAX_POOL_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从连接池取一个连接，用完后close即归还
     */
    public static Connection getConn() {
        try {
            // Callers must handle a null result, and closing the connection returns it to the
            // pool.
            return dataSource.getConnection();
        } catch (Exception e) {
            logger.error(String.format("mysql connection failed: %s", e.getMessage()));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 关闭连接池
     */
    public static void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

}
