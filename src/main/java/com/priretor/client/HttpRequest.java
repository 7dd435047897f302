/*
 * Sends a signed form POST to a given host, port and path and returns the response body decoded as
 * UTF-8. Each call adds a millisecond timestamp, a random nonce, the app id and an MD5 signature
 * as headers, and puts the payload in the data form field. It then waits on the shared
 * asynchronous client until the reply is complete.
 */
package com.priretor.client;

import com.priretor.common.SignUtil;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.Response;

import java.io.IOException;
import java.util.Calendar;
import java.security.SecureRandom;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequest {
    private static final Logger log = LoggerFactory.getLogger(HttpRequest.class);
    private String key;
    private String appid;

    public HttpRequest(String key, String appid) {
        this.key = key;
        this.appid = appid;
    }

    public String httpRequest(String addr, String port, String httpRequestType, String str_data) throws InterruptedException, ExecutionException, IOException {
        log.debug("http request path");
        Calendar calendar = Calendar.getInstance();
        String Timestamp = String.valueOf(calendar.getTimeInMillis());
        // A fresh timestamp and nonce on each call give two identical payloads different
        // signatures, and the concatenation order appid, timestamp, nonce, key fixes the signed
        // value.
        String Nonce = String.valueOf(new SecureRandom().nextLong());
        String sign = SignUtil.MD5(appid + Timestamp + Nonce + key);
        AsyncHttpClient asyncHttpClient = AsyncHttpClientSingleton.getInstance().asyncHttpClient();
        Future<Response> fres = asyncHttpClient.preparePost("http://" + addr + ":" + port + httpRequestType)
                .addHeader("Timestamp", Timestamp)
                .addHeader("AppKey", appid)
                .addHeader("Nonce", Nonce)
                .addHeader("Signature", sign)
                .addFormParam("data", str_data)
                .execute(new AsyncCompletionHandler<Response>() {
                    @Override
                    public Response onCompleted(Response response) throws Exception {
                        return response;
                    }

                    @Override
                    public void onThrowable(Throwable t) {
                        log.error("发生错误");
                    }
                });
        // This blocks the calling thread until the response is complete, so callers use the method
        // synchronously.
        Response data_res = fres.get();
        String data_result = data_res.getResponseBody("UTF-8");
        log.info("response is :{}", data_result);
        return data_result;
    }

}
