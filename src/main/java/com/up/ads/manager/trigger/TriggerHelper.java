/*
 * Static gate between a config and its TriggerParam: a config without trigger parameters may
 * always show, and recording a show for it is skipped.
 */
package com.up.ads.manager.trigger;

import com.up.ads.manager.config.BaseAdConfig;
import com.up.ads.tool.AdLogger;

public class TriggerHelper {

    public static boolean canShow(BaseAdConfig config) {
        TriggerParam triggerParam = config.getTriggerParam();
        if (triggerParam == null) {
            return true;
        }

        AdLogger.debug(config.getAdId() + "开始判断是否达到显示条件");
        // TriggerParam.canShow can change state by advancing its skip counter, so every call
        // counts as an attempt.
        boolean result = triggerParam.canShow();
        AdLogger.debug("TriggerHelper canShow return: " + result);
        return result;
    }

    public static void recordShown(BaseAdConfig config) {
        TriggerParam param = config.getTriggerParam();
        if (param != null) {
            param.recordShown();
        }
    }
}
