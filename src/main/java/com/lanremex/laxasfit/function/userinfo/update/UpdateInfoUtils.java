/*
 * One shared instance keeps a list of UserListener objects and calls update on each one when
 * updateUserInfo runs.
 */
package com.lanremex.laxasfit.function.userinfo.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners that the user's profile changed.
 */
public class UpdateInfoUtils {
    private static final UpdateInfoUtils instance = new UpdateInfoUtils();
    private final List<UserListener> listeners = new ArrayList<>();

    public static UpdateInfoUtils init() {
        return instance;
    }

    public void addListener(UserListener listener) {
        // A listener that is already present, by equals, is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void updateUserInfo() {
        // A copy is walked, so a listener added during update doesn't break the loop.
        for (UserListener listener : new ArrayList<>(listeners)) {
            listener.update();
        }
    }
}
