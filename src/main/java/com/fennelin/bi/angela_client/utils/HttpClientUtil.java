/*
 * Posts URL-encoded UTF-8 form parameters to ANGELA_ADDR plus a path, using one shared client, and
 * returns the response body as text. Each call logs its start, any error and its elapsed time
 * under one trace id.
 */
package com.fennelin.bi.angela_client.utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil implements Logging {

    private static final CloseableHttpClient client = HttpClients.createDefault();

    public static String post(String shortUrl, List<NameValuePair> args) throws IOException {
        long startTime = System.currentTimeMillis();
        boolean isSuccess = true;
        // The trace id ties together this call's start, error and end log lines.
        String traceId = UUIDUtil.generateUUID();
        String result = null;
        CloseableHttpResponse response = null;
        String errorMsg = null;
        try {
            logger.info(String.format("%s %s %s", shortUrl, traceId, Arrays.toString(args.toArray())));
            HttpPost post = new HttpPost(ConfigUtils.ANGELA_ADDR + shortUrl);
            post.setEntity(new UrlEncodedFormEntity(args, "utf-8"));
            response = client.execute(post);
            // The body is read before the finally block closes the response. Reading it afterwards
            // would fail.
            result = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            errorMsg = e.getMessage();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (!isSuccess) {
            logger.error(String.format("Request end: %s [%s] errorMsg: %s", shortUrl, traceId, errorMsg));
        }
        // Logged on success and failure alike, so timings include failed calls.
        logger.info(String.format("Request end: %s [%s] %d ms", shortUrl, traceId, System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * The client is final and never recreated, so after close this class cannot send further
     * requests.
     */
    public static void close(){
        if(client != null){
            try{
                client.close();
            } catch (IOException e){
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
