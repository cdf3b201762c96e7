package app.ralnovan.ancs;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The kinds of app whose notifications go to the watch, one bit each: the ANCS mask
 * ({@link AncsHelper#getAncsMask}) holds a set of them, and {@link AncsAppPlatform#getAppType}
 * tells which one a package is.
 */
@IntDef({AncsAppType.OTHER, AncsAppType.WECHAT, AncsAppType.QQ, AncsAppType.SINA, AncsAppType.ALIPAY,
        AncsAppType.DINGDING, AncsAppType.FACEBOOK, AncsAppType.TWITTER, AncsAppType.WHATSAPP,
        AncsAppType.LINE, AncsAppType.LINKEDIN, AncsAppType.SKYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface AncsAppType {
    int OTHER = 1;
    int WECHAT = 1 << 1;
    int QQ = 1 << 2;
    int SINA = 1 << 3;
    int ALIPAY = 1 << 4;
    int DINGDING = 1 << 5;
    int FACEBOOK = 1 << 6;
    int TWITTER = 1 << 7;
    int WHATSAPP = 1 << 8;
    int LINE = 1 << 9;
    int LINKEDIN = 1 << 10;
    int SKYPE = 1 << 11;
}
