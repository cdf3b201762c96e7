/*
 * Share targets; WeChatShareHelper maps the three WeChat values to WeChat scenes.
 */
package app.ralnovan.openshare;

public enum SharePlatformType {

    WECHAT_SESSION,

    WECHAT_TIMELINE,

    WECHAT_FAVORITE,

    FACEBOOK,

    INSTAGRAM,

    TWITTER
}
