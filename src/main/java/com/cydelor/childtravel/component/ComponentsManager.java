/*
 * Holds one process-wide list of Activity objects. Screens add themselves with pushComponent, and
 * popAllComponent finishes the ones still open and empties the list.
 */
package com.cydelor.childtravel.component;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the screens that registered themselves, so that they can all be closed at once. */
public class ComponentsManager {
    private static ComponentsManager manager;
    private final List<Activity> components = new ArrayList<Activity>();

    /**
     * Synchronized so that two threads calling it for the first time at once cannot create two
     * managers.
     */
    public static synchronized ComponentsManager getComponentManager() {
        if (manager == null) {
            manager = new ComponentsManager();
        }
        return manager;
    }

    public void pushComponent(Activity activity) {
        // Duplicates are kept; nothing removes an entry except popAllComponent.
        components.add(activity);
    }

    /** Finishes every registered screen that is still open. */
    public void popAllComponent() {
        for (Activity activity : components) {
            // If the same Activity was pushed twice, it is finished once: after the first
            // finish(), isFinishing() returns true, so the second entry is skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop, not during it, avoids a ConcurrentModificationException from
        // changing the list while it is being iterated.
        components.clear();
    }
}
