package com.aldatix.smartvm.license.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Window;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * アプリ評価ダイアログ.
 * 表示した時点で評価ダイアログ表示済み（view_rate）とし、以降は表示しない。
 */
@EFragment(R.layout.dialog_rate)
public class RateDialogFragment extends DialogFragment {

    //region Properties
    /** ログ出力用TAG */
    private static final String TAG = RateDialogFragment.class.getName();

    /** Google Playのアプリ詳細ページ */
    private static final String MARKET_URL = "market://details?id=%s";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=%s";

    @Pref
    AppPrefs_ preferences;
    //endregion Properties

    //region Lifecycle Methods
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
    //endregion Lifecycle Methods

    //region AfterViews
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        //外部タップで消えないように設定
        getDialog().setCanceledOnTouchOutside(false);

        // 評価ダイアログは一度だけ表示する
        preferences.view_rate().put(true);
    }
    //endregion AfterViews

    //region ViewEvents
    //評価するボタン押下
    @Click(R.id.button_rate_ok)
    public void onClickedRate() {
        Log.d(TAG, "Start onClickedRate");
        String packageName = getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(MARKET_URL, packageName)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Play Store not found", e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(PLAY_STORE_URL, packageName))));
        }
        dismiss();
    }

    //後でボタン押下
    @Click(R.id.button_rate_later)
    public void onClickedLater() {
        Log.d(TAG, "Start onClickedLater");
        dismiss();
    }
    //endregion ViewEvents
}
