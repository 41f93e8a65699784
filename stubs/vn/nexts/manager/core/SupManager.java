/*
 * Stand-in for the maker's own SupManager SDK, which no registry serves. It keeps one instance
 * and its startService() does nothing; it only lets the app's calls run.
 */
package vn.nexts.manager.core;

import android.content.Context;

public class SupManager {
    private static SupManager instance;

    private SupManager() {
    }

    public static synchronized SupManager getInstance(Context context) {
        if (instance == null) {
            instance = new SupManager();
        }
        return instance;
    }

    public void startService() {
    }
}
