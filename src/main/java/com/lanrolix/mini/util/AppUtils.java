/*
 * Static helpers over the application context held by BaseApplication: resource lookups, dp and sp
 * to pixel conversion, main-thread checks and dispatch through the application handler, short
 * toasts, and screen and status bar heights. The status bar height is read once by reflection and
 * cached in a static field, and the current activity is a static slot that callers set and read.
 */
package com.lanrolix.mini.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import com.lanrolix.BaseApplication;

import java.lang.reflect.Field;

public class AppUtils {
    /**
     * Fixed request codes; requestCodeE carries the same value as requestCodeB, 17.
     */
    public static int requestCodeA = 15;
    public static int requestCodeB = 17;
    public static int requestCodeC = 19;
    public static int requestCodeD = 21;
    public static int requestCodeE = requestCodeB;

    private static int defaultFlag = 1;
    /**
     * Cached status bar height in pixels; -1 means it has not been read yet or the last read
     * failed.
     */
    private static int statusBarHeight = -1;

    public static Context getAppContext() {
        return BaseApplication.getContext();
    }

    /**
     * Holds whichever activity was last passed to setCurrentActivity; null until then.
     */
    private static Activity currentActivity;
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static String getString(int resId) {
        Resources resources = getAppContext().getResources();
        return resources.getString(resId);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative results: a
        // density of 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28.
        return (int)(getAppContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    public static int spToPx(float sp) {
        return (int) (getAppContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }

    public static Handler getMainHandler() {
        return BaseApplication.getHandler();
    }

    public static boolean isOnMainThread() {
        // True only when the calling thread's id equals the main thread id recorded by
        // BaseApplication.
        return BaseApplication.getMainThreadId() == Process.myTid();
    }


    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued on the main handler and runs later.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        getMainHandler().postDelayed(runnable, delay);
    }

    public static int getColor(int resId) {
        Resources resources = getAppContext().getResources();
        return resources.getColor(resId);
    }

    /**
     * Callable from any thread, because the toast is built and shown through runOnUiThread.
     */
    public static void showToast(final String message) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static int getScreenHeight(Context context) {
        // The context must be an Activity, or the cast throws. From SDK 19 the full display height
        // is returned; below it the cached status bar height is subtracted.
        if (Build.VERSION.SDK_INT >= 19) {
            return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        } else {
            return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(context);
        }
    }


    public static int getStatusBarHeight(Context context) {
        // The lookup runs only while the cache holds -1; any exception in the reflection is
        // swallowed, the cache stays -1, and the next call tries again.
        if (statusBarHeight == -1) {
            try {
                // read the status bar height id from the internal dimension resources
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

            } catch (Exception e) {
            }
        }

        return statusBarHeight;
    }
}
