package com.syvorio.app.eyoubika.Lib.Helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {

    /**
     * @return the versionName of the app's manifest, or "" when it can't be read
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
