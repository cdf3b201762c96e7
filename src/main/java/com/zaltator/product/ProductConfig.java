/*
 * Picks one FlavorDelegate through hard-coded boolean flavor switches and forwards the app's
 * product lookups (scan filters, DFU prefix, device type, app target, WeChat app id) to it, next
 * to fixed service addresses and an installed-package check. The delegate is built once, when the
 * class initializes, and is final, so changing a switch later affects derived checks such as
 * isGoogleFit but never the delegate already chosen.
 */
package com.zaltator.product;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltator.product.flavors.AbyxFlavorImpl;
import com.zaltator.product.flavors.DefaultFlavorImpl;
import com.zaltator.product.flavors.FlavorDelegate;
import com.zaltator.product.flavors.MansproFlavorImpl;
import com.zaltator.product.flavors.MtkFlavorImpl;
import com.zaltator.product.flavors.OmniWatchFlavorImpl;
import com.zaltator.product.flavors.SmartWatchFlavorImpl;
import com.zaltator.product.flavors.TencentFlavorImpl;
import com.zaltator.product.flavors.TinwooFlavorImpl;
import com.zaltator.product.flavors.WeltbildFlavorImpl;
import com.zaltator.product.flavors.WranglerFlavorImpl;
import com.zaltator.product.flavors.YirsurFlavorImpl;
import com.zaltator.protocol.scanner.BHFilterItem;

public class ProductConfig {

    public static final String HTTP_URL_APP_UPDATE = "http://vendor-host.example/cust/ctfit/test/ctfit.json";
    public static final String HTTP_URL_FILTER = "http://vendor-host.example/uploads/firmware/bh_scan_filter.json";
    /**
     * Format string that takes, in order, a string device model, an integer version and a string
     * device id: String.format with "Z7", 12 and "abc" fills devicemodel=Z7&ver=12&did=abc, while
     * a non-integer in the %d slot throws IllegalFormatConversionException.
     */
    public static String HTTP_URL_FIRMWARE_UPGRADE = "http://vendor-host.example/ota2/ctupgrade/check.php?devicemodel=%s&ver=%d&did=%s";
    /** 天气服务（BHWeatherTask：GET 地址?lat=..&lon=..）；未设置就不查询 */
    public static String HTTP_URL_WEATHER = null;

    public static String FLAVOR = "tinwoo";
    private static final FlavorDelegate sFlavorDelegate = getFlavorDelegate();

    /**
     * The first true check wins, so branch order decides when several switches are true. With the
     * flags as written, only isTinwooFlavor is true among those checked, which gives
     * TinwooFlavorImpl. DefaultFlavorImpl is returned when none is true.
     */
    private static FlavorDelegate getFlavorDelegate() {
        if (isTencent()) {
            return new TencentFlavorImpl();
        } else if (isManspro()) {
            return new MansproFlavorImpl();
        } else if (isWeltbild()) {
            return new WeltbildFlavorImpl();
        } else if (isOmniWatch()) {
            return new OmniWatchFlavorImpl();
        } else if (isMtkFlavor()) {
            return new MtkFlavorImpl();
        } else if (isSmartWatch()) {
            return new SmartWatchFlavorImpl();
        } else if (isAbyxFlavor()) {
            return new AbyxFlavorImpl();
        } else if (isTinwooFlavor()) {
            return new TinwooFlavorImpl();
        } else if (isYirsurFlavor()) {
            return new YirsurFlavorImpl();
        } else if (isWrangler()) {
            return new WranglerFlavorImpl();
        } else {
            return new DefaultFlavorImpl();
        }
    }

    public static boolean isWeltbild() {
        return false;
    }

    public static boolean isTencent() {
        return false;
    }

    public static boolean isWrangler() { return false; }

    public static boolean isManspro() {
        return false;
    }

    public static boolean isCtfit() {
        return false;
    }

    /**
     * True with the current constants, because isTinwooFlavor returns true.
     */
    public static boolean isZAndS() {
        return isCtfit() || isTinwooFlavor();
    }

    public static boolean isOmniWatch() {
        return false;
    }

    public static boolean isMtkFlavor() {
        return false;
    }

    public static boolean isSmartWatch() {
        return false;
    }

    private static boolean isAbyxsFlavor() {
        return false;
    }

    public static boolean isAbyxpFlavor() {
        return false;
    }

    public static boolean isAbyxFlavor() {
        return isAbyxsFlavor() || isAbyxpFlavor();
    }

    public static boolean isTinwooFlavor() {
        return true;
    }

    public static boolean isYirsurFlavor() { return false;}

    /**
     * This check and isZaltaTor below both evaluate to true at present through isTinwooFlavor.
     * They re-read the switches on each call instead of caching the result.
     */
    public static boolean isGoogleFit() {
        return isCtfit() || isWeltbild() || isSmartWatch() || isTinwooFlavor() || isYirsurFlavor();
    }

    public static boolean isZaltaTor() {
        return isMtkFlavor() || isOmniWatch() || isSmartWatch() || isAbyxFlavor() || isTinwooFlavor() || isYirsurFlavor();
    }

    /**
     * Returns whatever array the delegate hands out. The shown flavor classes return their static
     * array itself rather than a copy, so changing an element here changes every later lookup in
     * the process.
     */
    public static BHFilterItem[] getFilterItems() {
        return sFlavorDelegate.defaultFilters();
    }

    /**
     * For delegates built on FlavorBase this is a first-prefix-match scan of the filter list,
     * giving null for an empty name or when nothing matches.
     */
    public static String findDfuPrefix(String str) {
        return sFlavorDelegate.findDfuPrefix(str);
    }

    public static String getAppTarget() {
        return sFlavorDelegate.getAppTarget();
    }

    public static String getDeviceType(String str) {
        return sFlavorDelegate.getDeviceType(str);
    }

    public static String getAppIdForWeChat() { return sFlavorDelegate.getAppIdForWeChat(); }

    public static boolean isPermissionx = false;
    /**
     * A null or empty name returns false before the context is touched. Otherwise PackageManager
     * is asked for the application info, where GET_UNINSTALLED_PACKAGES also counts packages
     * removed with their data kept, and NameNotFoundException is turned into false.
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLoggableFlavor() {
        return false;
    }
}
