/*
 * Writes debug and error lines to the Android log. Each line is prefixed with the class and method
 * of the first stack frame outside a class named Logger. Debug output passes through minLevel
 * using the LogLevel order, and debug lines tagged "RxJavaTest" are dropped. Error output has no
 * level check.
 */
package com.lanrolix.opengl.util;

import android.util.Log;

public class Logger {
    /**
     * Declaration order sets the levels from NONE up to VERBOSE. isEnabledFor is true when this
     * level is at or above the threshold: VERBOSE (5) against DEBUG (4) passes, while INFO (3)
     * against DEBUG fails.
     */
    public enum LogLevel {
        /**
         * 无日志
         */
        NONE,
        /**
         * 错误日志
         */
        ERROR,
        /**
         * 警告日志
         */
        WARNING,
        /**
         * 一般的日志
         */
        INFO,
        /**
         * 调试日志
         */
        DEBUG,
        VERBOSE;
        public static LogLevel DEFAULT_LEVEL = VERBOSE;

        public boolean isEnabledFor(LogLevel threshold) {
            return this.compareTo(threshold) >= 0;
        }
    }

    private static String TAG = "zhangsan";
    private static String PREFIX = "";
    /**
     * Only logDebugWithObject checks this level. Setting it below DEBUG silences debug output.
     */
    private static LogLevel minLevel = LogLevel.VERBOSE;

    public static boolean traceEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean errorEnabled = false;

    public static void logDebug(String debug) {
        logDebugTagged(TAG, debug);
    }

    public static void logDebugTagged(String tag, String debug) {
        // Debug lines with this one tag are dropped before any level check.
        if (!"RxJavaTest".equals(tag)) {
            logDebugWithObject(tag, null, debug);
        }
    }

    public static void logDebugWithObject(String tag, Object obj, String debug) {
        if (minLevel.isEnabledFor(LogLevel.DEBUG)) {
            String log = "";
            // A new Throwable supplies the stack. The first frame whose simple class name is not
            // "Logger" gives the class and method used in the message.
            Throwable t = new Throwable();
            StackTraceElement[] stackTraceElements = t.getStackTrace();
            if (stackTraceElements != null) {
                int i = 0;
                while (i < stackTraceElements.length) {
                    StackTraceElement e = stackTraceElements[i];
                    String className = simpleClassName(e.getClassName());
                    String methodName = e.getMethodName();
                    // The match is on the simple name, so a class named Logger in any package is
                    // skipped too. Inner classes keep their "$" name, such as
                    // TouchGestureDetector$LongPressTask.
                    if (!className.equals("Logger")) {
                        // When obj is given, its description replaces the class name, but the
                        // method name still comes from the frame.
                        log = "调用了对象" + (obj != null ? describeObject(obj) : className) + "的";
                        log += methodName;
                        log += "方法";
                        break;
                    }
                    ++i;
                }
            }
            // If no frame outside Logger is found, log stays empty and the line starts with a
            // comma.
            Log.d(tag, log + "," + debug);
        }
    }

    /**
     * Keeps the text after the last dot: "a.b.Car" becomes "Car". A null name or one without a dot
     * is returned unchanged.
     */
    public static String simpleClassName(String className) {
        //com.taobao.car.Car -> Car.
        if (className != null && className.contains(".")) {
            String[] names = className.split("\\.");
            if (names != null && names.length > 0) {
                className = names[names.length - 1];
            }
        }
        return className;
    }

    /**
     * Uses toString unless it contains "@", as the default Object form does; in that case it uses
     * the simple class name. Null gives an empty string.
     */
    public static String describeObject(Object object) {
        String objectStr = "";
        if (object != null) {
            objectStr = object.toString();
            if (objectStr.contains("@")) {
                objectStr = simpleClassName(object.getClass().getName());
            }
        }
        return objectStr;
    }

    public static void logError(String msg) {
        logErrorTagged(TAG, msg, null);
    }

    /**
     * Finds the caller with the same frame walk as the debug path, but is never filtered by level
     * or tag.
     */
    public static void logErrorTagged(String tag, String msg, Throwable tr) {
        String log = "";
        Throwable t = new Throwable();
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        if (stackTraceElements != null) {
            int i = 0;
            while (i < stackTraceElements.length) {
                StackTraceElement e = stackTraceElements[i];
                String className = simpleClassName(e.getClassName());
                String methodName = e.getMethodName();
                if (!className.equals("Logger")) {
                    log = "调用了对象" + className + "的";
                    log += methodName;
                    log += "方法";
                    break;
                }
                ++i;
            }
        }
        Log.e(tag, log + "," + msg);
    }
}
