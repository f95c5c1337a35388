/*
 * Adapter for choosing episodes to download. Each row shows the episode's download state from the
 * local video database and live progress from the download service, plus a checkbox for episodes
 * not yet downloaded. Checked rows are kept by position in a TreeSet, apart from the views. Each
 * getView binds a new FileDownloadView to the row, drops the row's previous one from the service's
 * listeners, registers the new one for unfinished downloads, and restarts a download marked as
 * downloading that the service is not running. Without the DAOs or the binder, rows fall back to
 * not downloaded, zero progress or no live updates.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;
import com.superlib.R;

import java.util.List;
import java.util.TreeSet;

/**
 * 播放器“下载”菜单中的分集列表：每集的下载状态，可多选后批量下载
 */
public class VideoPlayerDownloadAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<SSVideoPlayListBean> videoList;
	/**
	 * The TreeSet keeps the checked positions sorted and free of duplicates.
	 */
	private final TreeSet<Integer> selected = new TreeSet<Integer>();
	private SqliteLocalVideoDao localVideoDao;
	private SqliteDownloadDataDao downloadDataDao;
	private FileDownloadService.FileDownloadBinder downloadBinder;
	private String seriesId;

	public VideoPlayerDownloadAdapter(Context context, List<SSVideoPlayListBean> videoList) {
		this.inflater = LayoutInflater.from(context);
		this.videoList = videoList;
	}

	public void setLocalVideoDao(SqliteLocalVideoDao localVideoDao) {
		this.localVideoDao = localVideoDao;
	}

	public void setDownloadDataDao(SqliteDownloadDataDao downloadDataDao) {
		this.downloadDataDao = downloadDataDao;
	}

	public void setDownloadBinder(FileDownloadService.FileDownloadBinder downloadBinder) {
		this.downloadBinder = downloadBinder;
		// Redraws so that visible rows register progress listeners now that the service is
		// available.
		notifyDataSetChanged();
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public boolean isPositionSeleted(int position) {
		return selected.contains(position);
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged.
	 */
	public void setPositionSeleted(int position, boolean select) {
		if (select) {
			selected.add(position);
		} else {
			selected.remove(position);
		}
	}

	public int getSelectedCount() {
		return selected.size();
	}

	/** 清除选择 */
	public void clear() {
		selected.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_download_list_item, parent, false);
		}
		SSVideoPlayListBean bean = videoList.get(position);
		// The local-video bean built from the play-list entry supplies the video id and file name
		// used for the lookup and the title.
		SSVideoLocalVideoBean candidate = new SSVideoLocalVideoBean(bean);
		FileDownloadView old = (FileDownloadView) convertView.getTag();
		// A recycled row still holds the previous FileDownloadView in its tag. Unregistering it
		// stops another episode's progress from updating this row.
		if (old != null && downloadBinder != null) {
			downloadBinder.removeDownloadListener(old.getVideoId(), old);
		}
		// A seriesId set on the adapter overrides the entry's own series id.
		FileDownloadView downloadView = new FileDownloadView(seriesId != null ? seriesId : bean.getStrSeriesId(),
				candidate.getVideoId());
		downloadView.tvTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
		downloadView.tvDownloadSize = (TextView) convertView.findViewById(R.id.tvItemState);
		downloadView.pbDownloadSize = (ProgressBar) convertView.findViewById(R.id.pbDownload);
		downloadView.ivDownloadStatus = (ImageView) convertView.findViewById(R.id.ivDownloadState);
		CheckBox cbSelector = (CheckBox) convertView.findViewById(R.id.cbSelector);
		convertView.setTag(downloadView);

		// When the file name is null, the 1-based episode number is shown instead, so position 0
		// shows 1.
		downloadView.tvTitle.setText(candidate.getFileName() != null ? candidate.getFileName() : String
				.valueOf(position + 1));
		SSVideoLocalVideoBean local = localVideoDao == null ? null : localVideoDao.get(candidate.getVideoId());
		// The progress bar and size text are reset first, because the view may be recycled from a
		// row in another state.
		downloadView.pbDownloadSize.setVisibility(View.GONE);
		downloadView.tvDownloadSize.setText("");
		if (local == null) {
			downloadView.setDownloadStatus(FileDownloadView.STATUS_NONE);
		} else {
			downloadView.setDownloadStatus(local.getDownloadStatus());
			// A complete download shows its file size. Any other stored state shows the progress
			// bar, with the stored existing length against the file length.
			if (local.getDownloadStatus() == FileDownloadView.STATUS_COMPLETE) {
				downloadView.tvDownloadSize.setText(FileDownloadView.bytesFormat(local.getFileLength()));
			} else {
				downloadView.pbDownloadSize.setVisibility(View.VISIBLE);
				int exist = downloadDataDao == null ? 0 : downloadDataDao.getExistLength(local.getVideoId());
				downloadView.onProgress(local.getVideoId(), exist, local.getFileLength());
				if (downloadBinder != null) {
					downloadBinder.addDownloadListener(local.getVideoId(), downloadView);
					// A record marked downloading that the service is not running gets restarted,
					// so opening this list resumes it.
					if (local.getDownloadStatus() == FileDownloadView.STATUS_DOWNLOADING
							&& !downloadBinder.isDownloading(local.getVideoId())) {
						downloadBinder.start(local, downloadView);
					}
				}
			}
		}
		int status = downloadView.getDownloadStatus();
		// Only episodes with no download record can be checked; the others show a status icon
		// instead.
		cbSelector.setVisibility(status == FileDownloadView.STATUS_NONE ? View.VISIBLE : View.GONE);
		cbSelector.setChecked(isPositionSeleted(position));
		downloadView.ivDownloadStatus.setVisibility(status == FileDownloadView.STATUS_NONE ? View.GONE : View.VISIBLE);
		if (status == FileDownloadView.STATUS_COMPLETE) {
			downloadView.ivDownloadStatus.setImageResource(R.drawable.state_play);
		} else if (status == FileDownloadView.STATUS_DOWNLOADING) {
			downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
		} else if (status == FileDownloadView.STATUS_PAUSED) {
			downloadView.ivDownloadStatus.setImageResource(R.drawable.state_pause);
		} else if (status == FileDownloadView.STATUS_WAITING) {
			downloadView.ivDownloadStatus.setImageResource(R.drawable.state_waiting);
		}
		return convertView;
	}
}
