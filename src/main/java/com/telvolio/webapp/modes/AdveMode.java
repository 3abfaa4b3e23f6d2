/*
 * Serializable model of an advert response: a code string plus a Datas block holding the picture
 * address, target URL, name and display time. Only the display time has a setter.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * 广告信息(启动页广告 type=ad, 侧边栏广告 type=sidead)
 * 序列化后保存在SharedPreferences("advObject")
 */
public class AdveMode implements Serializable {

    /**
     * A fixed serialVersionUID lets stored copies be read back after compatible class changes.
     * Changing it makes earlier saved objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "AdveMode{code='" + code + "', datas=" + datas + "}";
    }

    public static class Datas implements Serializable {

        private static final long serialVersionUID = 1L;

        private String ad_pic;//广告图片地址
        private String ad_url;//点击广告打开的地址
        private String ad_name;//广告名称(缓存文件名)
        private long ad_delay_time;//广告显示时间(毫秒)

        public String getAd_pic() {
            return ad_pic;
        }

        public String getAd_url() {
            return ad_url;
        }

        public String getAd_name() {
            return ad_name;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        /**
         * Lets callers override the display time, for example 3000 for three seconds, since the
         * field comment gives milliseconds.
         */
        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }

        @Override
        public String toString() {
            return "{ad_pic='" + ad_pic + "', ad_url='" + ad_url + "', ad_name='" + ad_name
                    + "', ad_delay_time=" + ad_delay_time + "}";
        }
    }
}
