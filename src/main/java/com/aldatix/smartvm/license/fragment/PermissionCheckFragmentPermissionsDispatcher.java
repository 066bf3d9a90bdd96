/*
 * Connects PermissionCheckFragment to the runtime permission API. allowPermissionWithCheck skips
 * the request when both permissions are held. onRequestPermissionsResult maps the result for
 * request code 1 to exactly one of the fragment's three outcome callbacks.
 */
package com.aldatix.smartvm.license.fragment;

import permissions.dispatcher.PermissionUtils;

// Generated code. Do not modify!
final class PermissionCheckFragmentPermissionsDispatcher {
  private static final int REQUEST_ALLOWPERMISSION = 1;

  private PermissionCheckFragmentPermissionsDispatcher() {
  }

  private static final String[] PERMISSION_ALLOWPERMISSION = new String[] {"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"};

  static void allowPermissionWithCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWPERMISSION)) {
      target.allowPermission();
    } else {
      target.requestPermissions(PERMISSION_ALLOWPERMISSION, REQUEST_ALLOWPERMISSION);
    }
  }

  static void onRequestPermissionsResult(PermissionCheckFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ALLOWPERMISSION:
      // Below target SDK 23 the held permissions are checked directly instead of reading
      // grantResults, and missing ones count as a plain denial.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWPERMISSION)){
        target.deniedPermission();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.allowPermission();
      } else {
        // After a refusal, having no rationale to show means the user chose never to ask again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ALLOWPERMISSION)) {
          target.neverAskAgain();
        } else {
          target.deniedPermission();
        }
      }
      break;
      default:
      break;
    }
  }
}
