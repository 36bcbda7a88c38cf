/*
 * Tests RedisService's value and hash helpers against a live Redis reached through the RedisUtils
 * pool. Keys share the angela_test prefix, and the ttl() helper borrows and returns its own
 * connection. The last two tests check how connections are used: one checks that setValue needs
 * only a single connection, and the other checks that a failing command leaves none borrowed.
 */
package com.fennelin.bi.angela_client.service;

import com.fennelin.bi.angela_client.utils.ConfigUtils;
import com.fennelin.bi.angela_client.utils.RedisUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisDataException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RedisServiceTest {

    /**
     * Redis reports the remaining seconds, or -1 for a key without expiry.
     */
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

        // An expiry of 0 stores the value with no expiry, so ttl gives -1.
        RedisService.setValue("angela_test:value", "two", 0);
        assertEquals("two", RedisService.getValue("angela_test:value"));
        assertEquals(-1, ttl("angela_test:value"));
    }

    @Test
    public void hashHelpers() {
        // The nanoTime suffix gives a fresh key on each run, so no earlier field or expiry carries
        // over.
        String key = "angela_test:hash:" + System.nanoTime();
        RedisService.hset(key, "field", "value", 60);
        assertTrue(RedisService.exist(key));
        assertTrue(RedisService.hexists(key, "field"));
        assertFalse(RedisService.hexists(key, "other"));
        assertEquals("value", RedisService.hget(key, "field"));
        assertTrue(ttl(key) > 0);
    }

    @Test
    public void setValueWithoutExpiryNeedsOneConnection() throws Exception {
        List<Jedis> held = new ArrayList<Jedis>();
        Thread set = new Thread(() -> RedisService.setValue("angela_test:one", "value", 0));
        try {
            // Borrows all but one connection, so setValue blocks past the five-second join if it
            // asks for a second one. The finally block returns them even when an assertion fails.
            for (int i = 1; i < ConfigUtils.REDIS_MAX_ACTIVE; i++) {
                held.add(RedisUtils.getJedis());
            }
            set.start();
            set.join(5000);
        } finally {
            held.forEach(RedisUtils::returnResource);
        }
        assertFalse("setValue waited for a second connection", set.isAlive());
    }

    @Test
    public void failedCommandGivesBackItsConnection() throws Exception {
        // A plain string value makes hget fail with a wrong-type error, raised as
        // JedisDataException.
        RedisService.setValue("angela_test:plain", "value");
        try {
            RedisService.hget("angela_test:plain", "field");
            fail("hget on a plain value must fail");
        } catch (JedisDataException expected) {
        }
        // Reads the private static jedisPool by reflection to check that no connection is still
        // borrowed after the failure.
        Field pool = RedisUtils.class.getDeclaredField("jedisPool");
        pool.setAccessible(true);
        assertEquals(0, ((JedisPool) pool.get(null)).getNumActive());
    }

}
