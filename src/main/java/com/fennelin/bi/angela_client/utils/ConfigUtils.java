/*
 * During class initialization, configures log4j from log4j.properties and parses client.conf, both
 * from the classpath. The settings are exposed as static constants for the HTTP, Redis and MySQL
 * helpers.
 */
package com.fennelin.bi.angela_client.utils;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class ConfigUtils {

    /**
     * Must stay above the constants. Static initializers run in textual order, so constants placed
     * above this line would read a null config.
     */
    private static final Config config = init();

    private static Config init() {
        Config c = null;
        try {
            // init log properties
            Properties props = new Properties();
            props.load(ConfigUtils.class.getClassLoader().getResourceAsStream("log4j.properties"));
            PropertyConfigurator.configure(props);

            // If loading fails, the error is printed and null is returned. The first constant
            // below then throws a NullPointerException, and class initialization fails.
            c = ConfigFactory.parseReader(new InputStreamReader(ConfigUtils.class.getClassLoader().getResourceAsStream("client.conf")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * HttpClientUtil prefixes this base address to each endpoint path, such as "/db/query".
     */
    public static final String ANGELA_ADDR = config.getString("app.angelaAddr");

    /**
     * Gates both cache reads and cache writes in DatabaseService.
     */
    public static final boolean QUERY_CACHE = config.getBoolean("app.queryCache");

    public static final String REDIS_HOST = config.getString("redis.host");

    public static final int REDIS_PORT = config.getInt("redis.port");

    public static final int REDIS_MAX_ACTIVE = config.getInt("redis.maxActive");

    public static final int REDIS_MAX_IDLE = config.getInt("redis.maxIdle");

    public static final boolean REDIS_TEST_ON_BORROW = config.getBoolean("redis.testOnBorrow");

    public static final String MYSQL_HOST = config.getString("mysql.host");

    public static final int MYSQL_PORT = config.getInt("mysql.port");

    public static final String MYSQL_DB = config.getString("mysql.db");

    public static final String MYSQL_USER = config.getString("mysql.user");

    public static final String MYSQL_PASSWORD = config.getString("mysql.password");

    public static final int MYSQL_MIN_POOL_SIZE = config.getInt("mysql.minPoolSize");

    public static final int MYSQL_MAX_POOL_SIZE = config.getInt("mysql.maxPoolSize");

}
