/*
 * Runs the SMS permission check for SmsPermissionBaseFragment. If both permissions are already
 * held it calls checkSmsPermission; otherwise it requests them with a fixed request code. The
 * matching result callback then calls either checkSmsPermission or permissionDenied.
 */
package com.aldatix.smartvm.license.fragment;

import permissions.dispatcher.PermissionUtils;

final class SmsPermissionBaseFragmentPermissionsDispatcher {
    /**
     * Identifies this request in onRequestPermissionsResult; other permission requests made by the
     * same fragment need different codes to avoid being treated as this one.
     */
    private static final int REQUEST_CHECKSMSPERMISSION = 3;

    private static final String[] PERMISSION_CHECKSMSPERMISSION = new String[] {"android.permission.RECEIVE_SMS", "android.permission.READ_SMS"};

    private SmsPermissionBaseFragmentPermissionsDispatcher() {
    }

    static void checkSmsPermissionWithCheck(SmsPermissionBaseFragment target) {
        // BEGIN Generated code
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSMSPERMISSION)) {
            target.checkSmsPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKSMSPERMISSION, REQUEST_CHECKSMSPERMISSION);
        }
        // END Generated code
    }

    static void onRequestPermissionsResult(SmsPermissionBaseFragment target, int requestCode, int[] grantResults) {
        // BEGIN Generated code
        switch (requestCode) {
        case REQUEST_CHECKSMSPERMISSION:
            // For apps targeting SDK below 23, the real permission state is checked instead of
            // grantResults, and a missing permission counts as a denial.
            if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSMSPERMISSION)) {
                target.permissionDenied();
                return;
            }
            // Granted only when every entry in grantResults is granted; denying just one of the
            // two permissions leads to permissionDenied.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.checkSmsPermission();
            } else {
                target.permissionDenied();
            }
            break;
        default:
            break;
        }
        // END Generated code
    }
}
