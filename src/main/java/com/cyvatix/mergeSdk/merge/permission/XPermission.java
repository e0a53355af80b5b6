/*
 * Checks the given permissions and, when any is missing, adds a headless fragment to the activity
 * and asks through it. The system result then returns to that fragment, which removes itself and
 * tells the listener. onNoRequest fires when every permission was already held; otherwise
 * onSucceed or onFailed fires after the answer.
 */
package com.cyvatix.mergeSdk.merge.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.cyvatix.sdk.permission.CyvaTixPermission;

/**
 * Asks the system for permissions and reports back itself: the answer goes to a headless
 * fragment, not to the game's activity (whose forwarded result is queued until init).
 */
public class XPermission {

    private final Activity activity;
    private String[] permissions = new String[0];

    public XPermission(Activity activity) {
        this.activity = activity;
    }

    public XPermission permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionListener listener) {
        if (CyvaTixPermission.isHasPermission(activity, permissions)) {
            listener.onNoRequest();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.listener = listener;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, "cyvatix_merge_permission").commitAllowingStateLoss();
        // Runs the add now so the fragment is attached before requestPermissions, which throws on
        // a fragment not yet attached.
        manager.executePendingTransactions();
        fragment.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {

        String[] permissions;
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Re-checks every permission rather than reading grantResults, so the result is
            // success only when all of them are held.
            if (CyvaTixPermission.isHasPermission(activity, permissions)) {
                listener.onSucceed();
            } else {
                listener.onFailed();
            }
        }
    }
}
