/*
 * Asynchronous result callback: onSuccess with the result object, or onFailed with the exception.
 */
package com.up.ads.request.callback;

public interface Callback {
    void onSuccess(Object result);

    void onFailed(Exception e);
}
