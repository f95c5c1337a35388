/*
 * Deletes, on a background thread, each entry directly inside the icon folder whose last-modified
 * time is more than five days before now. It does nothing if the folder is absent.
 */
package com.gartetor.logic;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.MyAsyncTask;

import java.io.File;

/**
 * 本地文件过期后，删除本地文件
 */
public class DeleteDatedIconTask extends MyAsyncTask<Void, Void, Void> {
    /** Icon文件过期的时间 5天 */
    private final long DATED_MILL = 5 * 24 * 60 * 60 * 1000;
    @Override
    protected Void doInBackground(Void... params) {
        Void result = null;
        String iconDirPath = PathUtil.getIconFolderPath();
        File iconDir = new File(iconDirPath);
        if (iconDir.exists()) {
            File[] files = iconDir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files != null) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    // 5*24*60*60*1000 is 432,000,000, which fits in an int, so the int product
                    // stored in the long does not overflow.
                    if ((System.currentTimeMillis() - files[i].lastModified()) > DATED_MILL) {
                        files[i].delete();
                    }
                }
            }
        }
        return result;
    }

}
