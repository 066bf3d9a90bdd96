/*
 * Routes the contacts permission check for SettingGuideUSFragment.
 * checkContactsPermissionsWithCheck calls checkContactsPermissions at once when both contacts
 * permissions are held, and otherwise requests them under code 2. onRequestPermissionsResult maps
 * that code's result to the granted or denied method and ignores other codes.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class SettingGuideUSFragmentPermissionsDispatcher {
  private static final int REQUEST_CHECKCONTACTSPERMISSIONS = 2;

  private static final String[] PERMISSION_CHECKCONTACTSPERMISSIONS = new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

  private SettingGuideUSFragmentPermissionsDispatcher() {
  }

  static void checkContactsPermissionsWithCheck(SettingGuideUSFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCONTACTSPERMISSIONS)) {
      target.checkContactsPermissions();
    } else {
      target.requestPermissions(PERMISSION_CHECKCONTACTSPERMISSIONS, REQUEST_CHECKCONTACTSPERMISSIONS);
    }
  }

  static void onRequestPermissionsResult(SettingGuideUSFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKCONTACTSPERMISSIONS:
        // Below target API 23 the grant array is not trusted, and the permissions are checked
        // again directly.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCONTACTSPERMISSIONS)) {
          target.contactsPermissionDenied();
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkContactsPermissions();
        } else {
          target.contactsPermissionDenied();
        }
        break;
      default:
        break;
    }
  }
}
