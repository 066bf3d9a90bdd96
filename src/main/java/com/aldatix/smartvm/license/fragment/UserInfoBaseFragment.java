/*
 * Shared base for fragments that show app and device details. Once the views are bound, initView
 * writes the app version name, the OS release, the device model and the SIM operator name into
 * their text views. It then hands control to the subclass through init. Each view is null-checked,
 * so a layout that lacks any of these views still works. The preferences field is shared with
 * subclasses.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.PackageInfoUtil;
import com.aldatix.smartvm.license.util.TelephonyInfoUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

@EFragment
public abstract class UserInfoBaseFragment extends RoboFragment {
    /*
     * ------------------------------------------------------------------------
     * Constant
     * ------------------------------------------------------------------------
     */
    // Log tag for debugging
    private static final String TAG = UserInfoBaseFragment.class.getName();

    /*
     * ------------------------------------------------------------------------
     * Field
     * ------------------------------------------------------------------------
     */
    // Bind TextView of version
    @ViewById(R.id.textView_version)
    TextView textViewVersion;

    // Bind TextView of os version
    @ViewById(R.id.textView_os_version)
    TextView textViewOsVersion;

    // Bind TextView of model
    @ViewById(R.id.textView_model)
    TextView textViewModel;

    // Bind TextView of carrier
    @ViewById(R.id.textView_carrier)
    TextView textViewCarrier;

    // Shared preferences
    @Pref
    AppPrefs_ preferences;

    /*
     * ------------------------------------------------------------------------
     * Access
     * ------------------------------------------------------------------------
     */

    @AfterViews
    public void initView() {
        // Called after view injection. Subclasses add their own behaviour through init and do not
        // override this method.
        Log.d(TAG, "Start initView");

        String appVersion = PackageInfoUtil.getVersionName(getContext());

        // A null view means the layout has no view with this id, and the value is simply not
        // shown.
        if (null != this.textViewVersion) {
            this.textViewVersion.setText(appVersion);
        }

        String osVersion = Build.VERSION.RELEASE;

        if (null != textViewOsVersion) {
            textViewOsVersion.setText(osVersion);
        }

        String model = Build.MODEL;

        if (null != textViewModel) {
            textViewModel.setText(model);
        }

        // The carrier comes from TelephonyInfoUtil, which reads the SIM operator name, so it
        // reflects the inserted SIM.
        String carrier = TelephonyInfoUtil.getSimOperatorName(getContext());

        if (null != textViewCarrier) {
            textViewCarrier.setText(carrier);
        }

        // init runs last, so a subclass can rely on the common fields already being filled in.
        this.init();
    }

    /**
     * Init subclass specific views
     */
    abstract protected void init();
}
