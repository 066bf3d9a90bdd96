/*
 * Shows a screen with one button that asks for the contacts and phone-state permissions and then
 * moves on to the next screen. A click records that the screen was viewed and reads the stored
 * outcome of the last request. If the user chose never to ask again, the app's system settings
 * open; otherwise the generated dispatcher calls allowPermission at once or requests the
 * permissions. Each of the three outcome callbacks stores its state and calls
 * finishPermissionCheck, so the flow advances whether or not access was granted. The host must be
 * PermissionCheckActivity_.
 */
package com.aldatix.smartvm.license.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.view.GaButton;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import roboguice.fragment.RoboFragment;

/**
 * 許可確認
 */
@RuntimePermissions
public class PermissionCheckFragment extends RoboFragment {
    private static final String TAG = PermissionCheckFragment.class.getName();

    /**
     * Holds the last outcome as one of the three strings below; the empty default on first use
     * falls into the switch's default branch.
     */
    private static final String PREF_KEY_PERMISSION_STATE = "permission_state";
    private static final String ALLOW = "allow";
    private static final String DENIED = "denied";
    private static final String NEVERASK = "neverAsk";

    /**
     * Assigned in onCreateView and used by the click handler and by each outcome callback.
     */
    private SharedPreferences mPreferences = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateView");

        View view = inflater.inflate(R.layout.fragment_permission_check, container, false);

        mPreferences = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        GaButton buttonPermissionCheck = (GaButton) view.findViewById(R.id.button_permission_check);
        if(buttonPermissionCheck != null) {
            buttonPermissionCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPreferences.edit().putBoolean("view_permission", true).apply();
                    String state = mPreferences.getString(PREF_KEY_PERMISSION_STATE, "");
                    // Only NEVERASK bypasses the dispatcher, since the system no longer shows the
                    // request dialog. ALLOW, DENIED and an unset state all go through the check,
                    // which skips the dialog when both permissions are already held.
                    switch(state) {
                        case ALLOW:
                            PermissionCheckFragmentPermissionsDispatcher.allowPermissionWithCheck(PermissionCheckFragment.this);
                            break;
                        case DENIED:
                            PermissionCheckFragmentPermissionsDispatcher.allowPermissionWithCheck(PermissionCheckFragment.this);
                            break;
                        case NEVERASK:
                            startAppSetting();
                            break;
                        default:
                            PermissionCheckFragmentPermissionsDispatcher.allowPermissionWithCheck(PermissionCheckFragment.this);
                            break;
                    }
                }
            });
        }

        return view;
    }

    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE})
    void allowPermission() {
        Log.d(TAG, "Start allowPermission");

        mPreferences.edit().putString(PREF_KEY_PERMISSION_STATE, ALLOW).apply();
        // 許可された場合は次の画面へ.
        finishPermissionCheck();

        Log.d(TAG, "End allowPermission");
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE})
    void deniedPermission() {
        Log.d(TAG, "Start deniedPermission");

        mPreferences.edit().putString(PREF_KEY_PERMISSION_STATE, DENIED).apply();
        // 許可をしたが、許可がない場合は戻る.
        finishPermissionCheck();

        Log.d(TAG, "End deniedPermission");
    }

    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE})
    void neverAskAgain() {
        Log.d(TAG, "Start neverAskAgain");

        mPreferences.edit().putString(PREF_KEY_PERMISSION_STATE, NEVERASK).apply();
        // 許可をしないにチェックした場合は戻る.
        finishPermissionCheck();

        Log.d(TAG, "End neverAskAgain");
    }

    // アプリ設定画面を開く
    private void startAppSetting() {
        // Opens this app's details page in the system settings, where access can still be granted
        // after never-ask-again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void finishPermissionCheck() {
        Log.d(TAG, "Start finishPermissionCheck");

        //TimeLineActivityから呼ばれたか否か
        boolean launchByTimeline = ((PermissionCheckActivity_)getActivity()).launchByTimeLine;
        //TimeLineActivity_へ遷移
        if (launchByTimeline) {
            Intent intent = new Intent(getActivity(), TimeLineActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            //案内画面へ遷移
            DestinationCountryUtil destinationCountryUtil = DestinationCountryUtil_.getInstance_(getContext());
            // When not launched from the timeline, a US destination always goes to purchase.
            // Elsewhere a missing or empty stored snid also goes to purchase, and only a stored
            // snid leads to the setting guide, started as a new task that replaces the current
            // one.
            if(destinationCountryUtil.isCountryUS()) {
                Intent intent = new Intent(getActivity(), PurchaseActivity_.class);
                startActivity(intent);
            }
            else {
                String snid = mPreferences.getString("snid", null);
                if(TextUtils.isEmpty(snid)) {
                    Intent intent = new Intent(getActivity(), PurchaseActivity_.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getActivity(), SettingGuideActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
        // Every route finishes this activity after starting the next screen.
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding is needed: without it the dispatcher never sees the result and none of the
        // outcome callbacks run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        PermissionCheckFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
