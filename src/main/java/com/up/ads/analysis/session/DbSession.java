/*
 * Defines what the event dispatcher needs from its host: running a database callback, and
 * reporting whether the network and a user id are available.
 */
package com.up.ads.analysis.session;

import com.up.ads.analysis.database.command.DbCallback;

/**
 * <p>
 * 存取数据库session
 */
public interface DbSession {
    /**
     * 检查网络是否可连接
     */
    boolean isNetworkAvailable();

    void execute(DbCallback callback, Object data);

    /**
     * 判断本地是否有UserId（GAID 或 ANDROID_ID）可用
     */
    boolean hasUserId();
}
