package com.lanrolix;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.lanrolix.mini.secret.SecretDaoMaster;
import com.lanrolix.mini.secret.SecretDaoSession;
import com.lanrolix.opengl.util.BitmapUtils;

/**
 * The application: hands out the app context, a main-thread handler and the greenDAO session of
 * the secret album, and holds whether this start is the app's first.
 */
public class BaseApplication extends Application {
    private static Context context;
    private static Handler handler;
    private static int mainThreadId;
    private static SecretDaoSession daoSession;
    private static boolean isAppFirstOpen;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BitmapUtils.setContext(context);
        handler = new Handler();
        mainThreadId = Process.myTid();
        daoSession = new SecretDaoMaster(new SecretDaoMaster.DevOpenHelper(this, "secret.db").getWritableDb()).newSession();
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static SecretDaoSession getDaoSession() {
        return daoSession;
    }

    public static void setIsAppFirstOpen(boolean firstOpen) {
        isAppFirstOpen = firstOpen;
    }
}
