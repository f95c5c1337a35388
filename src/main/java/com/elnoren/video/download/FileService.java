/*
 * Short-lived service that forwards download requests. For op 0 it gives the bean a default path
 * in the video folder when none is set, starts FileDownloadService with it, and then stops itself.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.util.VideoModuleConfig;

import java.io.File;

/**
 * 文件操作服务：op 0 = 下载 extra "localVideoBean" 指定的视频（交给 FileDownloadService）
 */
public class FileService extends Service {
	public static final int OP_DOWNLOAD = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("op", -1) == OP_DOWNLOAD) {
			SSVideoLocalVideoBean bean = (SSVideoLocalVideoBean) intent.getSerializableExtra("localVideoBean");
			if (bean != null) {
				if (bean.getLocalPath() == null) {
					// For example, file name "lesson1" becomes the video folder path, a separator,
					// and "lesson1.mp4".
					bean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + bean.getFileName() + ".mp4");
				}
				Intent download = new Intent(this, FileDownloadService.class);
				download.putExtra("localVideoBean", bean);
				startService(download);
			}
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
