/*
 * Maps the phone's current system language to one of six integer codes. On API 24 and later it
 * reads the first entry of the default LocaleList, and before that the default Locale.
 * getSystemLanguageStatus runs isChina and then isSystemLanType in a fixed order and falls back to
 * English.
 */
package ce.com.cenewbluesdk.uitl;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

//手机系统相关工具类
public class BleSystemUtils {
    public static final int LAN_ENGLISH = 0;
    public static final int LAN_CHINA = 1;
    public static final int LAN_SPANISH = 2;
    public static final int LAN_ITALIAN = 3;
    public static final int LAN_PORTUGUESE = 4;
    public static final int LAN_FRENCH = 5;

    /**
     * Chinese is tested first, then Spanish, Italian, Portuguese and French, and the first match
     * wins; any other language yields LAN_ENGLISH.
     */
    public static int getSystemLanguageStatus() {
        if (isChina()) {
            return LAN_CHINA;
        } else if (isSystemLanType("es")) {
            return LAN_SPANISH;
        } else if (isSystemLanType("it")) {
            return LAN_ITALIAN;
        } else if (isSystemLanType("pt")) {
            return LAN_PORTUGUESE;
        } else if (isSystemLanType("fr")) {
            return LAN_FRENCH;
        } else {
            return LAN_ENGLISH;
        }
    }

    public static boolean isChina() {
        String lang;
        if (Build.VERSION.SDK_INT >= 24) {
            lang = LocaleList.getDefault().get(0).getLanguage();
            // This is a substring test on the language code rather than an equality check, so any
            // code containing "zh" counts as Chinese.
            if (!lang.contains("zh")) {
                return false;
            } else {
                return true;
            }
        } else {
            lang = Locale.getDefault().getLanguage();
            if (!lang.contains("zh")) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean isSystemLanType(String type) {
        String lang;
        if (Build.VERSION.SDK_INT >= 24) {
            lang = LocaleList.getDefault().get(0).getLanguage();
            // Only this branch logs, so devices below API 24 print nothing here.
            Log.d("devlog", "lang =" + lang);
            if (!lang.contains(type)) {
                return false;
            } else {
                return true;
            }
        } else {
            lang = Locale.getDefault().getLanguage();
            if (!lang.contains(type)) {
                return false;
            } else {
                return true;
            }
        }
    }
}
