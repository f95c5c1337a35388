/*
 * Queues uploads and runs at most three at a time, using a static FIFO of waiting tasks and a
 * static list of running ones shared by every instance, with most access locking on the
 * UploadManager class. addTask persists the upload info, enqueues a task, and starts the queue
 * head when fewer than three are running; otherwise it signals onPending. Each task carries a
 * DownloadMananerListenerProxy whose completion, error and cancel callbacks free the running slot
 * and call startTask, so one upload finishing pulls in the next. Cancel, delete and stop-all act
 * on both collections by upload id.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerProxy;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 上传管理器 负责创建上传任务，多线程管理上传任务，启动、停止任务等等
 */
public class UploadManager {

	private Context mContext;

    private static String TAG = UploadManager.class.getName();

	/** 正在上传的任务 */
	private static List<UpLoadTask> uploadingTasks = new ArrayList<UpLoadTask>();

	/** 等待上传的任务队列 */
	private static Queue<UpLoadTask> taskQueue = new LinkedList<UpLoadTask>();

	/** 最大任务数 */
	private final static int MAX_TASK_COUNT = 100;

	/** 最大同时上传线程数 */
	private final static int MAX_DOWNLOAD_THREAD_COUNT = 3;

	/**
	 * Reads the persisted upload record by id, whether or not a task for it is queued or running.
	 */
	public static UploadFileInfo getDownloadFileInfo(Context context, String id) {
		SqliteUploadingDao uploadingDao = SqliteUploadingDao
				.getInstance(context.getApplicationContext());
		UploadFileInfo info = uploadingDao.get(id);
		
		return info;
	}

	public UploadManager(Context context) {
		this.mContext = context;
	}


	/**
	 * 添加上传任务
	 * 
	 * @param fileInfo
	 * @param downloadListeners
	 */
	public void addTask(UploadFileInfo fileInfo,
			DownloadListener... downloadListeners) {

		// 如果任务数已达到最大上限
		if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			// The count covers waiting plus running tasks, so the 100th task is accepted and the
			// 101st is rejected with a toast and nothing persisted.
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// The lock makes the duplicate check, persist and enqueue one step against other
			// operations that lock the same class.
			synchronized (UploadManager.class) {
				// The task is built before the duplicate check, so for a known id it is built and
				// then discarded without being queued.
				UpLoadTask uploadTask = newUploadTask(fileInfo,
						downloadListeners);
				
				// 如果不存在该任务
                if (!hasTask(fileInfo.getUpid())) {
					SqliteUploadingDao uploadingDao = SqliteUploadingDao.getInstance(mContext
		                            .getApplicationContext());
					// Persisted before queuing so the record exists while the task waits;
					// UpLoadTask.onPostExecute deletes it when the upload ends.
					uploadingDao.insertOrUpdate(fileInfo);
                    addTask(uploadTask);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queues first, then starts the queue head, which may be an earlier task than this one, when
	 * fewer than three are running; e.g. with 2 running, the head moves to the running list.
	 */
	private void addTask(UpLoadTask downloadTask) {
        taskQueue.offer(downloadTask);

        Log.i(TAG, "taskid" + downloadTask.getId());
		// 启动上传线程
		int downloadingTaskCount = getDownloadingTaskCount();
		if (downloadingTaskCount < MAX_DOWNLOAD_THREAD_COUNT) {
			startTask();
		} else {
			// 执行事件
			DownloadListener proxy = downloadTask.getListeners();
			// With all three slots busy, the new task stays queued and its listeners are told
			// onPending.
			proxy.onPending(downloadTask.getId());
		}
	}

	/**
	 * Searches the waiting queue, then the running list; each search takes the class lock on its
	 * own.
	 */
	public static boolean hasTask(String taskId) {
	    Log.i("UploadManager", "hasTask taskid=" + taskId);
		return hasTask(taskQueue, taskId) || hasTask(uploadingTasks, taskId);
	}

	private static synchronized boolean hasTask(
			Collection<UpLoadTask> collection, String taskId) {
		return getUploadTask(collection, taskId) != null;
	}

	/**
	 * Moves the oldest waiting task into the running list before executing it, so the running
	 * count already includes it; an empty queue does nothing.
	 */
	public synchronized void startTask() {
		UpLoadTask downloadTask = taskQueue.poll();
		if (downloadTask != null) {
	        uploadingTasks.add(downloadTask);
	        Log.i(TAG, "startTask uploadingTasks.size" + uploadingTasks.size());
			downloadTask.execute();
		}
	}

	public static synchronized boolean hasRunningTask(String taskId) {
		return hasTask(uploadingTasks, taskId);
	}

	public static synchronized boolean hasPendingTask(String taskId) {
		return hasTask(taskQueue, taskId);
	}

	/**
	 * Running tasks are checked first, then the queue. The manager's listener proxy, on receiving
	 * onCancel for a running task, removes it and calls startTask, so a waiting task can take the
	 * freed slot.
	 */
	public static synchronized void cancelTask(String taskId) {
		// 正在上传的任务
		UpLoadTask task = getUploadTask(uploadingTasks, taskId);
		if (task != null) {
			task.onCancelled();
			// 执行取消事件
			task.getListeners().onCancel(taskId);
			// Listeners are dropped after the cancel event, so later callbacks from this task
			// reach none of them.
			task.removeAllListeners();
			uploadingTasks.remove(task);
            Log.i(TAG, "cancelTask  uploadingTasks size=" + uploadingTasks.size());
		} else {
			task = getUploadTask(taskQueue, taskId);
			if (task != null) {
				task.onCancelled();
				// 执行取消事件
				task.getListeners().onCancel(taskId);
				task.removeAllListeners();
				taskQueue.remove(task);
			}
		}
	}

	/**
	 * Performs the same steps as cancelTask and does not touch the DAO.
	 */
	public static synchronized void deleteTask(String taskId) {
	    // 正在上传的任务
	    UpLoadTask task = getUploadTask(uploadingTasks, taskId);
	    if (task != null) {
	        task.onCancelled();
	        // 执行取消事件
	        task.getListeners().onCancel(taskId);
	        task.removeAllListeners();
	        uploadingTasks.remove(task);
	        Log.i(TAG, "deleteTask  uploadingTasks size=" + uploadingTasks.size());
	    } else {
	        task = getUploadTask(taskQueue, taskId);
	        if (task != null) {
	            task.onCancelled();
	            // 执行取消事件
	            task.getListeners().onCancel(taskId);
	            task.removeAllListeners();
	            taskQueue.remove(task);
	        }
	    }
	}

	/**
	 * Linear scan by id that returns the first match or null; addTask refuses ids already present,
	 * so each id appears at most once across both collections.
	 */
	private static UpLoadTask getUploadTask(Collection<UpLoadTask> collection,
			String taskId) {
		Iterator<UpLoadTask> iterator = collection.iterator();
		while (iterator.hasNext()) {
			UpLoadTask t = iterator.next();
			if (t.getId().equals(taskId)) {
				return t;
			}
		}
		return null;
	}

	public static UpLoadTask getUploadTask(String taskId) {
		UpLoadTask task = getUploadTask(uploadingTasks, taskId);
		if(task==null){
			task = getUploadTask(taskQueue, taskId);
		}
		return task;
	}

	public static synchronized int getQueueTaskCount() {
		return taskQueue.size();
	}

	public static synchronized int getDownloadingTaskCount() {
		return uploadingTasks.size();
	}

	/**
	 * Sum of two separately locked counts, checked by addTask against the 100-task limit.
	 */
	public static int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	/**
	 * The task starts with a null listener, then receives one DownloadMananerListenerProxy
	 * wrapping all caller listeners, so the manager's slot bookkeeping runs before the callers are
	 * notified.
	 */
	public UpLoadTask newUploadTask(UploadFileInfo uploadFileInfo,
			DownloadListener... downloadListeners) throws MalformedURLException {
		UpLoadTask task = new UpLoadTask(mContext, uploadFileInfo, null);
		DownloadListenerProxy proxy = new DownloadMananerListenerProxy();
		
		if(downloadListeners!=null){
			for (DownloadListener l : downloadListeners) {
				proxy.add(l);
			}
		}
		task.addListener(proxy);

		return task;
	}

	public static synchronized void addListener(String taskId,
			DownloadListener l) {
		UpLoadTask task = getUploadTask(uploadingTasks, taskId);
		if (task == null) {
			task = getUploadTask(taskQueue, taskId);
		}
		if (task != null) {
			task.addListener(l);
		}
	}

	public static synchronized void removeListener(String taskId,
			DownloadListener l) {
		UpLoadTask task = getUploadTask(uploadingTasks, taskId);
		if (task == null) {
			task = getUploadTask(taskQueue, taskId);
		}
		if (task != null) {
			task.removeListener(l);
		}
	}

	/**
	 * Waiting tasks only receive onCancel before being dropped, while running tasks are stopped
	 * through onCancelled with no onCancel event; both collections are then cleared.
	 */
	public static synchronized void stopAllTask() {
        Log.i(TAG, "stopAllTask  uploadingTasks size=" + uploadingTasks.size());
	    if (!taskQueue.isEmpty() || !uploadingTasks.isEmpty()) {
	        for (UpLoadTask httpHandler : taskQueue) {
	            if (httpHandler != null) {
	                httpHandler.getListeners().onCancel(httpHandler.getId());
	            }
	        }
	        taskQueue.clear();
	        if (!uploadingTasks.isEmpty()) {
	            for (UpLoadTask httpHandler : uploadingTasks) {
	                if (httpHandler != null) {
	                    httpHandler.onCancelled();
	                }
	            }
	        }
	        uploadingTasks.clear();
	    }
	}

	/**
	 * Keeps the static collections in step with task outcomes: each callback updates the running
	 * list and may start the next queued task under the class lock, then forwards the event to the
	 * caller's listeners.
	 */
	private class DownloadMananerListenerProxy extends DownloadListenerProxy {
		
		@Override
		public void onCompleted(String taskId) {
			synchronized (UploadManager.class) {
				// 任务完成
				UpLoadTask task = getUploadTask(uploadingTasks, taskId);
				// If the id is no longer running, task is null and remove(null) leaves the list
				// unchanged, yet startTask still runs.
				uploadingTasks.remove(task);
                Log.i(TAG, "onCompleted  uploadingTasks size=" + uploadingTasks.size());
				startTask();
			}
			// 上传完成
			super.onCompleted(taskId);
		}

		@Override
		public void onError(String taskId, Throwable error) {
			synchronized (UploadManager.class) {
				UpLoadTask task = getUploadTask(uploadingTasks, taskId);
				uploadingTasks.remove(task);
                Log.i(TAG, "onError  uploadingTasks size=" + uploadingTasks.size());
				startTask();
			}
			
			super.onError(taskId, error);
		}

		@Override
		public void onCancel(String taskId) {
			synchronized (UploadManager.class) {
				UpLoadTask task = getUploadTask(uploadingTasks, taskId);
				// A cancelled task that was only queued is not in the running list, so no slot is
				// freed and no task is started.
				if (task != null) {
					uploadingTasks.remove(task);
		            Log.i(TAG, "onCancel  uploadingTasks size=" + uploadingTasks.size());
					startTask();
				}
			}
			
			super.onCancel(taskId);
		}


	}

}
