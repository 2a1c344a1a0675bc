/*
 * Single-method callback that receives an id string on success.
 */
package com.up.ads.analysis.sdk.api;

public interface GetUerIdListener {
    void onSuccess(String id);
}
