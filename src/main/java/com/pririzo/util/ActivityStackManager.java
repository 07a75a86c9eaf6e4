/*
 * Keeps the app's running activities on a process-wide java.util.Stack. Each push adds an activity
 * on top, and a pop removes the given activity wherever it sits.
 */
package com.pririzo.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's running activities, newest on top
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Stack.remove(Object) takes the element out at any position, not only at the top; an
        // activity that is not in the stack leaves it unchanged.
        activityStack.remove(activity);
    }
}
