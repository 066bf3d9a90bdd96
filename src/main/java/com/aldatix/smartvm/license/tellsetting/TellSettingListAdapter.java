/*
 * Adapts the dial-app settings from TellSettingFinder into list rows and maps the stored tel_app
 * preference to a list position. After injection, initAdapter loads the entries once into
 * settings, which getCount, getItem and getView then index by position. Rows are built or recycled
 * and rebound on every getView. They forward install-button clicks to the registered
 * TellSettingListListener with that row's setting. Rows for apps that are not installed report
 * themselves disabled.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 電話番号アプリ設定リストアダプター
 */
@EBean
public class TellSettingListAdapter extends BaseAdapter {

    private static final String TAG = TellSettingListAdapter.class.getName();

    @RootContext
    Context context;

    @Bean(InMemoryTellSettingFinder.class)
    TellSettingFinder tellSettingFinder;

    @Pref
    AppPrefs_ preferences;

    private TellSettingListListener listener = null;

    /**
     * Raw list of Map.Entry<String, TellSetting>, null until initAdapter runs, so getCount and
     * getItem need injection finished first.
     */
    private ArrayList settings;

    @AfterInject
    public void initAdapter() {
        Log.d(TAG, "Start initAdapter");
        settings = tellSettingFinder.findAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "Start getView");
        TellSettingItemView tellSettingItemView;

        if (convertView == null) {
            tellSettingItemView = TellSettingItemView_.build(context);
        } else {
            // A recycled view is cast without a check, so it must be a row this adapter built.
            tellSettingItemView = (TellSettingItemView) convertView;
        }
        tellSettingItemView.bind(getItem(position),
                new TellSettingItemView.TellSettingItemListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onInstallButtonClicked(View view) {
                if (listener != null) {
                    // The position captured at bind time is looked up again at click time to pass
                    // that row's setting.
                    listener.onItemInstallButtonClicked(getItem(position).getValue());
                }
            }

        });

        return tellSettingItemView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return settings.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map.Entry<String, TellSetting> getItem(int position) {
        return (Map.Entry<String, TellSetting>) settings.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        // Runs the installed check on every call; the default dialer, with its empty package name,
        // is always enabled.
        return getItem(position).getValue().isAppInstalled(context);
    }

    /**
     * 電話番号アプリ設定リストでのイベント処理を行うリスナーを登録する。
     */
    public void setListener(TellSettingListListener listener) {
        Log.d(TAG, "Start setListener");
        this.listener = listener;
    }

    /**
     * 現在設定されている電話アプリを取得する
     *
     */
    public int getSelectedItem() {
        Log.d(TAG, "Start getSelectedItem");
        int index = 0;
        String appKey = preferences.tel_app().get();

        // 一旦プリフェレンスから削除し、
        // 設定アプリがインストールされている場合のみ再設定する
        preferences.tel_app().remove();

        int idx = 0;
        for (Object setting : settings) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, TellSetting> entry = (Map.Entry<String, TellSetting>) setting;
            if (entry.getKey().equals(appKey)) {
                // For example, a stored key whose app is now missing breaks out with index 0 and
                // leaves the preference empty, so the default row is selected.
                if (entry.getValue().isAppInstalled(context)) {
                    index = idx;

                    // インストールされているためプリフェレンスに再設定する
                    preferences.tel_app().put(entry.getKey());
                }
                break;
            }
            idx++;
        }
        return index;
    }

    /**
     * 電話番号アプリ設定リストのイベントを処理するインターフェース
     */
    public interface TellSettingListListener {
        /**
         * アプリ設定リストアイテム上のインストールボタンがクリックされた際の処理を実装する。
         */
        void onItemInstallButtonClicked(TellSetting tellSetting);
    }
}
