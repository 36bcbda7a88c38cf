package com.fennelin.bi.angela_client.service;

import com.fennelin.bi.angela_client.utils.RedisUtils;

import redis.clients.jedis.Jedis;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RedisServiceTest {

    private static long ttl(String key) {
        Jedis jedis = RedisUtils.getJedis();
        long ttl = jedis.ttl(key);
        RedisUtils.returnResource(jedis);
        return ttl;
    }

    @Test
    public void setValueWithAndWithoutExpiry() {
        assertEquals("OK", RedisService.setValue("angela_test:value", "one", 60));
        assertEquals("one", RedisService.getValue("angela_test:value"));
        assertTrue(ttl("angela_test:value") > 0 && ttl("angela_test:value") <= 60);

        RedisService.setValue("angela_test:value", "two", 0);
        assertEquals("two", RedisService.getValue("angela_test:value"));
        assertEquals(-1, ttl("angela_test:value"));
    }

    @Test
    public void hashHelpers() {
        String key = "angela_test:hash:" + System.nanoTime();
        RedisService.hset(key, "field", "value", 60);
        assertTrue(RedisService.exist(key));
        assertTrue(RedisService.hexists(key, "field"));
        assertFalse(RedisService.hexists(key, "other"));
        assertEquals("value", RedisService.hget(key, "field"));
        assertTrue(ttl(key) > 0);
    }

}
