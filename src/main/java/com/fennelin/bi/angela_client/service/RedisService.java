package com.fennelin.bi.angela_client.service;

import com.fennelin.bi.angela_client.utils.RedisUtils;

import redis.clients.jedis.Jedis;

/**
 * Each method borrows a Jedis from the pool and hands it back in finally, even when the command
 * throws. If the pool was never created, getJedis returns null and these methods fail with
 * NullPointerException.
 */
public class RedisService {

    public static boolean exist(String... key) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            // With several keys, exists counts how many are present, so this is true if any one
            // exists.
            return jedis.exists(key) > 0;
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

    public static void close() {
        RedisUtils.closeConnection();
    }

    /**
     * @param key    The key to get linked to a new value.
     * @param value  The value to associate with the key
     * @param expire The expire time
     * @return rvalue of the set operation
     */
    public static String setValue(String key, String value, int expire) {
        Jedis jedis = RedisUtils.getJedis();
        String result = null;
        try {
            // An expire of zero or less stores the value with no expiry.
            if (expire > 0) {

                result = jedis.setex(key, expire, value);
            } else {
                result = jedis.set(key, value);
            }
        } finally {
            RedisUtils.returnResource(jedis);
        }
        return result;
    }

    /**
     * @param key   The key to get linked to a new value.
     * @param value The value to associate with the key
     * @return rvalue of the set operation
     */
    public static String setValue(String key, String value) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            return jedis.set(key, value);
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

    /**
     * 根据key获取对应的value
     *
     * @param key The key to obtain the value
     * @return a value of the given key, or null
     */
    public static String getValue(String key) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            return jedis.get(key);
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

    /**
     * 判断key的field是否存在
     *
     * @param key   The target hash key
     * @param field The field to check for
     * @return true if the hash stored at key contains the specified field, false if the hash does not contain the field,
     * or key does not exist.
     */
    public static boolean hexists(String key, String field) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            return jedis.hexists(key, field);
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

    /**
     * @param key   The hash key
     * @param field The field to read
     * @return the value associated with the field, or null
     */
    public static String hget(String key, String field) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            return jedis.hget(key, field);
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

    /**
     * @param key     The hash key to set the value
     * @param field   The field to set or update
     * @param value   The value to associate with the field
     * @param seconds the hash key expire time(second)
     * @return 1 if field is a new field in the hash and value was set,
     * 0 if field already exists in the hash and the value was updated.
     */
    public static Long hset(String key, String field, String value, int seconds) {
        Jedis jedis = RedisUtils.getJedis();
        try {
            // The field is written first and the TTL is set in a second command. The TTL applies
            // to the whole hash, not this field, and is restarted on every call.
            Long result = jedis.hset(key, field, value);
            jedis.expire(key, seconds);
            return result;
        } finally {
            RedisUtils.returnResource(jedis);
        }
    }

}
