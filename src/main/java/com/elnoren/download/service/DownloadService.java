/*
 * Android service that owns one DownloadManager, created in onCreate, and hands bound clients a
 * DownloadBinder. The binder's two addTask overloads go through that instance, while cancel,
 * delete, the running check and the listener calls go to DownloadManager's static methods. Because
 * the service is sticky, it is recreated after the system kills it while started. onDestroy stops
 * every task through the static stopAllTask before the superclass teardown.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

/**
 * The book download service (bound by the action ConstantModule.BookDownloadManagerAction):
 * its binder queues, cancels and deletes the downloads of DownloadManager and adds listeners to them.
 * The downloads stop when the service is destroyed.
 */
public class DownloadService extends Service {

    private DownloadBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is built in onCreate, after the service's base context is attached, because the
        // manager is given this service as its Context.
        binder = new DownloadBinder(new DownloadManager(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the killed service, passing a null intent on
        // that restart.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The downloads are stopped before the service's own teardown runs.
        DownloadManager.stopAllTask();
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {

        private final DownloadManager manager;

        DownloadBinder(DownloadManager manager) {
            this.manager = manager;
        }

        public void addTask(String id, String url, String path, HttpClient httpClient, DownloadListener... listeners) {
            manager.addTask(id, url, path, httpClient, listeners);
        }

        public void addTask(String id, String url, String path, Header[] headers, DownloadListener... listeners) {
            manager.addTask(id, url, path, headers, listeners);
        }

        public void cancelTask(String id) {
            // Cancel, delete and the listener calls ignore the manager field and use static
            // methods.
            DownloadManager.cancelTask(id);
        }

        public void deleteTask(String id) {
            DownloadManager.deleteTask(id);
        }

        public boolean isRunningTask(String id) {
            return DownloadManager.hasRunningTask(id);
        }

        public void addListener(String id, DownloadListener listener) {
            DownloadManager.addListener(id, listener);
        }

        public void removeListener(String id, DownloadListener listener) {
            DownloadManager.removeListener(id, listener);
        }
    }
}
