/*
 * Called by UpdateInfoUtils.updateUserInfo when the user's profile has changed.
 */
package com.lanremex.laxasfit.function.userinfo.update;

public interface UserListener {
    void update();
}
