/*
 * Keeps the chosen SkinType by name in its own preferences file. init must run before a different
 * skin is set, while reading before init gives the light skin.
 */
package com.lhzl.skin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current skin, kept across starts. Changing it tells SkinChangeHelper's listeners.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    private static final String KEY_SKIN = "key_skin_type";
    private SharedPreferences preferences;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
        SkinChangeHelper.getInstance().listeners.clear();
    }

    public SkinType getCurSkinType() {
        if (preferences == null) {
            return SkinType.SKIN_LIST_LIGHT;
        }
        // With nothing saved this gives SKIN_LIST_LIGHT; a stored name that matches no constant
        // makes valueOf throw.
        return SkinType.valueOf(preferences.getString(KEY_SKIN, SkinType.SKIN_LIST_LIGHT.name()));
    }

    public void setCurSkinType(SkinType skinType) {
        // Setting the same skin returns early, so listeners only hear of real changes.
        if (skinType == getCurSkinType()) {
            return;
        }
        // Saved before listeners are told, so they read the new type.
        preferences.edit().putString(KEY_SKIN, skinType.name()).apply();
        SkinChangeHelper.getInstance().notifySkinChange();
    }
}
