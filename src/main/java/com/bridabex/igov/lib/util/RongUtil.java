package com.bridabex.igov.lib.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

public class RongUtil {
    /**
     * 判断App是否在前台运行
     * @param context
     * @return
     */
    public static boolean isAppRunningForeground(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        return context.getPackageName().equalsIgnoreCase(taskList.get(0).baseActivity.getPackageName());

    }

    /**
     * 判断是否锁屏
     * @param context
     * @return
     */
    public static boolean isLockScreenOn(Context context){
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, meaning the lock screen is showing.
        return  mKeyguardManager.inKeyguardRestrictedInputMode();
    }
    /**
     * 判断屏幕是否亮着
     */
    public static boolean isScreenOn(Context ctx) {
        PowerManager pm = (PowerManager) ctx
                .getSystemService(Context.POWER_SERVICE);
        //true if the device is in an interactive state
        // This is independent of the lock state, because a lit screen can still be locked.
        return pm.isScreenOn();
    }
}
