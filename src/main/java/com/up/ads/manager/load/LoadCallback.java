/*
 * Generic load result callback: onLoaded on success, onError with a message on failure.
 */
package com.up.ads.manager.load;

public interface LoadCallback<T> {
    void onLoaded(T obj);

    void onError(T obj, String message);
}
