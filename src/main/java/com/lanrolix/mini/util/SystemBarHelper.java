/*
 * Adds tint views for translucent status and navigation bars to an activity's decor view, and
 * measures the system bars those views must cover. The constructor reads the theme and window
 * flags to decide which bars are translucent, captures bar sizes and orientation in a BarMetrics,
 * and then adds the status tint and, only if a navigation bar exists, the navigation tint, both
 * hidden and transparent. A static initializer reads system properties once by reflection: whether
 * the UI reports MIUI V6 or V7, which is the only case where setStatusBarDarkMode acts, and an
 * emulator main-keys value that overrides the navigation bar check.
 */
package com.lanrolix.mini.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemBarHelper {

    /**
     * True only when the MIUI version property reads exactly "V7" or "V6"; it stays false if the
     * reflection fails.
     */
    private static boolean isMiui = false;

    /**
     * Stays null when SystemProperties could not be reached. hasSoftNavBar treats "1" as no soft
     * navigation bar and "0" as having one.
     */
    private static String emulatorMainKeys = null;

    static {
        Method method = null;
        try {
            // SystemProperties.get is static, so the object passed to invoke is ignored.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            method = spClz.getDeclaredMethod("get", String.class);
            String miuiVersion = (String) method.invoke(spClz, "ro.miui.ui.version.name");
            isMiui = "V7".equals(miuiVersion)
                    || "V6".equals((String) method.invoke(spClz, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (method != null) {
                try {
                    // Runs in finally, so it is read even if the MIUI check threw, as long as the
                    // get method was found.
                    emulatorMainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
                } catch (Exception e) {
                    e.printStackTrace();
                    emulatorMainKeys = null;
                }
            }
        }
    }

    /**
     * Snapshot taken once in the constructor. Later orientation changes are not reflected until a
     * new helper is built.
     */
    private final BarMetrics config;

    /**
     * Created only when translucentStatus is true; setTintVisible relies on this.
     */
    private View statusBarView;

    private boolean tintVisible;

    private boolean translucentStatus;

    private View navBarView;

    /**
     * Comes only from the window's FLAG_TRANSLUCENT_NAVIGATION, and is forced false when
     * BarMetrics finds no navigation bar.
     */
    private boolean translucentNavigation;

    /**
     * The theme attribute decides translucentStatus, and the window flags can then turn either bar
     * on. BarMetrics is built before the tints are added because they size themselves from it. The
     * status tint is added after translucentNavigation is final, since its right margin depends on
     * it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarHelper(final Activity activity) {

        Window win = activity.getWindow();

        ViewGroup decorView = (ViewGroup) win.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
            try {
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = false;
            } finally {
                a.recycle();
            }

            WindowManager.LayoutParams localLayoutParams = win.getAttributes();
            if ((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucentStatus = true;
            }

            if ((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                translucentNavigation = true;
            }
        }
        config = new BarMetrics(activity, translucentStatus, translucentNavigation);
        if (!config.hasNavBar()) {
            translucentNavigation = false;
        }

        if (translucentStatus) {
            addStatusBarTint(activity, decorView);
        }

        if (translucentNavigation) {
            addNavBarTint(activity, decorView);
        }


    }

    /**
     * 获取设备的状态栏的高度（以像素为单位）
     */
    public int getStatusBarHeight() {
        return config.getStatusBarHeight();
    }

    /**
     * The guard matters because statusBarView is created only for a translucent status bar;
     * without it the call would fail on a non-translucent one.
     */
    public void setTintVisible(boolean isTintVisible) {
        tintVisible = isTintVisible;
        if (translucentStatus) {
            statusBarView.setVisibility(isTintVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing outside MIUI V6 or V7. Any reflection failure is printed and ignored.
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {

        if (isMiui) {

            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // Reads the static dark-mode flag constant from MIUI's LayoutParams class.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

                // Dark mode passes the flag as the first argument and light mode passes 0, with
                // the flag as the second argument in both cases.
                setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 添加半透明彩色状态栏条
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addStatusBarTint(Context context, ViewGroup decorView) {
        // 绘制状态栏的色彩
        statusBarView = new View(context);

        // Full width and exactly the status bar's height, pinned to the top. It is added to the
        // decor view transparent and GONE, so nothing shows until setTintVisible and a background
        // color are applied.
        ActionBar.LayoutParams le = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());

        le.gravity = Gravity.TOP;

        // With the navigation bar on the right, the status tint stops
        // short of it.
        if (translucentNavigation && !config.isNavBarAtBottom()) {
            le.rightMargin = config.getNavBarWidth();
        }

        statusBarView.setLayoutParams(le);
        statusBarView.setBackgroundColor(Color.TRANSPARENT);
        statusBarView.setVisibility(View.GONE);
        decorView.addView(statusBarView);
    }

    /**
     * Called only when a navigation bar exists and is translucent. The view is added transparent
     * and GONE, like the status tint.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addNavBarTint(Context context, ViewGroup decorView) {

        navBarView = new View(context);
        ActionBar.LayoutParams le;
        // At the bottom the tint is a full-width bar. Otherwise it is a full-height bar on the
        // right edge.
        if (config.isNavBarAtBottom()) {
            le = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, config.getNavBarHeight());
            le.gravity = Gravity.BOTTOM;
        } else {
            le = new ActionBar.LayoutParams(config.getNavBarWidth(), ActionBar.LayoutParams.MATCH_PARENT);
            le.gravity = Gravity.RIGHT;
        }

        navBarView.setLayoutParams(le);
        navBarView.setBackgroundColor(Color.TRANSPARENT);
        navBarView.setVisibility(View.GONE);

        decorView.addView(navBarView);

    }

    /**
     * Holds system bar sizes in pixels and the orientation, all read once in the constructor from
     * platform dimension resources. A value whose resource is missing becomes 0.
     */
    public static class BarMetrics {
        private final boolean portrait;
        private final float smallestWidthDp;
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final int navBarHeight;
        private final int navBarWidth;
        private final boolean hasNavBar;
        private final boolean translucentStatus;
        private final boolean translucentNavigation;

        private BarMetrics(Activity activity, boolean translucentStatus, boolean translucentNavigation) {

            Resources res = activity.getResources();
            // Captured once, so it selects the portrait or landscape navigation bar height
            // resource below.
            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = getSmallestWidthDp(activity);

            statusBarHeight = getDimenByName(res, "status_bar_height");

            actionBarHeight = computeActionBarHeight(activity);
            navBarHeight = computeNavBarHeight(activity);
            navBarWidth = computeNavBarWidth(activity);
            // A navigation bar counts as present only when its height resolves above 0, which
            // needs a soft navigation bar on API 14 or higher.
            hasNavBar = navBarHeight > 0;

            this.translucentStatus = translucentStatus;
            this.translucentNavigation = translucentNavigation;
        }

        /**
         * Resolves the theme's actionBarSize attribute to pixels. Below API 14 it is 0.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeActionBarHeight(Context cxt) {

            int result = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                cxt.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = cxt.getResources().getDimensionPixelSize(tv.resourceId);
            }

            return result;
        }

        /**
         * 0 below API 14 or with no soft navigation bar; otherwise the platform height resource
         * for the current orientation.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavBarHeight(Context cxt) {
            Resources res = cxt.getResources();

            int result = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (hasSoftNavBar(cxt)) {
                    result = getDimenByName(res, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
                }
            }

            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavBarWidth(Context cxt) {

            Resources res = cxt.getResources();

            int result = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (hasSoftNavBar(cxt)) {
                    result = getDimenByName(res, "navigation_bar_width");
                }
            }

            return result;
        }

        /**
         * getIdentifier returns 0 for an unknown name, which gives 0 here instead of a lookup.
         */
        private int getDimenByName(Resources r, String name) {
            int resourceId = r.getIdentifier(name, "dimen", "android");
            return resourceId > 0 ? r.getDimensionPixelSize(resourceId) : 0;
        }

        /**
         * From API 16, real metrics cover the whole display including the system bars. Example:
         * 1080x1920 pixels at density 3.0 gives 360x640 dp, so the result is 360.
         */
        @SuppressLint("NewApi")
        private float getSmallestWidthDp(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }


        public boolean isNavBarAtBottom() {
            // True on a screen at least 600dp wide and in any portrait orientation; otherwise the
            // navigation bar sits on the right.
            return (smallestWidthDp >= 600) || portrait;
        }


        public int getStatusBarHeight() {
            return statusBarHeight;
        }


        public boolean hasNavBar() {
            return hasNavBar;
        }


        public int getNavBarHeight() {
            return navBarHeight;
        }


        public int getNavBarWidth() {
            return navBarWidth;
        }

        /**
         * Order of decisions: the platform's config_showNavigationBar value if that resource
         * exists, overridden by the emulator main-keys property ("1" means no soft bar, "0" means
         * a soft bar). Without the resource, it assumes a soft bar unless a permanent menu key is
         * reported.
         */
        private boolean hasSoftNavBar(Context context) {

            boolean hasSoftwareKeys = true;

            Resources res = context.getResources();

            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id != 0) {
                hasSoftwareKeys = res.getBoolean(id);
                if ("1".equals(emulatorMainKeys)) {
                    hasSoftwareKeys = false;
                } else if ("0".equals(emulatorMainKeys)) {
                    hasSoftwareKeys = true;
                }

            } else {
                //没有配置

                hasSoftwareKeys = !hasPermanentMenuKey(context);
            }


            return hasSoftwareKeys;
        }

        /**
         * Reads ViewConfiguration's private static sHasPermanentMenuKey by reflection. If that
         * fails, it returns false, and hasSoftNavBar then assumes a soft navigation bar.
         */
        private boolean hasPermanentMenuKey(Context context) {

            try {
                ViewConfiguration vc = ViewConfiguration.get(context);
                Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (field != null) {
                    field.setAccessible(true);
                    return field.getBoolean(vc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
