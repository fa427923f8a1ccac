/*
 * Builder-style: with, then requestCode, permission and callback, then request. request checks
 * each permission; if any is missing, it adds AskFragment as a child of the page, which asks the
 * system in onCreate, reports to the same callback and removes itself. The callback must be set
 * before request, since both paths call it.
 */
package com.cydedex.library.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for runtime permissions on behalf of a page: granted at once when the page already has
 * them, else the system asks the user through a small child fragment that gets the answer and
 * hands it to the callback.
 */
public class PermissionRequest {

    private final Fragment fragment;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    private PermissionRequest(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // Starts true, so with no permissions given the callback hears onGranted at once.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(requestCode);
            return;
        }
        AskFragment ask = new AskFragment();
        ask.request = this;
        fragment.getChildFragmentManager().beginTransaction().add(ask, AskFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /** Asks the system and passes the user's answer on. */
    public static class AskFragment extends Fragment {

        /**
         * Set only by request; a fragment the system recreates has it null, so it neither asks nor
         * reports.
         */
        PermissionRequest request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request != null) requestPermissions(request.permissions, request.requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            if (request != null) {
                // Reports with the code the system passes back, which is the one given to
                // requestPermissions.
                if (granted) request.callback.onGranted(requestCode);
                else request.callback.onDenied(requestCode);
            }
            // Removed after each answer so the next request adds a fresh one.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
