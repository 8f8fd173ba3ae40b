package com.bellelin.coral.util;

import android.annotation.TargetApi;
import android.os.Environment;

/**
 * 关于 SDCard 的工具类
 *
 * 用于检查和判断 SDCard 是否存在
 */

public class SDCardUtils {

    private SDCardUtils() {}

    /**
     * Check if external storage is available.
     *
     * @return True if external storage is mounted or built-in, false
     *         otherwise.
     */
    public static boolean hasExternalStorage() {
        // This returns true when storage is mounted, and also when it is built-in even if it is
        // not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !isExternalStorageRemovable();
    }

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     *         otherwise.
     */
    @TargetApi(9)
    public static boolean isExternalStorageRemovable() {
        // When hasGingerbread() is false, storage counts as removable, so hasExternalStorage()
        // depends only on the mount state.
        if (UIUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

}
