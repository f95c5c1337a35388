/*
 * Callbacks for a login's start, finish, error, UI refresh and info-dialog dismissal, each keyed
 * by account id.
 */
package com.gartetor.school;

public interface LoginStateListener
{
    void loginStart(int accountId);

    void loginFinish(int accountId);

    void loginError(int accountId, String msg);

    void updateUI(int accountId);

    void onCompeleteInfoDialogDismiss(int accountId);
}
