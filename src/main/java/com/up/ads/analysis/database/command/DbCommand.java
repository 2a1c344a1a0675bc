/*
 * Plain holder describing one database job: its type, SQL text, target table, payload and
 * callback.
 */
package com.up.ads.analysis.database.command;

/**
 * 数据库命令
 */
public class DbCommand {
    public DbOrderType orderType;
    public String sql;
    /** 插入数据的表名，插入成功后通知该表的监听者 **/
    public String tableName;
    public Object data;
    public DbCallback callback;
}
