/*
 * Caches raw query results in Redis hashes. Each hash is keyed by table name and version, and each
 * field inside it by the Base64 MD5 of the SQL. Raising a table's version in tbs moves lookups to
 * a new hash, and the old one lapses when its TTL runs out. Every set resets the TTL of the whole
 * hash, so a hash lives one day after its last write. get takes three Redis round trips: exists,
 * hexists, then hget.
 */
package com.fennelin.bi.angela_client.service;

import com.fennelin.bi.angela_client.model.Table;
import com.fennelin.bi.angela_client.utils.Logging;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * 缓存查询结果接口
 */
public class QueryCacheService implements Logging {

    private static final String DB_QUERY = "a:c:db_query";

    /**
     * 60 * 60 * 24 = 86400 seconds.
     */
    private static final int ONE_DAY_IN_SECONDS = 60 * 60 * 24;

    /**
     * 将结果放到缓存中，时效为1天
     *
     * @param tableInfo
     * @param sql
     * @param result
     */
    public void set(Table tableInfo, String sql, String result) {
        try {
            // tb:version
            String key = getKey(tableInfo);
            String subKey = getSubKey(sql);
            // hset also sets expire on the whole hash key, not on this field alone.
            RedisService.hset(key, subKey, result, ONE_DAY_IN_SECONDS);
            logger.debug(String.format("QueryCacheService: key:[%s] subKey:[%s]", key, subKey));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            logger.warn("QueryCacheService: sql md5 error " + sql);
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
            logger.warn("QueryCacheService: sql encoding error " + sql);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.warn("QueryCacheService: hset value failed");
        }
    }

    /**
     * Returns null on a miss or a digest error. Redis exceptions are not caught here and reach the
     * caller.
     */
    public String get(Table tableInfo, String fixSql) {
        try {
            String key = getKey(tableInfo);
            String subKey = getSubKey(fixSql);
            logger.debug(String.format("QueryCacheService: key:[%s] subKey:[%s]", key, subKey));
            if (RedisService.exist(key)) {
                if (RedisService.hexists(key, subKey)) {
                    // 命中缓存
                    return RedisService.hget(key, subKey);
                }
            }
            // 新生数据 没有进入缓存
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            logger.warn("QueryCacheService: sql md5 error " + fixSql);
            return null;
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
            logger.warn("QueryCacheService: sql encoding error " + fixSql);
            return null;
        }
    }

    private String getSubKey(String sql) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The MD5 digest is 16 bytes, so the subkey is always a 24-character Base64 string
        // whatever the SQL length.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(sql.getBytes("utf-8")));
    }

    private String getKey(Table tableInfo) {
        // For example, table "t_book_growing_daily" at version 3 gives
        // "a:c:db_query:t_book_growing_daily:3".
        return String.format("%s:%s:%d", DB_QUERY, tableInfo.getName(), tableInfo.getVersion());
    }

}
