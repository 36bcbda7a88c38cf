/*
 * Holds the pool name and group-id strings that AngelaClient sends with each query.
 */
package com.fennelin.bi.angela_client.model;

public class QueryMode {

    // 查询所使用的线程池
    public static String QUERY_POOL = "default";

    public static String SIMPLE_QUERY_GROUP_ID = "0";
    public static String TB_DATA_EXPORT_GROUP_ID = "1";

}
