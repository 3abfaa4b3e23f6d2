/*
 * Process-wide singleton that tracks activities registered through addActivity. They can then be
 * finished one at a time or all together, and the process can be ended.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class ScreenManager {

    private static ScreenManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈并结束该Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The activity is removed from the stack even if it was already finishing; only the
            // finish call is skipped in that case.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // A copy is taken and the stack cleared first, so the loop works on a fixed list.
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public int getActivityListSize() {
        return activityStack.size();
    }

    /**
     * 退出应用
     */
    public void AppExit() {
        finishAllActivity();
        // The process ends straight after the finish calls are issued, without waiting for the
        // activities' teardown.
        System.exit(0);
    }
}
