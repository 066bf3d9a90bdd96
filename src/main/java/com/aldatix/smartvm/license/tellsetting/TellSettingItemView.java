/*
 * Shows one row of the dial-app list: the app name, a radio button whose state backs the Checkable
 * methods, and an install button visible only when the app's isAppInstalled check fails. The view
 * fields are set by AndroidAnnotations after inflation and stay null until then, so bind,
 * isChecked and setChecked need an inflated view. bind stores the row listener that
 * onInstallButtonClicked forwards clicks to, and each bind on a recycled row replaces it.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 電話番号アプリ設定アイテム
 */
@EViewGroup(R.layout.tell_setting_item_width_divider)
public class TellSettingItemView extends LinearLayout implements Checkable {

    private static final String TAG = TellSettingItemView.class.getName();

    @ViewById(R.id.textView_tell_setting_app_name)
    TextView textViewAppName;
    @ViewById(R.id.radioButton_tell_setting_app)
    RadioButton radioButtonAppSet;
    @ViewById(R.id.button_tell_app_install)
    Button buttonAppInstall;

    /**
     * The one-argument bind resets this to null, after which install clicks are ignored.
     */
    private TellSettingItemListener listener = null;

    public TellSettingItemView(Context context) {
        super(context);
    }

    public TellSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TellSettingItemView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChecked() {
        // Checked state lives only in the radio button, so checking the row and checking the
        // button are the same state, and toggle leaves it unchanged.
        return radioButtonAppSet.isChecked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean checked) {
        radioButtonAppSet.setChecked(checked);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggle() {
        // do nothing
    }

    /**
     * 電話アプリ設定アイテムにバインド処理を実施する。
     * @param tellSettingEntry 電話アプリ設定リストの要素
     */
    public void bind(Map.Entry<String, TellSetting> tellSettingEntry) {
        Log.d(TAG, "Start bind");
        bind(tellSettingEntry, null);
    }

    /**
     * 電話アプリ設定アイテムにバインド処理を実施する。
     * @param tellSettingEntry 電話アプリ設定リストの要素
     * @param listener {@link TellSettingItemListener} のインスタンス
     */
    public void bind(Map.Entry<String, TellSetting> tellSettingEntry,
            TellSettingItemListener listener) {
        Log.d(TAG, "Start bind");
        this.listener = listener;
        // アプリ設定を表示
        TellSetting tellSetting = tellSettingEntry.getValue();
        // Row text comes from getAppName, not from the map key.
        textViewAppName.setText(tellSetting.getAppName());

        // アプリがインストールされている場合、インストールボタンを非表示
        if (tellSetting.isAppInstalled(getContext())) {
            // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
            // the app is installed.
            buttonAppInstall.setVisibility(View.INVISIBLE);
        } else {
            buttonAppInstall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * インストールボタンのクリック処理を実施する。
     */
    @Click(R.id.button_tell_app_install)
    public void onInstallButtonClicked(View view) {
        Log.d(TAG, "Start onInstallButtonClicked");
        // Guards the case where bind was given no listener.
        if (listener != null) {
            listener.onInstallButtonClicked(view);
        }
    }

    /**
     * 電話アプリ設定アイテムのイベントを処理するインターフェース
     */
    public interface TellSettingItemListener {
        /**
         * インストールボタンのクリック処理を実施する。
         */
        void onInstallButtonClicked(View view);

    }
}
