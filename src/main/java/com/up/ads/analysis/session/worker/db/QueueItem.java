/*
 * One requested database poll, timestamped at creation for queryTask's short-interval skip.
 */
package com.up.ads.analysis.session.worker.db;

/**
 * 数据库执行队列对象
 **/
public class QueueItem {
    /** 提交时间 **/
    public long timestamp;

    public static QueueItem create() {
        QueueItem queueItem = new QueueItem();
        queueItem.timestamp = System.currentTimeMillis();
        return queueItem;
    }
}
