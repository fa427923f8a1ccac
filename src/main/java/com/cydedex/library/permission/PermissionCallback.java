package com.cydedex.library.permission;

/**
 * The answer to a {@link PermissionRequest}: every permission granted, or at least one denied.
 */
public interface PermissionCallback {

    void onGranted(int requestCode);

    void onDenied(int requestCode);
}
