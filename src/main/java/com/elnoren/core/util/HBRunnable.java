package com.elnoren.core.util;

/**
 * A Runnable that says how the pool thread running it is made:
 * daemon or not, and with which priority (see DroidApplication's executor).
 */
public abstract class HBRunnable implements Runnable {

    private final boolean daemon;
    private final int priority;

    public HBRunnable() {
        this(true, Thread.NORM_PRIORITY);
    }

    public HBRunnable(boolean daemon, int priority) {
        this.daemon = daemon;
        this.priority = priority;
    }

    public boolean isDaemon() {
        return daemon;
    }

    public int getPriority() {
        return priority;
    }
}
