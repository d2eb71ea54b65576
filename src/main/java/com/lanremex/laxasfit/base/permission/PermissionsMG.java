/*
 * Used as with(activity).permission(list).request(callback). When every permission is already
 * granted, the callback runs at once with all set to true. Otherwise a view-less RequestFragment
 * is added to the activity; in onCreate it launches the system dialog. It then splits the answers
 * into granted and denied, removes itself and reports. The activity must be a FragmentActivity, or
 * the cast in request throws ClassCastException.
 */
package com.lanremex.laxasfit.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions through a headless fragment and reports the result.
 */
public class PermissionsMG {
    private final Activity activity;
    private List<String> permissions = new ArrayList<>();

    private PermissionsMG(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for an empty list, because the loop finds nothing to reject.
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionsMG with(Activity activity) {
        return new PermissionsMG(activity);
    }

    public PermissionsMG permission(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * With the default empty list, isHasPermission is true and hasPermission is called immediately
     * with that empty list.
     */
    public void request(OnPermissionCallback callback) {
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        // Both fields are set before the commit, so they are in place when the fragment's onCreate
        // launches the request.
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;
        /**
         * registerForActivityResult must be called before the fragment is created. As a field
         * initializer it runs in the constructor, which meets that rule.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // A permission missing from the result map, for example when the dialog is dismissed,
            // is not TRUE and so counts as denied.
            for (String permission : permissions) {
                (Boolean.TRUE.equals(result.get(permission)) ? granted : denied).add(permission);
            }
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
            } else {
                // The flag looks only at the first denied permission. It is true when no rationale
                // would be shown for it, as after the user asked not to be asked again.
                callback.noPermission(denied, !shouldShowRequestPermissionRationale(denied.get(0)));
            }
        }
    }
}
