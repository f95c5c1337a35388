/*
 * Service that, in onCreate, builds one Apache HttpClient on a thread-safe connection manager,
 * plus a cached thread pool, and wraps both in an HttpAsyncClientImpl. Its binder returns that
 * client to bound callers. onDestroy shuts the pool down first and then the connection manager.
 * Subclasses can override createHttpClient to change the timeouts or the schemes.
 */
package com.elnoren.http.module;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.HttpAsyncClientImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Bound service that hands out an HttpAsyncClient through its binder.
 * An app declares a subclass of it for the action ConstantModule.HttpServerAction.
 */
public abstract class AbstractHttpAsyncService extends Service {

    private HttpClient httpClient;
    private ExecutorService executor;
    private HttpAsyncClient httpAsyncClient;
    /**
     * The binder is final and made with the service, so onBind returns the same binder every time.
     * Its getHttpAsyncClient yields null until onCreate has run.
     */
    private final HttpAsyncClientBinder binder = new HttpAsyncClientBinder();

    public class HttpAsyncClientBinder extends Binder {
        public HttpAsyncClient getHttpAsyncClient() {
            return httpAsyncClient;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        httpClient = createHttpClient();
        // A cached pool starts threads on demand and reuses idle ones, with no cap on how many run
        // at once.
        executor = Executors.newCachedThreadPool();
        httpAsyncClient = new HttpAsyncClientImpl(httpClient, executor);
    }

    protected HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The timeouts are in milliseconds: 8 s to connect and 12 s waiting for data on the
        // socket.
        HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        HttpConnectionParams.setSoTimeout(params, 12 * 1000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // ThreadSafeClientConnManager lets the pool's threads run requests on this client at the
        // same time. DefaultHttpClient's default single-connection manager would not allow that.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but does not wait for running ones, and the connection
        // manager is closed right after it.
        executor.shutdown();
        httpClient.getConnectionManager().shutdown();
        super.onDestroy();
    }
}
