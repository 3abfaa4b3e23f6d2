/*
 * Holds an update-check reply: a string code, a message, and a nested Datas block with the newest
 * version number, the force flag, the download path and the title, site and sign strings. code is
 * a String, so compare it with ERROR_CODE using equals, not ==; Datas is static, so it can be
 * built without an outer instance.
 */
package com.telvolio.webapp.modes;

/**
 * 版本更新返回
 */
public class UpdateMode {

    /**
     * 版本过低,不允许使用
     */
    public static final String ERROR_CODE = "-1";

    private String code;
    private String msg;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {

        private int v_no;//最新版本号
        private String force;//1 强制更新, 2 或空 wifi下静默下载, 其他 提示更新
        private String path;//apk下载地址
        private String title;
        private String site;
        private String sign;

        public int getV_no() {
            return v_no;
        }

        public String getForce() {
            return force;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getSite() {
            return site;
        }

        public String getSign() {
            return sign;
        }
    }
}
