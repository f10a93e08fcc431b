/*
 * logout calls this at once, on the caller's thread, after saving the empty user.
 */
package com.telralor.game.account.request.listener;

/**
 * Told when UserManager.logout has cleared the local login; error 0 means done.
 */
public interface ResultListener {
    void onResult(int error);
}
