/*
 * Receives the outcome of a request: either the granted list with an all flag, or the denied list
 * with the flag PermissionsMG derives from the first denied permission.
 */
package com.lanremex.laxasfit.base.permission;

import java.util.List;

public interface OnPermissionCallback {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean quick);
}
