/*
 * Offers two ways to run a request. Callback overloads return at once and report the response or
 * exception to a CompletedCallback, along with an optional attachment. The other overloads return
 * a Future the caller can wait on.
 */
package com.elnoren.core;

import com.elnoren.http.CompletedCallback;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Runs HTTP requests off the calling thread.
 */
public interface HttpAsyncClient {

    boolean isReady();

    void execute(HttpUriRequest request, CompletedCallback callback);

    void execute(HttpUriRequest request, Object attachment, CompletedCallback callback);

    void execute(HttpUriRequest request, HttpContext context, Object attachment, CompletedCallback callback);

    Future<HttpResponse> execute(HttpUriRequest request);

    Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);
}
