package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the service named by getAction() and tells when it is connected.
 */
public abstract class AbsServiceProvider implements ServiceConnection {

    private static final long READY_TIMEOUT = 10 * 1000;

    protected Context context;
    private boolean bound;
    private boolean connected;

    protected abstract String getAction();

    /**
     * Binds the service to the given context (once until destroy()).
     */
    public synchronized void bridge(Context context) {
        if (bound) {
            return;
        }
        this.context = context;
        Intent intent = new Intent(getAction());
        intent.setPackage(context.getPackageName());
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public synchronized boolean isReady() {
        return connected;
    }

    /**
     * Waits until the service is connected, at most READY_TIMEOUT ms.
     * Must not be called on the main thread, where the connection is delivered.
     */
    public synchronized void awaitForReady() {
        long end = System.currentTimeMillis() + READY_TIMEOUT;
        while (!isReady()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            try {
                wait(Math.min(left, 100));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void destroy() {
        if (bound && context != null) {
            context.unbindService(this);
        }
        bound = false;
        connected = false;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName className, IBinder service) {
        connected = true;
        notifyAll();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName className) {
        connected = false;
    }
}
