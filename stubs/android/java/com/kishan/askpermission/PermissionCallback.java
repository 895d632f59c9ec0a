/*
 * Stand-in for the AskPermission library's callback (com.kishan.askpermission), which is not
 * served: written from the app's callers only.
 */
package com.kishan.askpermission;

public interface PermissionCallback {
    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode);
}
