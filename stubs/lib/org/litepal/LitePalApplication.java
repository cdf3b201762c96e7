// Stand-in for LitePal's org.litepal.LitePalApplication, not the real library: the application base class that
// keeps the context the row tables are opened with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
