/*
 * Hands each request to the injected executor, which runs it on the injected HttpClient. The
 * shorter callback overloads pass null for the context and attachment they lack and end in the
 * four-argument execute. The Future overloads end in the two-argument one.
 */
package com.elnoren.core;

import com.elnoren.http.CompletedCallback;
import com.google.inject.Inject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * HttpAsyncClient running each request of a shared HttpClient on an executor.
 */
public class HttpAsyncClientImpl implements HttpAsyncClient {

    private final HttpClient httpClient;
    private final ExecutorService executor;

    @Inject
    public HttpAsyncClientImpl(HttpClient httpClient, ExecutorService executor) {
        this.httpClient = httpClient;
        this.executor = executor;
    }

    @Override
    public boolean isReady() {
        // Ready only until the executor is shut down; it says nothing about the HttpClient.
        return !executor.isShutdown();
    }

    @Override
    public void execute(HttpUriRequest request, CompletedCallback callback) {
        execute(request, null, null, callback);
    }

    @Override
    public void execute(HttpUriRequest request, Object attachment, CompletedCallback callback) {
        execute(request, null, attachment, callback);
    }

    @Override
    public void execute(final HttpUriRequest request, final HttpContext context, final Object attachment,
            final CompletedCallback callback) {
        // The callback runs on the executor's thread, not on the caller's.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = httpClient.execute(request, context);
                } catch (Exception e) {
                    // Any exception from the request goes to failed with the attachment. With a
                    // null callback, the response and any failure are dropped.
                    if (callback != null) {
                        callback.failed(e, attachment);
                    }
                    // Returning here keeps completed from being called after failed.
                    return;
                }
                if (callback != null) {
                    callback.completed(response, attachment);
                }
            }
        });
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request) {
        // The cast picks the HttpContext overload. A bare null would match both two-argument
        // execute methods and not compile.
        return execute(request, (HttpContext) null);
    }

    @Override
    public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
        return executor.submit(new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                // An exception thrown here is kept by the Future and thrown from get() wrapped in
                // an ExecutionException.
                return httpClient.execute(request, context);
            }
        });
    }
}
