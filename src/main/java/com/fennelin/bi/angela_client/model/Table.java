/*
 * Holds one row of the tbs table, a table name and its integer version, which stays 0 until set.
 */
package com.fennelin.bi.angela_client.model;

/**
 * 元数据表tbs中的一行：表名及其数据版本
 */
public class Table {

    private String name;

    private int version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
