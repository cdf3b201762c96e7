// Stand-in for Umeng's share SDK (com.umeng.socialize.utils.SocializeUtils), not the real library:
// closes a dialog if it is showing.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
