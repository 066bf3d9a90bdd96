/*
 * Lists phone apps through TellSettingListAdapter in a single-choice ListView. An item click
 * stores that item's key as the tel_app preference. The install button opens the app's market
 * page. The checked row comes from adapter.getSelectedItem, applied in initView and again in
 * onResume after the adapter is refreshed. Each install or selection click sends an analytics
 * button event with the app name.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ListView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.tellsetting.TellSetting;
import com.aldatix.smartvm.license.tellsetting.TellSettingListAdapter;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

@EFragment(R.layout.fragment_tell_setting)
public class TellSettingFragment extends RoboFragment {

    /** ログ出力用タグ */
    private static final String TAG = TellSettingFragment.class.getName();

    /** 電話アプリ一覧のアダプタ */
    @Bean
    TellSettingListAdapter adapter;

    @ViewById(R.id.listView_tell_setting)
    ListView listViewTellSetting;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @Pref
    AppPrefs_ preferences;

    /**
     * onCreateViewのあと呼び出し.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        // 電話アプリリストにアイテム追加、インストールボタンを押したときの処理を設定
        adapter.setListener(new TellSettingListAdapter.TellSettingListListener() {
            @Override
            public void onItemInstallButtonClicked(TellSetting tellSetting) {
                Log.d(TAG, "Start onItemInstallButtonClicked");

                // The analytics event is sent before opening the market page, so it is recorded
                // even if the user comes back without installing.
                sendButtonEvenForGa(getString(R.string.text_ga_button_install), tellSetting.getAppName());

                String marketUrl = String.format("market://details?id=%s", tellSetting.getAppPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                startActivity(intent);
            }
        });

        // The adapter is set before the choice mode and setSelectedItem, because setItemChecked
        // needs the list to have its items.
        listViewTellSetting.setAdapter(adapter);
        // リストから一つだけ選択できるようChoiceModeをSINGLEに設定する
        listViewTellSetting.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // ユーザがすでに選択している電話アプリがあれば、そのアプリを選択状態にする
        setSelectedItem();
    }

    /**
     * ユーザが選択済みの電話アプリを選択状態にする.
     */
    private void setSelectedItem() {
        Log.d(TAG, "Start setSelectedItem");

        // ユーザがすでに選択している電話アプリがあれば、そのアプリを選択状態にする
        int selectedItemNumber = adapter.getSelectedItem();
        // The position comes from the adapter; the list only marks that row and does not save
        // anything here.
        listViewTellSetting.setItemChecked(selectedItemNumber, true);
        Log.d(TAG, String.format("Selected item index: %d", selectedItemNumber));
    }

    /**
     * 電話アプリリストの何れかの項目がクリックされたときの処理.
     *
     * @param tellSettingEntry クリックされた項目の電話アプリ情報
     */
    @ItemClick(R.id.listView_tell_setting)
    public void tellSettingListItemClicked(Map.Entry<String, TellSetting> tellSettingEntry) {
        Log.d(TAG, "Start tellSettingListItemClicked");
        // Each list item is a map entry: its value supplies the app name for analytics, and its
        // key is what gets stored.
        sendButtonEvenForGa(getString(R.string.text_ga_button_select_tel_app), tellSettingEntry.getValue().getAppName());

        // 選択したアイテムをSharedPreferencesに保存
        preferences.tel_app().put(tellSettingEntry.getKey());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Start onResume");

        super.onResume();

        // リストの項目の表示状態をリフレッシュ
        adapter.notifyDataSetChanged();
        // After the adapter is refreshed, for example on returning from the market, the checked
        // row is applied again so it matches the adapter's current selection.
        setSelectedItem();
    }

    /**
     * Google Analytics送信イベント.
     *
     * @param button イベントボタン
     * @param telAppName 選択された電話アプリ名
     */
    private void sendButtonEvenForGa(String button, String telAppName) {
        // The screen name is fixed, so every event from this fragment differs only by button and
        // app name.
        String screen = getString(R.string.text_ga_screen_tell_setting);
        gaUtil.sendButtonEventWithTelApp(screen, button, telAppName);
    }
}
