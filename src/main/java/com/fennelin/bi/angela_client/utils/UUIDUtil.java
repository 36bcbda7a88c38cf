/*
 * Produces 32-character lowercase hex ids by removing the four dashes from a random UUID.
 */
package com.fennelin.bi.angela_client.utils;

import java.util.UUID;

public class UUIDUtil {

    /**
     * 生成请求的traceId
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
