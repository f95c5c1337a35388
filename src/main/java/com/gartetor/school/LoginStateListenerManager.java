/*
 * Passes each login state callback on to a set of registered listeners, and is itself a
 * LoginStateListener, so it can be registered wherever one is expected. Each dispatch loops over a
 * copy of the set, not the live set.
 */
package com.gartetor.school;

import java.util.HashSet;
import java.util.Set;

public class LoginStateListenerManager implements LoginStateListener
{
    /**
     * As a HashSet it keeps one entry when the same listener is added twice, and the order of
     * calls is unspecified.
     */
    private Set<LoginStateListener> stateListeners = new HashSet<LoginStateListener>();

    @Override
    public void loginStart(int accountId)
    {
        // Copying first lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException; such changes apply from the next dispatch.
        Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();
        listeners.addAll(stateListeners);
        for (LoginStateListener l : listeners)
        {
            l.loginStart(accountId);
        }
        listeners.clear();
    }

    @Override
    public void loginFinish(int accountId)
    {
        Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();
        listeners.addAll(stateListeners);
        for (LoginStateListener l : listeners)
        {
            l.loginFinish(accountId);
        }
        listeners.clear();
    }

    @Override
    public void loginError(int accountId, String msg)
    {
        Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();
        listeners.addAll(stateListeners);
        for (LoginStateListener l : listeners)
        {
            l.loginError(accountId,
                    msg);
        }
        listeners.clear();
    }

    @Override
    public void updateUI(int accountId)
    {
        Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();
        listeners.addAll(stateListeners);
        for (LoginStateListener l : listeners)
        {
            l.updateUI(accountId);
        }
        listeners.clear();
    }

    @Override
    public void onCompeleteInfoDialogDismiss(int accountId)
    {
        Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();
        listeners.addAll(stateListeners);
        for (LoginStateListener l : listeners)
        {
            l.onCompeleteInfoDialogDismiss(accountId);
        }
        listeners.clear();
    }

    public void addListener(LoginStateListener listener)
    {
        stateListeners.add(listener);
    }

    public void removeListener(LoginStateListener listener)
    {
        // Removing a listener that was never added does nothing.
        stateListeners.remove(listener);
    }


}
