/*
 * Checks whether a given Service class appears among the running services reported by
 * ActivityManager.
 */
package com.bririvia.bohaojingling.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
    private Context mContext;

    public ServiceUtil(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isServiceRun(Context context, Class serviceClazz) {
        boolean isRun = false;
        ActivityManager activityManager;
        List<ActivityManager.RunningServiceInfo> list;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 entries are examined, so a running service beyond that limit reports
        // false.
        list = activityManager.getRunningServices(30);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(serviceClazz.getName())) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }
}
