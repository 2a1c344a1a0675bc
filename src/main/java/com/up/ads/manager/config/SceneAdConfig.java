/*
 * Placement config that carries one extra scene string, empty by default and read through
 * getScene.
 */
package com.up.ads.manager.config;

// 带场景的展示位配置，"boot" 为启动点位
public class SceneAdConfig extends BaseAdConfig {
    String scene = "";

    public String getScene() {
        return scene;
    }
}
