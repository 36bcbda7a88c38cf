/*
 * Builds one Jedis pool at class load from the ConfigUtils Redis settings. Callers borrow a
 * connection with getJedis and hand it back with returnResource in a finally block.
 */
package com.fennelin.bi.angela_client.utils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtils {

    private static JedisPool jedisPool = null;

    static {
        try {
            JedisPoolConfig config = new JedisPoolConfig();
            config.setMaxTotal(ConfigUtils.REDIS_MAX_ACTIVE);
            config.setMaxIdle(ConfigUtils.REDIS_MAX_IDLE);
            config.setTestOnBorrow(ConfigUtils.REDIS_TEST_ON_BORROW);
            jedisPool = new JedisPool(config, ConfigUtils.REDIS_HOST, ConfigUtils.REDIS_PORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Jedis getJedis() {
        if (jedisPool != null) {
            return jedisPool.getResource();
        }
        return null;
    }

    /**
     * 返还到连接池
     */
    public static void returnResource(Jedis jedis) {
        if (jedis != null) {
            // Calling close on a Jedis taken from a pool returns it to that pool instead of
            // closing the socket.
            jedis.close();
        }
    }

    /**
     * Shuts down the whole pool. Later getJedis calls still reach the closed pool.
     */
    public static void closeConnection() {
        if (jedisPool != null) {
            jedisPool.close();
        }
    }

}
