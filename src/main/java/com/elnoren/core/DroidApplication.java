/*
 * On create it stores a static application context and builds one thread pool and one pooled HTTP
 * client, which CommonModule hands to injection as shared instances. onTerminate shuts both down.
 * Base activities add and remove themselves in activityPool, and exit() finishes every tracked
 * activity and stops every service whose class name was registered through addService.
 */
package com.elnoren.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.util.HBRunnable;
import com.google.inject.AbstractModule;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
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

import roboguice.RoboGuice;

/**
 * Application holding a shared thread pool, a shared HttpClient and
 * the pools of open activities and started services.
 */
public class DroidApplication extends Application {

    /**
     * Set in onCreate; getContext returns null before the application has been created.
     */
    private static Context sContext;

    private ExecutorService executorService;
    private HttpClient httpClient;

    protected final Set<Activity> activityPool = new HashSet<Activity>();
    protected final Set<String> serviceNamePool = new HashSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this.getApplicationContext();
        executorService = createExecutorService();
        httpClient = createHttpClient();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Gets SetupTask from the RoboGuice injector, lets a subclass adjust it in configSetupTask,
     * then runs it.
     */
    private void setup() {
        final SetupTask task = RoboGuice.getInjector(getApplicationContext())
                .getInstance(SetupTask.class);
        configSetupTask(task);
        task.setup();
    }

    protected void configSetupTask(SetupTask task) {
        // NOP
    }

    protected HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // 连接管理器
        ConnManagerParams.setMaxTotalConnections(params, 64);
        // At most 64 open connections overall and 32 to any single host and port.
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(32));

        // 请求参数
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // 连接参数
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Connect timeout and linger are 8000 ms each; the read timeout below is 12000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        HttpConnectionParams.setLinger(params, 8 * 1000);
        HttpConnectionParams.setSoTimeout(params, 12 * 1000);

        // SSL Context control
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // The thread-safe manager lets the single client be used from many pool threads at once.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

    protected ExecutorService createExecutorService() {
        // Zero core threads and a SynchronousQueue mean each task is handed straight to an idle
        // thread or a new one, up to 256; with all 256 busy, the default policy rejects the task
        // with RejectedExecutionException. Idle threads end after 300000 ms, five minutes.
        return new ThreadPoolExecutor(0, 256, 300000,
                TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        final Thread t = new Thread(new ThreadGroup(
                                "droid-thread-pool"), r);
                        // When the runnable handed to the factory is an HBRunnable, it supplies
                        // the daemon flag and priority; any other gets a daemon thread at normal
                        // priority.
                        if (r instanceof HBRunnable) {
                            final HBRunnable aR = (HBRunnable) r;
                            t.setDaemon(aR.isDaemon());
                            t.setPriority(aR.getPriority());
                        } else {
                            t.setDaemon(true);
                            t.setPriority(Thread.NORM_PRIORITY);
                        }

                        return t;
                    }
                });
    }

    public void onTerminate() {
        super.onTerminate();

        // shutdown() refuses new tasks but lets running ones finish.
        if (executorService != null) {
            executorService.shutdown();
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void addActivity(Activity ac) {
        activityPool.add(ac);
    }

    public void removeActivity(Activity ac) {
        activityPool.remove(ac);
    }

    public void addService(String serviceName) {
        serviceNamePool.add(serviceName);
    }

    public void exit() {
        for (Activity ac : activityPool) {
            ac.finish();
        }

        for (String serviceName : serviceNamePool) {
            try {
                // Names are resolved with Class.forName; an unknown name is printed and skipped,
                // and the remaining services are still stopped.
                stopService(new Intent(this, Class.forName(serviceName)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public Set<Activity> getAllActivity() {
        // Returns the live set itself, so callers see later additions and removals.
        return activityPool;
    }

    class CommonModule extends AbstractModule {
        @Override
        protected void configure() {
            // Bindings are made only for objects that exist, so this module must be configured
            // after onCreate has built them.
            if (executorService != null) {
                bind(ExecutorService.class).toInstance(executorService);
                bind(Executor.class).toInstance(executorService);
            }
            if (httpClient != null) {
                bind(HttpClient.class).toInstance(httpClient);
            }
            bind(HttpAsyncClient.class).to(HttpAsyncClientImpl.class);
        }
    }

}
