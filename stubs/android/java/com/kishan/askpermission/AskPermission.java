/*
 * Stand-in for the AskPermission library (com.kishan.askpermission), which is not served: written
 * from the app's callers only. When every permission is already granted, the callback hears
 * "granted" at once. Otherwise a headless child fragment of the asking fragment requests them with
 * the platform runtime-permission dialog and reports granted (all granted) or denied when the
 * answer arrives, so the asking fragment need not forward onRequestPermissionsResult.
 */
package com.kishan.askpermission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class AskPermission {

    public static class Builder {
        private final Fragment fragment;
        private String[] permissions = new String[0];
        private PermissionCallback callback;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void request(int requestCode) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(fragment.getContext(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                callback.onPermissionsGranted(requestCode);
                return;
            }
            RequestFragment requestFragment = new RequestFragment();
            requestFragment.callback = callback;
            fragment.getChildFragmentManager().beginTransaction()
                    .add(requestFragment, "AskPermission" + requestCode)
                    .commitNow();
            requestFragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Receives the answer of the permission dialog, tells the callback and removes itself.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (callback != null) {
                if (allGranted) {
                    callback.onPermissionsGranted(requestCode);
                } else {
                    callback.onPermissionsDenied(requestCode);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
