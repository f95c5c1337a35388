/*
 * Tracks one video's download state and renders it into views that the owner assigns through the
 * public fields. As a FileDownloadListener it ignores callbacks for any other video id. Each
 * callback updates existLength, fileLength or the formatted total, then calls a protected hook
 * that skips null views and that subclasses can override. The status constants are the values the
 * service stores in the local video table.
 */
package com.elnoren.video.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 一个视频下载项的显示：名称、进度条、已下载/总大小和状态图标
 */
public class FileDownloadView implements FileDownloadListener {
	/**
	 * Initial status, before any status is known.
	 */
	public static final int STATUS_NONE = -1;
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_WAITING = 3;

	protected String seriesId;
	protected String videoId;
	protected int downloadStatus = STATUS_NONE;
	protected int existLength;
	protected int fileLength;
	/** 已格式化的文件总大小 */
	protected String totalBytes = "";

	public TextView tvTitle;
	public TextView tvDownloadSize;
	public ProgressBar pbDownloadSize;
	public ImageView ivDownloadStatus;

	public FileDownloadView(String seriesId, String videoId) {
		this.seriesId = seriesId;
		this.videoId = videoId;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/** 字节数转为 "12.3M" 这样的文字 */
	public static String bytesFormat(int bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.getDefault(), "%.1fK", bytes / 1024f);
		} else {
			return String.format(Locale.getDefault(), "%.1fM", bytes / (1024f * 1024f));
		}
	}

	@Override
	public void onFileLength(String videoId, int fileLength) {
		// this.videoId is dereferenced here, so it must not be null.
		if (this.videoId.equals(videoId)) {
			this.fileLength = fileLength;
			totalBytes = bytesFormat(fileLength);
			setDownloadFileLength();
		}
	}

	@Override
	public void onProgress(String videoId, int existLength, int totalLength) {
		if (this.videoId.equals(videoId)) {
			this.existLength = existLength;
			// A non-positive total keeps the previously known length and formatted size.
			if (totalLength > 0) {
				fileLength = totalLength;
				totalBytes = bytesFormat(totalLength);
			}
			setDownloadProgress();
		}
	}

	@Override
	public void onComplete(String videoId) {
		if (this.videoId.equals(videoId)) {
			// existLength is set to the total so the bar and counters show a full download.
			existLength = fileLength;
			setDownloadStatus(STATUS_COMPLETE);
			setDownloadComplete();
		}
	}

	@Override
	public void onError(String videoId) {
		if (this.videoId.equals(videoId)) {
			setException();
		}
	}

	@Override
	public void onTaskNumLimit(String videoId) {
		if (this.videoId.equals(videoId)) {
			setDownloadStatus(STATUS_WAITING);
		}
	}

	protected void setDownloadFileLength() {
		if (pbDownloadSize != null) {
			pbDownloadSize.setMax(fileLength);
		}
	}

	protected void setDownloadProgress() {
		if (pbDownloadSize != null) {
			pbDownloadSize.setMax(fileLength);
			pbDownloadSize.setProgress(existLength);
		}
		if (tvDownloadSize != null) {
			tvDownloadSize.setText(bytesFormat(existLength) + "/" + totalBytes);
		}
	}

	protected void setDownloadComplete() {
		if (pbDownloadSize != null) {
			pbDownloadSize.setProgress(fileLength);
			pbDownloadSize.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty by default; subclasses override it to show a failure.
	 */
	protected void setException() {
	}
}
