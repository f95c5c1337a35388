/*
 * Wraps a bound upload service: once the service connection hands over its binder, each task and
 * listener call is forwarded to it unchanged. Callers must wait until onServiceConnected has run,
 * because before that the binder field is null and every forwarding method would throw a
 * NullPointerException.
 */
package com.gartetor.upload.book;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.http.AbsServiceProvider;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;

public class BookUploadProvider extends AbsServiceProvider {

    private UploadService.UploadBinder uploadBinder;

    @Override
    protected String getAction() {
        return ConstantModule.BookUploadManagerAction;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        // The cast requires the service bound through getAction to return an
        // UploadService.UploadBinder; any other binder type fails here with a ClassCastException.
        uploadBinder = (UploadService.UploadBinder) service;
    }

    public void addTask(SqliteUploadingDao uploadingDao, UploadFileInfo fileInfo, DownloadListener listener) {
        // Each added task gets its own BookUploadListenerDefault, built from the provider's
        // context, the file info and the DAO, and passed to the binder alongside the caller's
        // listener.
        BookUploadListenerDefault handler = new BookUploadListenerDefault(context, fileInfo, uploadingDao);
        uploadBinder.addTask(fileInfo, handler, listener);
    }

    public void cancelTask(String filePath) {
        uploadBinder.cancelTask(filePath);
    }

    public void deleteTask(String filePath) {
        uploadBinder.deleteTask(filePath);
    }

    /**
     * Keyed by a download URL, unlike the sibling methods, which take a file path.
     */
    public boolean isRunningTask(String downloadUrl){
        return uploadBinder.isRunningTask(downloadUrl);
    }

    public void removeListener(String filePath, DownloadListener listener) {
        uploadBinder.removeListener(filePath, listener);
    }

    public void addListener(String filePath, DownloadListener listener) {
        uploadBinder.addListener(filePath, listener);
    }
}
