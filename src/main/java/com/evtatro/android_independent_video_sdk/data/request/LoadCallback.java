/*
 * Reports one request outcome: either the data, or a message and a code.
 */
package com.evtatro.android_independent_video_sdk.data.request;

public interface LoadCallback<T> {
    void onSuccess(T data);

    void onFail(String message, int code);
}
