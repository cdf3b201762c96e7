/*
 * Maps Android package names to their AncsAppType bit. Each constant pairs one package with one
 * type, and getAppType scans the constants in declaration order. It returns the type of the first
 * constant whose package matches, or OTHER when none does.
 */
package app.ralnovan.ancs;

/**
 * The apps that have their own {@link AncsAppType}; any other package is {@link AncsAppType#OTHER}.
 */
public enum AncsAppPlatform {
    WeChat("com.tencent.mm", AncsAppType.WECHAT),
    QQ("com.tencent.mobileqq", AncsAppType.QQ),
    Sina("com.sina.weibo", AncsAppType.SINA),
    Alipay("com.eg.android.AlipayGphone", AncsAppType.ALIPAY),
    DingDing("com.alibaba.android.rimet", AncsAppType.DINGDING),
    Facebook("com.facebook.katana", AncsAppType.FACEBOOK),
    Twitter("com.twitter.android", AncsAppType.TWITTER),
    WhatsApp("com.whatsapp", AncsAppType.WHATSAPP),
    Line("jp.naver.line.android", AncsAppType.LINE),
    LinkedIn("com.linkedin.android", AncsAppType.LINKEDIN),
    Skype("com.skype.raider", AncsAppType.SKYPE);

    private final String mPackageName;
    private final int mAppType;

    AncsAppPlatform(String packageName, @AncsAppType int appType) {
        mPackageName = packageName;
        mAppType = appType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @AncsAppType
    public static int getAppType(String packageName) {
        for (AncsAppPlatform platform : values()) {
            // equals is called on the stored name, so a null packageName matches nothing and
            // yields OTHER instead of throwing.
            if (platform.mPackageName.equals(packageName)) {
                return platform.mAppType;
            }
        }
        return AncsAppType.OTHER;
    }
}
