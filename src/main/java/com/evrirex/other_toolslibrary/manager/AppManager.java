package com.evrirex.other_toolslibrary.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's live activities, newest last. Filled by ActivityLifecycleAdapter; read from
 * any thread (the network layer asks for the top activity from OkHttp's threads), so access is
 * synchronized.
 */
public class AppManager {

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice keeps two entries; delActivity removes only one.
        activities.add(activity);
    }

    public synchronized void delActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 当前（最后创建且未销毁的）Activity；没有时为 null
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 结束并移除该类的所有 Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Iterates a copy so removing from activities does not throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                // Its later onActivityDestroyed finds it already removed, and remove is then a
                // no-op.
                activity.finish();
            }
        }
    }
}
