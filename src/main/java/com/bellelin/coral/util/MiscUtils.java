/*
 * Reports whether a package is installed: a PackageInfo lookup that throws NameNotFoundException
 * means not installed.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MiscUtils {

    public static boolean hasInstalled(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private MiscUtils() {}

}
