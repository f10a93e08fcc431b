/*
 * Callback contract for a plain-text request: isValid decides whether the result is delivered, and
 * onResult gets the tag, the body and the outcome.
 */
package com.telralor.game.share;

/**
 * Gets the plain body of a request, on the main thread, while isValid() holds.
 */
public interface HttpCallback {

    boolean isValid();

    void onResult(Object requestTag, String body, boolean success);
}
