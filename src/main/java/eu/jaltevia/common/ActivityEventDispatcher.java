/*
 * A single process-wide dispatcher that fans activity results out to registered listeners;
 * MainPlayerNativeActivity feeds it from onActivityResult. The list is a synchronized list.
 * dispatch and subscribe also lock on it explicitly, so iteration and the contains-then-add check
 * are each atomic, while remove relies on the list's own lock. Null and duplicate listeners are
 * rejected and logged.
 */
package eu.jaltevia.common;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityEventDispatcher {

    private static final String TAG = ActivityEventDispatcher.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityEventDispatcher instance = new ActivityEventDispatcher();

    private List<ActivityEventsListener> activityEventListeners = Collections.synchronizedList(new ArrayList<ActivityEventsListener>());

    private ActivityEventDispatcher() {
    }

    public static ActivityEventDispatcher getInstance() {
        return instance;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (activityEventListeners) {
            // A listener must not subscribe or unsubscribe from inside onActivityResult on this
            // thread, because the lock is reentrant and changing the list during this loop throws
            // ConcurrentModificationException.
            for (ActivityEventsListener activityEventsListener : activityEventListeners) {
                activityEventsListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void subscribeForActivityEvents(ActivityEventsListener listener) {
        if (listener != null) {
            synchronized (activityEventListeners) {
                // Duplicates are detected with the listeners' equals, so one listener registered
                // twice still receives each result once.
                if (!activityEventListeners.contains(listener)) {
                    activityEventListeners.add(listener);
                } else {
                    Log.w(TAG, "Already subscribed");
                }
            }
        } else {
            Log.e(TAG, "Cannot subscribe with null listener");
        }
    }

    public void unsubscribeFromActivityEvents(ActivityEventsListener listener) {
        if (listener != null) {
            activityEventListeners.remove(listener);
        } else {
            Log.e(TAG, "Cannot unsubscribe with null listener");
        }
    }
}
