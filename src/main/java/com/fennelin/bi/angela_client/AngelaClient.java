/*
 * Resolves a table name to its name and version through TBHelper, then hands the SQL to
 * DatabaseService, which answers from the Redis cache or posts the query to the remote query
 * service. dbQuery rewrites or adds a trailing limit clause so one page holds every requested row.
 * tbDataExport sends the SQL unchanged with no page-size cap. Both use the fixed QueryMode pool
 * and group ids. close releases the shared Redis pool, HTTP client and DBUtils resources.
 */
package com.fennelin.bi.angela_client;

import com.alibaba.fastjson.JSONObject;
import com.fennelin.bi.angela_client.db.TBHelper;
import com.fennelin.bi.angela_client.model.QueryMode;
import com.fennelin.bi.angela_client.model.Table;
import com.fennelin.bi.angela_client.service.DatabaseService;
import com.fennelin.bi.angela_client.service.QueryCacheService;
import com.fennelin.bi.angela_client.service.RedisService;
import com.fennelin.bi.angela_client.utils.DBUtils;
import com.fennelin.bi.angela_client.utils.HttpClientUtil;
import com.fennelin.bi.angela_client.utils.Logging;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * angela_client
 */
public class AngelaClient implements Logging {

    private static DatabaseService databaseService = new DatabaseService();
    private static QueryCacheService queryCacheService = new QueryCacheService();
    private static TBHelper tbHelper = new TBHelper();
    /** limit n 或 limit a, b 子句，位于sql末尾，不区分大小写 */
    private static final Pattern LIMIT = Pattern.compile("\\blimit\\s+\\d+\\s*(,\\s*\\d+\\s*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * 普通查询，未指定limit时最多返回1000条
     */
    public static JSONObject dbQuery(String sql,
                                     String pool,
                                     String groupId,
                                     String tbName) throws IOException {
        // A null tbName throws here. An unknown table returns null rather than throwing, so
        // callers must check for null.
        Table tableInfo = tbHelper.getTableInfoByName(tbName.trim());
        if (tableInfo == null) {
            logger.error(String.format("table not found: %s", tbName));
            return null;
        }

        String newSql = null;
        int pageSize = 1000;
        // Example "... limit 20, 10": the match starts at "limit", and +5 skips that word, so
        // limitSql is " 20, 10". That gives pageSize 10 and capacity 30, and the SQL becomes "...
        // limit 30". With "limit 50" the SQL stays as it is and pageSize is 50. With no limit, "
        // limit 1000" is appended and pageSize stays 1000.
        Matcher limit = LIMIT.matcher(sql);
        if (limit.find()) {
            String limitSql = sql
                    .substring(limit.start() + 5, sql.length());
            if (limitSql.split(",").length == 2) {
                pageSize = Integer.parseInt(limitSql.split(",")[1].trim());
                // 强制在一页取完需要的数据
                int capacity = Integer
                        .parseInt(limitSql.split(",")[0].trim()) + pageSize;
                newSql = sql.substring(0, limit.start() + 5) + " " + capacity;
            } else {
                newSql = sql;
                pageSize = Integer.parseInt(limitSql.trim());
            }
        } else {
            newSql = sql + " limit 1000";
        }

        return databaseService.query(newSql, pageSize, QueryMode.QUERY_POOL, QueryMode.SIMPLE_QUERY_GROUP_ID, tableInfo);
    }

    /**
     * 表数据导出
     */
    public static JSONObject tbDataExport(String sql,
                                          String pool,
                                          String groupId,
                                          String tbName) throws IOException {
        Table tableInfo = tbHelper.getTableInfoByName(tbName.trim());
        if (tableInfo == null) {
            logger.error(String.format("table not found: %s", tbName));
            return null;
        }
        // Integer.MAX_VALUE as pageSize keeps the client from capping the page size, so the export
        // can return every row matched by the SQL.
        return databaseService.query(sql, Integer.MAX_VALUE, QueryMode.QUERY_POOL, QueryMode.TB_DATA_EXPORT_GROUP_ID, tableInfo);
    }

    /**
     * 关闭client依赖的连接资源
     */
    public static void close() {
        // These are static, process-wide resources, so call this only once no further queries will
        // run.
        RedisService.close();
        HttpClientUtil.close();
        DBUtils.close();
    }


    /**
     * Sample run: exports one day of rows, prints the status, schema and data fields, then
     * releases the resources.
     */
    public static void main(String[] args) throws Exception {
        JSONObject jo = tbDataExport("select * from t_book_growing_daily where stat_date='2018-01-01'", QueryMode.QUERY_POOL, QueryMode.SIMPLE_QUERY_GROUP_ID, "t_book_growing_daily");
        System.out.println(jo);
        System.out.println(jo.get("status"));
        System.out.println(jo.get("schema"));
        System.out.println(jo.get("data"));
        close();
    }

}
