package com.galnera.zeroshop.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities: each base activity pushes itself when created and pops itself
 * when destroyed.
 */
public class ScreenManager {

    private static ScreenManager sInstance;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static synchronized ScreenManager getScreenManager() {
        if (sInstance == null) {
            sInstance = new ScreenManager();
        }
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        // Entries of an earlier application object (a restarted process) are no longer live.
        if (!mActivities.isEmpty() && mActivities.get(0).getApplication() != activity.getApplication()) {
            mActivities.clear();
        }
        mActivities.add(activity);
    }

    public void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public int getSize() {
        return mActivities.size();
    }

    /**
     * Finishes every activity that is not of the given class.
     */
    public void popAllActivityExceptOne(Class<?> keep) {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (activity.getClass() != keep) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }
}
