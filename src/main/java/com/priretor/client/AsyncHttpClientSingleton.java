/*
 * Builds one process-wide AsyncHttpClient on the Grizzly provider with a default config and hands
 * it to every caller that sends HTTP requests. The nested holder class delays construction until
 * the first getInstance call, and JVM class initialization runs the constructor exactly once, even
 * when the first calls arrive concurrently.
 */
package com.priretor.client;

import com.priretor.common.face.MyUtils;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.AsyncHttpClientConfig;
import com.ning.http.client.providers.grizzly.GrizzlyAsyncHttpProvider;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncHttpClientSingleton {

    private static final Logger log = LoggerFactory.getLogger(AsyncHttpClientSingleton.class);
    private AsyncHttpClient asyncHttpClient;

    private AsyncHttpClientSingleton() {
        log.info("AsyncHttpClientSingleton build");
        // The start and end Calendar readings bracket the client setup, and both go to
        // MyUtils.spend together with the logger.
        Calendar c1= Calendar.getInstance();
        AsyncHttpClientConfig.Builder config = new AsyncHttpClientConfig.Builder();
        GrizzlyAsyncHttpProvider grizzlyAsyncHttpProvider = new GrizzlyAsyncHttpProvider(config.build());
        asyncHttpClient = new AsyncHttpClient(grizzlyAsyncHttpProvider);
        Calendar c2= Calendar.getInstance();
        MyUtils.spend("--------------- singleton: {}", c1, c2, log);
    }

    public static AsyncHttpClientSingleton getInstance() {
        return SingletonHolder.instance;
    }

    public AsyncHttpClient asyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * Loaded only when getInstance first reads instance, so the constructor runs lazily.
     */
    private static class SingletonHolder {
        private static AsyncHttpClientSingleton instance = new AsyncHttpClientSingleton();
    }

}
