/*
 * Base fragment that requires RECEIVE_SMS and READ_SMS through PermissionsDispatcher annotations.
 * Subclasses start the flow through the dispatcher's checkSmsPermissionWithCheck. That either
 * calls checkSmsPermission at once or requests the permissions. The result returns through
 * onRequestPermissionsResult, and the dispatcher then calls checkSmsPermission or
 * permissionDenied. These end in the abstract smsPermissionGranted or smsPermissionDenied hooks.
 */
package com.aldatix.smartvm.license.fragment;

import android.Manifest;
import android.util.Log;

import org.androidannotations.annotations.EFragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import roboguice.fragment.RoboFragment;

/**
 * SMSパーミッション関連の処理をするための親クラス.
 *
 */
@EFragment
@RuntimePermissions
public abstract class SmsPermissionBaseFragment extends RoboFragment {

    private static final String TAG = SmsPermissionBaseFragment.class.getName();

    /**
     * SMS関連パーミッションの処理開始.
     */
    @NeedsPermission({Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS})
    public void checkSmsPermission() {
        Log.d(TAG, "Start setupSMS");

        // Reached only once both permissions are held, either directly from the dispatcher or
        // after a granted request.
        smsPermissionGranted();
    }

    /**
     * @see {@link #smsPermissionDenied()}
     */
    @OnPermissionDenied({Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS})
    public void permissionDenied() {
        Log.d(TAG, "Start smsPermissionDenied");

        // Reached when either permission is refused; the subclass decides how to continue.
        smsPermissionDenied();
    }

    /**
     * SMSパーミッションが許可された時の処理.
     */
    protected abstract void smsPermissionGranted();

    /**
     * SMSパーミッションが拒否された時の処理.
     */
    protected abstract void smsPermissionDenied();

    /**
     * Activityからのリクエスト結果を自動生成した変数に通知.
     *
     * @param requestCode Activityから受け取ったリクエストコード
     * @param permissions 要求したパーミッション
     * @param grantResults Activityから受け取った結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which acts only on its own request code and ignores
        // any other.
        SmsPermissionBaseFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
