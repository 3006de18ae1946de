/*
 * Gson model of the site config data: app settings, a notice text, a splash value and the list of
 * API lines. Field names match the JSON keys, so renaming a field stops Gson from filling it.
 */
package com.rensanix.android.tv.lvdou.bean;

import java.util.List;

public class SiteConfig {

    private AppConfig app_config;
    private String notice;
    private String splash;
    /**
     * Null when the key is absent.
     */
    private List<String> lines;

    public AppConfig getApp_config() {
        return app_config;
    }

    public String getNotice() {
        return notice;
    }

    public String getSplash() {
        return splash;
    }

    public List<String> getLines() {
        return lines;
    }

    public static class AppConfig {

        private String auto_register;
        private String umeng_key;
        private String umeng_channel;

        public String getAuto_register() {
            return auto_register;
        }

        public String getUmeng_key() {
            return umeng_key;
        }

        public String getUmeng_channel() {
            return umeng_channel;
        }
    }
}
