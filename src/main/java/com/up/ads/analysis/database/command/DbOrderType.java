/*
 * Command kinds. Only Callback skips the SQL text, and only InsertData notifies table listeners.
 */
package com.up.ads.analysis.database.command;

public enum DbOrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeCallback
}
