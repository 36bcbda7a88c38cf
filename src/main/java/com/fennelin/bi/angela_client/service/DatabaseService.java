/*
 * Runs a query by checking QueryCacheService first. On a miss it posts form parameters to the
 * "/db/query" path through HttpClientUtil and parses the JSON reply. Replies with status 0 are
 * then written back to the cache. Both the read and the write happen only when the queryCache
 * setting is on.
 */
package com.fennelin.bi.angela_client.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fennelin.bi.angela_client.model.Table;
import com.fennelin.bi.angela_client.utils.ConfigUtils;
import com.fennelin.bi.angela_client.utils.HttpClientUtil;
import com.fennelin.bi.angela_client.utils.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 定义了数据库执行语句的相关服务方法
 */
public class DatabaseService implements Logging {

    private static final String DB_QUERY = "/db/query";

    private static QueryCacheService queryCacheService = new QueryCacheService();

    /**
     * 从db中查询数据，优先读取缓存
     *
     * @param pool      查询语句所使用的线程池
     * @param groupId   线程组
     * @param tableInfo 查询的表
     */
    public JSONObject query(String fixSql, int pageSize, String pool, String groupId, Table tableInfo) throws IOException {
        // The cache key depends on the exact SQL text, so dbQuery's rewritten limit clause is part
        // of the key.
        String cacheResult = ConfigUtils.QUERY_CACHE ? queryCacheService.get(tableInfo, fixSql) : null;
        if(cacheResult != null){
            logger.info(String.format("db_query hit cache: sql=%s", fixSql));
            return JSON.parseObject(cacheResult);
        }
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("sql", fixSql));
        args.add(new BasicNameValuePair("pageSize", pageSize + ""));
        args.add(new BasicNameValuePair("pool", pool));
        args.add(new BasicNameValuePair("groupId", groupId));
        // The remote service receives the table name as storageId.
        args.add(new BasicNameValuePair("storageId", tableInfo.getName()));
        // HttpClientUtil returns null when the request fails with an IOException.
        String result = HttpClientUtil.post(DB_QUERY, args);
        JSONObject resultJSON = JSON.parseObject(result);
        // Only replies with status 0 are cached. The raw response string is stored, so a later hit
        // reparses the same text.
        if (ConfigUtils.QUERY_CACHE && resultJSON.getIntValue("status") == 0) {
            queryCacheService.set(tableInfo, fixSql, result);
        }
        return resultJSON;
    }

}
