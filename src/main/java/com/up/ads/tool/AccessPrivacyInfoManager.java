/*
 * Reads the stored privacy consent status and answers whether the user must still be asked or has
 * accepted.
 */
package com.up.ads.tool;

import android.content.Context;

// 用户隐私授权状态（GDPR），保存在 SharedPreferences
public class AccessPrivacyInfoManager {
    public static final String KEY_STATUS = "access_privacy_info_status";

    /**
     * The stored int is the enum ordinal: 0 unknown, 1 accepted, 2 the third state. Keep this
     * order, since reordering changes what stored values mean.
     */
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnknown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined
    }

    private static UPAccessPrivacyInfoStatusEnum getStatus(Context context) {
        // Converts the stored int to the status by its ordinal.
        return UPAccessPrivacyInfoStatusEnum.values()[SpHelper.getInt(context, KEY_STATUS)];
    }

    // 状态未知时需要先询问用户
    public static boolean isPrivacyInfoNeedAsk(Context context) {
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnknown;
    }

    public static boolean isPrivacyInfoAccepted(Context context) {
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
    }
}
