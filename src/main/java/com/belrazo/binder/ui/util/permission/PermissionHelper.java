/*
 * Requests Android runtime permissions for an activity or fragment and reports grants through
 * PermissionCallback. A request code is looked up in a fixed table, checked with hasPermissions,
 * and either granted at once or stored in pendingCallbacks while the host asks the user. The host
 * must then pass the system result to onRequestPermissionsResult. That call removes the stored
 * callback and either calls onGranted or, when the first denied permission can no longer be asked
 * for, shows a dialog that names its group. Subclasses supply the four host-specific hooks.
 */
package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Map;

public abstract class PermissionHelper<T> {

    private static final String logTag = "d";

    /**
     * Maps each request code to the permissions it needs. Several codes share the same
     * permissions, and codes missing from the table are ignored by requestPermissionByCode.
     */
    private static final SparseArray<String[]> permissionsByCode = new SparseArray<>();
    /**
     * Filled only on M and later, and read only on Q and later, where it replaces the group that
     * PackageManager reports for a permission.
     */
    private static final Map<String, String> permissionGroups = new ArrayMap<>();

    static {
        permissionsByCode.put(20130, new String[] {
                Manifest.permission.READ_CONTACTS
        });
        permissionsByCode.put(20150, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
        permissionsByCode.put(20160, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        permissionsByCode.put(20180, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION
        });
        permissionsByCode.put(20190, new String[] {
                Manifest.permission.RECORD_AUDIO
        });
        permissionsByCode.put(20200, new String[] {
                Manifest.permission.READ_PHONE_STATE
        });
        permissionsByCode.put(20210, new String[] {
                Manifest.permission.CAMERA
        });
        permissionsByCode.put(20230, new String[] {
                Manifest.permission.CALL_PHONE
        });
        permissionsByCode.put(20240, new String[] {
                Manifest.permission.READ_CALENDAR
        });
        permissionsByCode.put(20250, new String[] {
                Manifest.permission.WRITE_CALENDAR
        });
        permissionsByCode.put(20280, new String[] {
                Manifest.permission.GET_ACCOUNTS
        });
        permissionsByCode.put(20151, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
        permissionsByCode.put(20152, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
        permissionsByCode.put(20140, new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA });
        permissionsByCode.put(20170, new String[] {
                Manifest.permission.CAMERA
        });
        permissionsByCode.put(20171, new String[] {
                Manifest.permission.CAMERA
        });

        permissionsByCode.put(20220, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE });

        permissionsByCode.put(20260, new String[] {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR });
        permissionsByCode.put(20270, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA });
        permissionsByCode.put(20290, new String[] {
                Manifest.permission.CAMERA
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code name: M
            permissionGroups.put(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission_group.LOCATION);
            permissionGroups.put(Manifest.permission.CALL_PHONE, Manifest.permission_group.PHONE);
            permissionGroups.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
            permissionGroups.put(Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission_group.CONTACTS);
            permissionGroups.put(Manifest.permission.READ_CONTACTS,
                    Manifest.permission_group.CONTACTS);
            permissionGroups.put(Manifest.permission.READ_CALENDAR,
                    Manifest.permission_group.CALENDAR);
            permissionGroups.put(Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission_group.CALENDAR);
            permissionGroups.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission_group.PHONE);
            permissionGroups.put(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission_group.MICROPHONE);
        }
    }

    private final T target;
    /**
     * Holds one callback per request code. A second request with the same code, made before the
     * result arrives, replaces the first callback. A null callback is stored as well.
     */
    private final SparseArray<PermissionCallback> pendingCallbacks;

    /**
     * These factories pick the subclass that matches the host type.
     */
    public static PermissionHelper<BaseActivity> forActivity(BaseActivity target) {
        return new ActivityPermissionHelper(target);
    }

    public static PermissionHelper<BaseFragment2> forFragment(BaseFragment2 target) {
        return new FragmentPermissionHelper(target);
    }

    public static PermissionHelper<BaseSupportFragment> forSupportFragment(
            BaseSupportFragment target) {
        return new SupportFragmentPermissionHelper(target);
    }

    public PermissionHelper(T target) {
        this.target = target;
        this.pendingCallbacks = new SparseArray<>();
    }

    T getTarget() {
        return target;
    }

    /**
     * Check whether we have authority to perform the requested operations
     *
     * @param context {@link android.content.Context} or {@link android.app.Activity} to check permissions against
     * @param perms   List of permissions that are requested, from
     *                {@link android.Manifest.permission android.Manifest.permission}.
     * @return If the requested permissions are granted
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(logTag, "hasPermissions: API version < M, returning true by default");

            return true;
        }

        // The null check runs only on M and later; below M a null context still returns true.
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // Stops at the first permission not granted. An empty list returns true.
        for (String perm : perms) {
            boolean hasPerm = (android.support.v4.content.ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the rationale message naming the group a specific permissionName belongs to
     */
    private String getPermissionGroupLabel(String permissionName) {
        // The label stays null when the host is detached or the permission or group is unknown;
        // that null is still passed into the formatted message.
        String rationale = null;
        FragmentActivity host = getHostActivity();
        if (host != null) {
            PackageManager mPacketManager = host.getPackageManager();
            try {
                PermissionInfo permissionInfo = mPacketManager.getPermissionInfo(permissionName, 0);

                String groupName = permissionInfo.group;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (permissionGroups.containsKey(permissionName)) {
                        groupName = permissionGroups.get(permissionName);
                    }
                }

                PermissionGroupInfo groupInfo = mPacketManager.getPermissionGroupInfo(groupName, 0);
                rationale = groupInfo.loadLabel(mPacketManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(logTag, e.getMessage(), e);
            }
        }
        return BinderSdkManager.getFormattedString(R.string.Permission_rationale, new Object[]{rationale});
    }

    /**
     * This will request Permissions for requestCode. Nothing happens if a code is
     * not present in our list.
     */
    public void requestPermissionByCode(Context context,
                                        int requestCode, PermissionCallback callback) {
        // An unknown code makes no request and never calls the callback.
        String[] permissions = permissionsByCode.get(requestCode);
        if (permissions != null) {
            requestPermissions2(context, permissions, requestCode, callback);
        }
    }

    /**
     * Request a permission or permission group.
     *
     * @param context   Context or Activity for checking permissions.
     * @param perms     One or more permissions, from {@link Manifest.permission}.
     * @param requestCode    Request code for the permission request, gets returned to
     *                  the callback once all permissions are granted.
     * @param callback  Notified when the permissions are granted, may be null.
     */
    public void requestPermissions2(Context context, String[] perms, int requestCode,
                                    PermissionCallback callback) {
        // May throw for a null context on M and later.
        if (hasPermissions(context, perms)) {
            if (callback != null) {
                callback.onGranted(requestCode);
            }
        } else {
            requestPermissionsInternal(perms, requestCode, callback);
        }
    }

    private void requestPermissionsInternal(String[] perms,
                                            int requestCode, PermissionCallback callback) {

        // Below M the permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && callback != null) {
            callback.onGranted(requestCode);
            return;
        }

        // The callback is stored before the host asks the user, so the result can find it by
        // request code.
        pendingCallbacks.put(requestCode, callback);

        requestPermissionsFromHost(requestCode, perms);
    }

    abstract void requestPermissionsFromHost(int requestCode, String[] perms);

    abstract void showRationaleDialog(String message);

    abstract boolean shouldShowRationale(String perm);

    abstract FragmentActivity getHostActivity();

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results for codes not pending on this instance are ignored, so each stored callback runs
        // at most once.
        int index = pendingCallbacks.indexOfKey(requestCode);
        if (pendingCallbacks.indexOfKey(requestCode) < 0) {
            return;
        }
        PermissionCallback localCallback = pendingCallbacks.valueAt(index);

        // The callback is removed before the results are read, so a denial also discards it.
        pendingCallbacks.removeAt(index);

        String firstDenyPerm = null;
        // The two arrays are parallel, and only the first denied permission is used.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                firstDenyPerm = permissions[i];
                break;
            }
        }

        if (!TextUtils.isEmpty(firstDenyPerm)) {
            // Android returns false for the rationale check after the user has chosen not to be
            // asked again. In that case the dialog points to Settings; otherwise a denial shows
            // nothing.
            if (isPermissionMissing(firstDenyPerm)) {
                showRationaleDialog(getPermissionGroupLabel(firstDenyPerm));
            }
        } else if (grantResults.length > 0) {
            if (localCallback != null) {
                localCallback.onGranted(requestCode);
            }
        }
    }

    public void openAppSettings() {
        final FragmentActivity host = getHostActivity();
        if (host == null) {
            return;
        }
        // Opens this app's details page in system settings. Request code 2012 comes back to the
        // host's activity result.
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", host.getPackageName(), null));
        host.startActivityForResult(i, 2012);
    }

    private boolean isPermissionMissing(String perm) {
        return !shouldShowRationale(perm);
    }

    /**
     * The only callback is for a grant; a denial is never reported to the caller.
     */
    public interface PermissionCallback {
        void onGranted(int code);
    }
}
