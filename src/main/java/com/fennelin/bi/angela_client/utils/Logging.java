/*
 * Gives every class that implements this interface one shared logger named "angela".
 */
package com.fennelin.bi.angela_client.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface Logging {
    Logger logger = LoggerFactory.getLogger("angela");
}
