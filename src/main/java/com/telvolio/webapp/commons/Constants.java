/*
 * Holds shared constants: local-operation URL prefixes that web content can call, query-parameter
 * prefixes for sharing, keys for stored or passed values, progress-style codes, help texts and
 * permission request codes. Most fields are static final. controlQRCodeResult, QRCODE_TYPE and
 * REQUECT_CODE_SDCARD are plain static fields, so they act as process-wide mutable state shared by
 * any code that reads or writes them.
 */
package com.telvolio.webapp.commons;

public class Constants {
    /**本地操作*/
    public static final String INTERCEPT_URL = "http://local/";
    /**打开广告页参数*/
    public static final String URL_PARAM = "url";
    public static final String TITLE_PARAM = "titleText";
    /**拦截到二维码或者相册扫描跳转*/
    public static String controlQRCodeResult = "1";
    /**
     * Begins with INTERCEPT_URL, so a URL that matches this prefix also matches the general
     * local-operation prefix; the trailing "?" leaves room for the query string.
     */
    public static final String QRCODER_OPERATE = "http://local/qrcoder?";
    /**点击二维码、二维码扫描、照片扫描*/
    public static int QRCODE_TYPE = 1;
    public static final int QRCODE_REQUEST_CODE = 1000;//点击二维码
    /**audio*/
    public static final String AUDIO_OPERATE = "http://local/audio?";
    public static final String LOGIN_OPERATE = "http://local/login?";
    /**分享*/
    public static final String SHARE_OPERATE = "http://local/share?";
    /**
     * Each share prefix ends in "=", so a parameter is built or found as prefix plus value, for
     * example SHARE_TITLE + "abc" gives "title=abc".
     */
    public static final String SHARE_TARGETURL = "targeturl=";
    public static final String SHARE_CONTENT = "content=";
    public static final String SHARE_TITLE = "title=";
    public static final String SHARE_imageurl = "imageurl=";

    //配置不可修改
    public static final String SIDE_AD = "sidead";
    public static final String START_AD = "startad";
    public static final String AD = "ad";
    //正在播放名称key
    public static final String ADV_NAME_KEY = "advName";
    public static final String ADV_OBJECT = "advObject";
    //正在播放的视频时间
    public static final String ADV_TIME_KEY = "advTime";
    //消息推送对象的key
    public static final String PUSH_MESSAGE = "pushMessage";
    //展示进度样式0：顶部条，1：对话框，2：无，非0,1,2的值以无为标准
    public static final String WEB_PROGRESS_DIALOG = "1";
    /**
     * Kept as strings rather than ints, so they compare against text values with equals.
     */
    public static final String WEB_PROGRESS_TOP = "0";
    public static final String WEB_PROGRESS_NONE = "2";
    //第一次加载key
    public static final String IS_FIRST_LOAD = "isFirstLoad";

    private static final String TIPS = "请移步官方网站 ";
    private static final String END_TIPS = ", 查看相关说明.";

    /**
     * Joined when the class initializes, giving the tip text, the link and the closing text as one
     * string.
     */
    public static final String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请"+ END_TIPS;
    public static final String TENCENT_OPEN_URL = TIPS+ "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;

    //友盟登录描述符
    public static final String DESCRIPTOR = "com.umeng.login";
    //分享内嵌连接内容
    public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
    public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
    public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
    public static final String SOCIAL_LINK = "http://www.umeng.com/social";

    /**
     * Starts at -1 and is not final, so it holds a request code that is set later at run time.
     */
    public static int REQUECT_CODE_SDCARD = -1; //存储设置

    //存储权限状态key
    public final static String permission_storage_key = "permission_storage_key";
    //摄像头权限状态key
    public final static String permission_camera_key = "permission_camera_key";
    //获取定位权限状态
    public final static String permission_location_key = "permission_location_ley";
    //获取手机号权限状态key
    public final static String permission_phone_state_key = "permisson_phone_state";

    //摄像头权限申请request_code
    public final static int permission_camera_request = 110;
    //摄像头权限申请request_code
    public final static int permission_camera_request2 = 111;

    //存储权限申请request_code
    public final static int permission_storage_request = 120;
    //获取定位权限状态
    public final static int permission_location_request = 130;
    //获取手机号权限状态
    public final static int permission_phone_state_request = 140;

    /**
     * Each value in this group is the matching request code above times ten, for example 110
     * becomes 1100 and 111 becomes 1101.
     */
    public final static int permission_camera = 1100;
    //摄像头权限
    public final static int permission_camera2 = 1101;

    //存储权限
    public final static int permission_storage = 1200;
    //获取定位权限状态
    public final static int permission_location = 1300;
    //获取手机号权限状态
    public final static int permission_phone_state = 1400;
}
