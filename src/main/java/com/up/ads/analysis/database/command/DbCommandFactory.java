/*
 * Builds the two kinds of DbCommand. Plain SQL commands are run with execSQL; callback commands
 * have their callback handed the database instead.
 */
package com.up.ads.analysis.database.command;

public class DbCommandFactory {

    /**
     * Leaves tableName null, so insert listeners are not told about commands made here unless the
     * caller sets it.
     */
    public static DbCommand createSqlCommand(String sql, DbOrderType orderType) {
        DbCommand cmd = new DbCommand();
        cmd.sql = sql;
        cmd.orderType = orderType;
        return cmd;
    }

    public static DbCommand createCallbackCommand(DbCallback callback, Object data) {
        DbCommand cmd = new DbCommand();
        cmd.orderType = DbOrderType.ALYDBOrderTypeCallback;
        cmd.callback = callback;
        cmd.data = data;
        return cmd;
    }
}
