/*
 * Maps the phone's default locale to the watch language code. The lookup matches the locale's
 * language code against a fixed list, and its index picks the matching BHLanguage mask.
 * getAppLanMask, getSupportLanguage and getSystemLanguage all share that single lookup. Any
 * language not in the list falls back to English.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.annotations.BHLanguage;

import java.util.Locale;

/**
 * 手机语言与手表语言（用户信息 unitSet 的高 4 位，见 BHLanguage）的对应。
 */
public class BHLanguageHelper {

    public static final Locale LOCALE_SPANISH = new Locale("es");
    public static final Locale LOCALE_PORTUGUESE = new Locale("pt");
    public static final Locale LOCALE_SWEDISH = new Locale("sv");
    public static final Locale LOCALE_RUSSIAN = new Locale("ru");
    public static final Locale LOCALE_TURKEY = new Locale("tr");
    public static final Locale LOCALE_THAI = new Locale("th");
    public static final Locale LOCALE_VIETNAMESE = new Locale("vi");
    public static final Locale LOCALE_ARAB = new Locale("ar");

    /**
     * LANGUAGES and MASKS are parallel arrays: entry i of one belongs to entry i of the other. Any
     * language added or reordered must be changed in both, at the same position and with the same
     * length.
     */
    private static final String[] LANGUAGES = {
            "en", "zh", "ja", "de", "it", "ko", "ro", "fr",
            "es", "pt", "ru", "th", "hu", "tr", "sv"};
    private static final byte[] MASKS = {
            BHLanguage.EN, BHLanguage.CN, BHLanguage.JAPAN, BHLanguage.GERMAN, BHLanguage.ITALY,
            BHLanguage.KOREAN, BHLanguage.ROMANIAN, BHLanguage.FRENCH, BHLanguage.SPANISH,
            BHLanguage.PORTUGUESE, BHLanguage.RUSSIAN, BHLanguage.THAI, BHLanguage.XIONGYALI,
            BHLanguage.TURKEY, BHLanguage.SWEDISH};

    private static int indexOfSystemLanguage() {
        // Only the language part of the locale is compared, so every region of one language (for
        // example any "zh" or "pt" locale) maps to the same watch language.
        String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return -1;
    }

    /** 手机语言的手表语言掩码；手表不支持的语言用英文。 */
    public static byte getAppLanMask() {
        int index = indexOfSystemLanguage();
        // A miss returns -1 from the lookup and is sent to the watch as English rather than
        // failing.
        return index < 0 ? BHLanguage.EN : MASKS[index];
    }

    /** 手表是否支持手机当前的语言 */
    public static boolean getSupportLanguage() {
        return indexOfSystemLanguage() >= 0;
    }

    /** 语言编号（掩码的高 4 位：0 英文，1 中文…） */
    public static int getSystemLanguage() {
        // The byte is sign-extended by the shift, so masking with 0x0F is what keeps the result in
        // 0–15 for masks with the top bit set.
        return (getAppLanMask() >> 4) & 0x0F;
    }
}
