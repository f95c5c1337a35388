package com.elnoren;

import com.elnoren.core.DroidApplication;

/**
 * The reader's application: holds the reader's cloud settings, which ReaderEx reads.
 */
public class ReaderApplication extends DroidApplication {

    /** Cloud sync settings; autoCloud = 1 syncs notes and bookmarks on its own, 0 does not. */
    public CloudSets cloudSets = new CloudSets();

    public static class CloudSets {
        public int autoCloud = 0;
    }
}
