package com.elnoren.http;

import org.apache.http.HttpResponse;

/**
 * Told the outcome of a request run by an HttpAsyncClient (on the client's worker thread).
 */
public interface CompletedCallback {

    void completed(HttpResponse response, Object attachment);

    void failed(Exception e, Object attachment);
}
