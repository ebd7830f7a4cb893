// Stand-in for Fabric Crashlytics (not served here): reports and log lines are written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Only logs; nothing is reported.
     */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            Log.e("Crashlytics", "logException(null)");
            return;
        }
        Log.e("Crashlytics", String.valueOf(throwable), throwable);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }
}
