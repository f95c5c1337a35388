/*
 * Shows one module's open-course videos, either still downloading or already downloaded, as rows
 * grouped by series, and lets the user pause, resume, play or delete them. The fragment binds to
 * FileDownloadService in onStart, and the rows are built in setViews once the binder arrives in
 * onServiceConnected. Each row is an OpenCourseDownloadView that receives progress callbacks from
 * the binder and writes status changes to the local-video table. The groups map (series id to
 * GroupHolder) and selectedMap (checked rows in edit mode) are shared by building, deletion and
 * the queue logic that starts the next waiting video when one finishes or is paused.
 */
package com.gartetor.fragment.opencourse;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqliteVideoSeriesDao;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadListener;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OpenCourseDownloadDetailFragment extends Fragment implements ServiceConnection {
    /**
     * Argument key holding which list to show, DOWNLOADING or DOWNLOADED; read back by
     * getDownloadStatus.
     */
    private static final String KEY_DOWNLOAD_STATE = "downloadSatae";
    static final String KEY_MODULE = "module";
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 0;

    /**
     * View holder for one series group: the inflated group layout, which also serves as the
     * container its rows are added to, plus the rows keyed by video id.
     */
    class GroupHolder {
        public View group;
        public ViewGroup chaildContainer;
        public TextView tvTitle;
        public String seriesId;
        public Map<String, OpenCourseDownloadView> childs = new HashMap<>();
    }

    /**
     * One row bound to a download task; as a FileDownloadView it is passed to the binder as the
     * listener, so these overrides run when the service reports progress, limits or errors.
     */
    class OpenCourseDownloadView extends FileDownloadView {
        public View itemView;
        public CheckBox cbSelector;
        public ImageView ivLine;

        public OpenCourseDownloadView(String seriesId, String videoId) {
            super(seriesId, videoId);
        }

        @Override
        protected void setDownloadComplete() {
            // Completion is persisted as status 0, and then the next waiting video is started so
            // the download queue keeps moving.
            super.setDownloadComplete();

            localVideoDao.updateDownloadStatus(videoId, 0);
            tvDownloadSize.setText(totalBytes);
            if (onDataChangedListener != null) {
                onDataChangedListener.onDataChanged();
            }
            startAWaitingVideo();
        }

        @Override
        public void onTaskNumLimit(String videoId) {
            // The service refused a new task because too many are running, so the row is shown as
            // waiting.
            super.onTaskNumLimit(videoId);
            ivDownloadStatus.setImageResource(R.drawable.state_waiting);
            tvDownloadSize.setText(R.string.waiting);
        }

        @Override
        protected void setDownloadFileLength() {
            super.setDownloadFileLength();
            // The file length reported by the service is saved so rebuilt rows can show the total
            // before the next callback.
            localVideoDao.updateFileLength(videoId, fileLength);
        }

        @Override
        protected void setDownloadProgress() {
            super.setDownloadProgress();
        }

        @Override
        protected void setException() {
            // An error is handled like a user pause: status 2 is set in memory and in the table,
            // and the task is paused in the service so it can be resumed later.
            super.setException();
            setDownloadStatus(2);
            ivDownloadStatus.setImageResource(R.drawable.state_pause);
            localVideoDao.updateDownloadStatus(videoId, 2);
            SSVideoLocalVideoBean localVideo = localVideoDao.get(videoId);
            if (mBinder != null) {
                mBinder.pause(localVideo);
            }
        }
    }

    private LinearLayout downloadContainer;
    private LayoutInflater inflater;
    private FragmentActivity context;
    private OnDataChangedListener onDataChangedListener;
    private Map<String, GroupHolder> groups;
    private SqliteLocalVideoDao localVideoDao;
    private SqliteDownloadDataDao downloadDataDao;
    private SqliteVideoSeriesDao videoSeriesDao;
    private FileDownloadService.FileDownloadBinder mBinder;
    /**
     * Checked rows in edit mode; created on the first call to setInEditMode(true) and null before
     * that.
     */
    private Map<SSVideoLocalVideoBean, OpenCourseDownloadView> selectedMap;
    private boolean isInEditMode = false;

    /**
     * Every row created by addChild is kept here so onStop can detach it from the binder.
     */
    private List<FileDownloadListener> fileDownloadListeners = new ArrayList<FileDownloadListener>();
    private OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.opencourse_download_detail, container, false);
        downloadContainer = (LinearLayout) view.findViewById(R.id.downloadContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        groups = new HashMap<>();
        localVideoDao = SqliteLocalVideoDao.getInstance(context);
        downloadDataDao = SqliteDownloadDataDao.getInstance(context);
        videoSeriesDao = SqliteVideoSeriesDao.getInstance(context);
    }

    /**
     * Rebuilds every group and row from the database; called when the binder connects and whenever
     * edit mode changes.
     */
    public void setViews() {
        downloadContainer.removeAllViews();
        LinkedList<SSVideoLocalVideoBean> downloading = null;
        // The argument picks the query; any value other than DOWNLOADING or DOWNLOADED leaves the
        // list null and the screen empty.
        if (getDownloadStatus() == DOWNLOADING) {
            downloading = localVideoDao.getDownloading(getModule());
        } else if (getDownloadStatus() == DOWNLOADED) {
            downloading = localVideoDao.getDownloaded(getModule());
        }
        if (downloading != null) {
            String seriesId = null;
            for (final SSVideoLocalVideoBean localVideo : downloading) {
                // A new group starts whenever the series id differs from the previous row's, so
                // one series forms a single group only when its videos come back adjacent, e.g.
                // series A, A, B gives two groups of two and one rows.
                if (seriesId == null || !seriesId.equals(localVideo.getSeriesId())) {
                    seriesId = localVideo.getSeriesId();
                    // The group title is the video name of the first row in that series.
                    GroupHolder holder = addGroup(localVideo.getVideoName(), seriesId);
                    groups.put(seriesId, holder);
                }
                GroupHolder holder = groups.get(seriesId);
                final OpenCourseDownloadView downloadView = addChild(localVideo, holder.chaildContainer);
                holder.childs.put(downloadView.getVideoId(), downloadView);
            }
        }
    }

    /**
     * Syncs each row's checkbox with selectedMap by comparing video ids.
     */
    private void updateViews() {
        if (groups == null) {
            return;
        }
        Log.d("wsg", "groups.size() : " + groups.size());
        for (String seriesId : groups.keySet()) {
            GroupHolder holder = groups.get(seriesId);
            Log.d("wsg", "childs.size() : " + holder.childs.size());
            for (String videoId : holder.childs.keySet()) {
                OpenCourseDownloadView downloadView = holder.childs.get(videoId);
                for (SSVideoLocalVideoBean localVideoBean : selectedMap.keySet()) {
                    if (localVideoBean.getVideoId().equals(videoId)) {
                        Log.d("wsg",
                                "\u9009\u4e2d \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                        downloadView.cbSelector.setChecked(true);
                    } else {
                        Log.d("wsg", "\u672a\u9009\u4e2d _________________________");
                        downloadView.cbSelector.setChecked(false);
                    }
                }
            }
        }
    }

    private int getModule() {
        // Module id passed to newInstance; it filters the queries and is handed to the player.
        return getArguments().getInt(KEY_MODULE);
    }

    private GroupHolder addGroup(String groupTitle, String seriesId) {
        LinearLayout group = (LinearLayout) inflater.inflate(R.layout.opencourse_download_detail_group, downloadContainer,
                false);
        TextView tvGroupTitle = (TextView) group.findViewById(R.id.tvGroupTitle);
        tvGroupTitle.setText(groupTitle);

        GroupHolder holder = new GroupHolder();
        holder.group = group;
        // The group layout is also the row container, so rows are added directly under the title
        // view.
        holder.chaildContainer = group;
        holder.tvTitle = tvGroupTitle;
        holder.seriesId = seriesId;
        downloadContainer.addView(group);
        return holder;
    }

    private OpenCourseDownloadView addChild(final SSVideoLocalVideoBean localVideo, final ViewGroup childContainer) {
        View child = inflater.inflate(R.layout.opencourse_download_detail_child, childContainer, false);

        final OpenCourseDownloadView downloadView = new OpenCourseDownloadView(localVideo.getSeriesId(),
                localVideo.getVideoId());
        fileDownloadListeners.add(downloadView);
        downloadView.tvTitle = (TextView) child.findViewById(R.id.tvItemTitle);
        downloadView.pbDownloadSize = (ProgressBar) child.findViewById(R.id.pbDownload);
        downloadView.tvDownloadSize = (TextView) child.findViewById(R.id.tvItemState);
        downloadView.ivDownloadStatus = (ImageView) child.findViewById(R.id.ivDownloadState);
        downloadView.cbSelector = (CheckBox) child.findViewById(R.id.cbSelector);
        downloadView.ivLine = (ImageView) child.findViewById(R.id.middle_line);
        downloadView.itemView = child;

        downloadView.tvTitle.setText(localVideo.getFileName());
        downloadView.setDownloadStatus(localVideo.getDownloadStatus());
        // Only rows with a status of 0 or more get progress, icon, mode and selection state;
        // others keep the bare inflated layout.
        if (localVideo.getDownloadStatus() > -1) {
            int existLength = downloadDataDao.getExistLength(localVideo.getVideoId());
            int totalLength = localVideo.getFileLength();
            // Seeds the progress bar from the bytes already stored, e.g. 30 of 100 so far, before
            // any live callback arrives.
            downloadView.onProgress(localVideo.getVideoId(), existLength, totalLength);

            // 1 = downloading, 2 = paused, 0 = finished
            if (downloadView.getDownloadStatus() == 1) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
                if (mBinder != null) {
                    // A row that was downloading is reattached to the service with this row as its
                    // listener, so progress keeps updating after a rebuild.
                    mBinder.start(localVideo, downloadView);
                }
            } else if (downloadView.getDownloadStatus() == 2) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_pause);
            } else if (downloadView.getDownloadStatus() == 0) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_play);
                downloadView.tvDownloadSize.setVisibility(View.GONE);
                downloadView.pbDownloadSize.setVisibility(View.GONE);
                downloadView.tvDownloadSize.setText(FileDownloadView.bytesFormat(totalLength));
            }
            // Once the container already holds more than one view, the new row's middle line is
            // hidden.
            if (childContainer.getChildCount() > 1)
                downloadView.ivLine.setVisibility(View.GONE);
            // Edit mode swaps the status icon for the selection checkbox.
            downloadView.ivDownloadStatus.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);
            downloadView.cbSelector.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
            if (selectedMap != null && selectedMap.containsKey(localVideo)) {
                downloadView.cbSelector.setSelected(true);
            } else {
                downloadView.cbSelector.setSelected(false);
            }
        }

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row does nothing in edit mode; only the status icon and checkbox react
                // there.
                if (!isInEditMode) {
                    pauseOrRestoreDownload(localVideo, downloadView);
                }
            }
        });
        downloadView.ivDownloadStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode the status icon deletes the single item at once, without going
                // through the selection.
                if (isInEditMode) {
                    deleteDownload(localVideo, downloadView);
                } else {
                    pauseOrRestoreDownload(localVideo, downloadView);
                }
            }
        });
        downloadView.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps selectedMap in step with the checkbox and reports the new count to the
                // host.
                if (isChecked) {
                    selectedMap.put(localVideo, downloadView);
                } else {
                    selectedMap.remove(localVideo);
                }
                if (selectedCallBack != null) {
                    selectedCallBack.onSelectedNum(selectedMap.size());
                }
            }
        });
        childContainer.addView(child);
        return downloadView;
    }

    private void deleteDownload(final SSVideoLocalVideoBean localVideo, OpenCourseDownloadView downloadView) {
        // Statuses above 0 (downloading, paused, waiting) still have a task in the service, so it
        // is cancelled there and its record removed; a finished item has its local file and record
        // deleted instead.
        if (downloadView.getDownloadStatus() > 0) {
            if (mBinder != null) {
                mBinder.cancel(localVideo);
                localVideoDao.deleteById(downloadView.getVideoId());
            }
        } else {
            File localFile = new File(localVideo.getLocalPath());
            localVideoDao.deleteById(localVideo.getVideoId());
            localFile.delete();
        }

        // The row leaves the screen and the group, and an empty group is removed with its header
        // so canEdit reflects what is left.
        GroupHolder holder = groups.get(downloadView.getSeriesId());
        holder.chaildContainer.removeView(downloadView.itemView);
        holder.childs.remove(downloadView.getVideoId());
        if (holder.childs.isEmpty()) {
            groups.remove(downloadView.getSeriesId());
            this.downloadContainer.removeView(holder.group);
        }
    }

    /**
     * Deletes every checked item; deleteDownload does not change selectedMap, so the iterator
     * stays valid until the map is cleared afterwards.
     */
    public void delete() {
        Iterator<Map.Entry<SSVideoLocalVideoBean, OpenCourseDownloadView>> iterator = selectedMap
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SSVideoLocalVideoBean, OpenCourseDownloadView> entry = iterator.next();
            deleteDownload(entry.getKey(), entry.getValue());
        }
        selectedMap.clear();
        if (selectedCallBack != null) {
            // Reports zero selected once the batch is done.
            selectedCallBack.onSelectedNum(selectedMap.size());
        }
    }

    private void pauseOrRestoreDownload(SSVideoLocalVideoBean localVideo, OpenCourseDownloadView downloadView) {
        // A finished video is played: the player gets the series info from the database and a
        // play-list entry built from this local record.
        if (downloadView.getDownloadStatus() == 0) {
            String seriesId = localVideo.getSeriesId();
            VideoSeriesInfo videoSeries = videoSeriesDao.get(seriesId);
            SSVideoPlayListBean playListBean = new SSVideoPlayListBean(localVideo);
            Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("videoType", 0);
            bundle.putBoolean("canTraceAfter", true);
            bundle.putInt("moduleId", getModule());
            bundle.putString("from", "opencource");
            bundle.putSerializable("SeriesInfo", videoSeries);
            bundle.putSerializable("playListBean", playListBean);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (downloadView.getDownloadStatus() == 1) {
            // Pausing writes status 2 to the row and table, pauses the service task, then starts a
            // waiting video so the freed slot is used.
            downloadView.setDownloadStatus(2);
            downloadView.setDownloadProgress();

            downloadView.ivDownloadStatus.setImageResource(R.drawable.state_pause);
            localVideoDao.updateDownloadStatus(downloadView.getVideoId(), 2);
            if (mBinder != null) {
                mBinder.pause(localVideo);
            }
            startAWaitingVideo();
        } else if (downloadView.getDownloadStatus() == 2) {
            // Resuming marks the row and table as downloading and restarts the task with this row
            // as its listener; status 3 rows are left alone here.
            downloadView.setDownloadStatus(1);
            downloadView.setDownloadProgress();

            downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
            localVideoDao.updateDownloadStatus(downloadView.getVideoId(), 1);
            if (mBinder != null) {
                mBinder.start(localVideo, downloadView);
            }
        }
    }

    public static Fragment newInstance(int downloadStatus, int module) {
        Fragment detailFragment = new OpenCourseDownloadDetailFragment();
        // A freshly constructed fragment has no arguments yet, so a new Bundle is created in that
        // case.
        Bundle argus = detailFragment.getArguments();
        if (argus == null) {
            argus = new Bundle();
        }
        argus.putInt(KEY_DOWNLOAD_STATE, downloadStatus);
        argus.putInt(KEY_MODULE, module);
        detailFragment.setArguments(argus);
        return detailFragment;
    }

    public void setInEditMode(boolean editMode) {
        // Entering edit mode always starts with an empty selection; leaving it keeps the map as it
        // is.
        if (editMode) {
            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            } else {
                selectedMap.clear();
            }
        }
        if (selectedCallBack != null) {
            selectedCallBack.onSelectedNum(selectedMap.size());
        }
        this.isInEditMode = editMode;
        // Rows are rebuilt so the checkbox and status-icon visibility match the new mode.
        setViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is started before binding with flags 0, so it exists and keeps running after
        // this fragment unbinds.
        Intent service = new Intent(getActivity(), FileDownloadService.class);
        getActivity().startService(service);
        getActivity().bindService(service, this, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each row is unregistered from the binder before unbinding, so stopped rows no longer get
        // progress callbacks.
        for (FileDownloadListener fileDownloadListener : fileDownloadListeners) {
            OpenCourseDownloadView openCourseDownloadView = (OpenCourseDownloadView) fileDownloadListener;
            mBinder.removeDownloadListener(openCourseDownloadView.getVideoId(), fileDownloadListener);
        }
        getActivity().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBinder = (FileDownloadService.FileDownloadBinder) service;
        // Rows are built only now, so downloading rows can be reattached to the service through
        // mBinder.
        setViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // Starts the first video found in the waiting state (3).
    private void startAWaitingVideo() {
        // The search walks HashMap order, not screen order, and starts at most one video before
        // returning.
        for (String seriesId : groups.keySet()) {
            GroupHolder holder = groups.get(seriesId);
            for (OpenCourseDownloadView downloadView : holder.childs.values()) {
                if (downloadView.getDownloadStatus() == 3) {
                    // The record is reloaded from the table so the service gets the stored path
                    // and length.
                    SSVideoLocalVideoBean localVideo = localVideoDao.get(downloadView.getVideoId());
                    downloadView.setDownloadStatus(1);
                    downloadView.setDownloadProgress();

                    downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
                    mBinder.start(localVideo, downloadView);
                    return;
                }
            }
        }
    }

    public int getDownloadStatus() {
        // Matches DOWNLOADING (1) or DOWNLOADED (0) and decides which query setViews runs.
        return getArguments().getInt(KEY_DOWNLOAD_STATE);
    }

    /**
     * Host callback fired when a download completes, so it can refresh other lists.
     */
    public static interface OnDataChangedListener {
        public void onDataChanged();
    }

    public OnDataChangedListener getOnDataChangedListener() {
        return onDataChangedListener;
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
        this.selectedCallBack = selectedCallBack;
    }

    public boolean canEdit() {
        // Editing is offered only while at least one group is shown.
        return !groups.isEmpty();
    }

}
