/*
 * Checks the microphone permission before recording starts. startRecordingWithCheck calls
 * startRecording at once when RECORD_AUDIO is held, and otherwise requests it with code 0. The
 * fragment forwards the answer to onRequestPermissionsResult, which calls startRecording or
 * deniedRecording.
 */
package com.aldatix.smartvm.license.fragment;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class GreetingFragmentPermissionsDispatcher {
  private static final int REQUEST_STARTRECORDING = 0;

  private static final String[] PERMISSION_STARTRECORDING = new String[] {"android.permission.RECORD_AUDIO"};

  private GreetingFragmentPermissionsDispatcher() {
  }

  static void startRecordingWithCheck(GreetingFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTRECORDING)) {
      target.startRecording();
    } else {
      target.requestPermissions(PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
    }
  }

  static void onRequestPermissionsResult(GreetingFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTRECORDING:
        // When the target SDK is below 23, grantResults are not trusted; a self-permission check
        // decides whether recording was denied.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTRECORDING)) {
          target.deniedRecording();
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startRecording();
        } else {
          target.deniedRecording();
        }
        break;
      default:
        break;
    }
  }
}
