/*
 * Holds the callbacks between the upload page and its progress views: the views report cancel,
 * remove and finish through UploadViewEventAdapter, and subscribe through WindowListener to the
 * page being shown or hidden.
 */
package com.gartetor.upload;

import com.elnoren.upload.entity.UploadFileInfo;

/**
 * 上传管理页与其中上传进度控件(UploadView)之间的约定。
 */
public interface UploadOperation {

	/**
	 * 上传进度控件的事件由上传管理页处理
	 */
	interface UploadViewEventAdapter {
		void onCanceUpload(UploadFileInfo uploadFileInfo);

		void onRemoveUpload(UploadFileInfo uploadFileInfo);

		void onFinishUpload(UploadFileInfo uploadFileInfo);

		void addWindowListener(WindowListener l);

		void removeWindowListener(WindowListener l);
	}

	/**
	 * 上传管理页显示、隐藏时通知上传进度控件
	 */
	interface WindowListener {
		void onWindowHidden();

		void onWindowShow();
	}
}
