/*
 * One shared list of listeners that are told when the skin changes. SkinManager fires them and
 * clears them on init.
 */
package com.lhzl.skin;

import java.util.ArrayList;
import java.util.List;

public class SkinChangeHelper {
    private static final SkinChangeHelper instance = new SkinChangeHelper();
    /**
     * Package-visible so SkinManager.init can clear it.
     */
    final List<SkinChangeListener> listeners = new ArrayList<>();

    public interface SkinChangeListener {
        void onSkinChange();
    }

    public static SkinChangeHelper getInstance() {
        return instance;
    }

    public void registerListener(SkinChangeListener listener) {
        // A listener that is already registered, by equals, is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(SkinChangeListener listener) {
        listeners.remove(listener);
    }

    void notifySkinChange() {
        // Loops over a copy, so a listener may unregister itself during the call.
        for (SkinChangeListener listener : new ArrayList<>(listeners)) {
            listener.onSkinChange();
        }
    }
}
