/*
 * Check the top activity of the most recent task through ActivityManager.getRunningTasks. A caller
 * passes a fully qualified class name.
 */
package com.bellelin.coral.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityManagerUtils {

    /**
     * 判断当前Activity正在前台显示
     */
    public static boolean isActivityTop(Context context, String topActivityName) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested. An empty list returns false before topActivity is read.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        if (taskList.size() > 0 && topActivityName.equals(taskList.get(0).topActivity.getClassName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断Activity是否在运行
     */
    public static boolean isActivityRun(Context context, String activityName) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // With a limit of 1, this checks only the top activity of the most recent task, as
        // isActivityTop does. An empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        boolean isAppRuning = false;
        for (ActivityManager.RunningTaskInfo info : taskList) {
            if (info.topActivity.getClassName().equals(activityName)) {
                isAppRuning = true;
                // find it, break
                break;
            }
        }
        return isAppRuning;
    }
}
