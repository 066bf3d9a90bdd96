/*
 * Lets the user pick the default speech-recognition language from a list loaded from the server.
 * initView loads the language list and the current default through multiLanguageUtil. The result
 * fills an AsrLanguageAdapter, checks the default's row and enables the list. Clicking a different
 * row logs an analytics event and sends the new code through the DefaultLanguageSetApi, which maps
 * the reply to either the stored code or a ConnectException carrying a user-facing message. While
 * a call is running the list is disabled and the view switcher shows its next child; completion or
 * error switches back. A failed load opens an error dialog whose OK retries and whose cancel
 * closes the activity.
 */
package com.aldatix.smartvm.license.fragment;

import android.util.Log;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.model.LanguageDataModel;
import com.aldatix.smartvm.license.rest.DefaultLanguageSetApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;
import com.aldatix.smartvm.license.rest.response.DefaultLanguageSetResponseModel;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.MultiLanguageUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.view.AsrLanguageAdapter;

import java.net.ConnectException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_multi_language_setting)
public class MultiLanguageSettingFragment
        extends RoboFragment
        implements ErrorDialogFragment.OnClickListener {

    /**
     * Used both as the log tag and as the identifier passed to getAsrLanguagesObservable.
     */
    private static final String TAG = MultiLanguageSettingFragment.class.getName();

    @Bean
    AdapterUtil adapterUtil;
    @Bean
    GoogleAnalyticsUtil gaUtil;
    @Bean
    MultiLanguageUtil multiLanguageUtil;

    @ViewById(R.id.listView_multi_language_setting)
    ListView listView;
    @ViewById(R.id.viewSwitcher_multi_language)
    ViewSwitcher viewSwitcher;

    /**
     * Default language code last confirmed by the server; set by the load and by a successful
     * update, and used to decide which row is checked.
     */
    private String mLanguageCode;
    /**
     * Holds the in-flight API subscriptions so that onDestroyView can drop them; clear()
     * unsubscribes them but leaves the composite usable for a later view, which unsubscribe()
     * would not.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        getAsrLanguagesByApi();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Cleared before the base teardown so that no callback reaches listView or viewSwitcher
        // after the view is gone.
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * 言語保持状況を元にUIに反映させる
     */
    private void setParam(List<LanguageDataModel> list) {
        Log.d(TAG, "Start setParamByPrefs");
        // A null list leaves any existing adapter in place; the check and the enabling below still
        // run.
        if (list != null) {
            AsrLanguageAdapter asrLanguageAdapter = new AsrLanguageAdapter(this.getContext(), list);
            listView.setAdapter(asrLanguageAdapter);
        }
        selectViewItems();
    }

    /**
     * 保持状況を元にUI選択状態を切替する
     */
    private void selectViewItems() {
        Log.d(TAG, "Start selectViewItems");

        // The adapter is still null when no list has arrived, in which case only the enabling
        // happens.
        if (listView.getAdapter() != null) {
            int codeIndex = ((AsrLanguageAdapter) listView.getAdapter()).getCodeIndex(mLanguageCode);
            listView.setItemChecked(codeIndex, true);
        }

        // The only place the list is enabled again, so each path that disables it must end here
        // for the list to stay usable.
        setAllView(true);
    }

    /**
     * AsrLanguageGet実行
     */
    private void getAsrLanguagesByApi() {
        Log.d(TAG, "Start getAsrLanguagesByApi");
        // Disabled first so no row click can start an update while the list is loading; showNext
        // and showPrevious must stay paired, one showNext per call and one showPrevious in
        // onCompleted or onError, which are mutually exclusive.
        setAllView(false);
        viewSwitcher.showNext();
        // The request runs on a new thread and the callbacks are moved to the main thread, because
        // every callback touches views.
        subscriptions.add(multiLanguageUtil.getAsrLanguagesObservable(TAG)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AsrLanguagesGetResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: AsrLanguagesGet API", e);
                        viewSwitcher.showPrevious();
                        showGetApiError();
                    }

                    @Override
                    public void onNext(AsrLanguagesGetResponseModel result) {
                        Log.d(TAG, "Start onNext");
                        // Assigned before setParam so that selectViewItems checks the row of this
                        // code.
                        mLanguageCode = result.default_language;
                        setParam(result.languages);
                    }
                }));
    }

    private void showGetApiError() {
        Log.d(TAG, "Start showApiError");

        // Tagged "nonetworkget" so that onOkClicked can tell a failed load, which it retries, from
        // a failed update.
        ErrorDialogFragment dialogFragment = ErrorDialogFragment_.builder().build();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "nonetworkget");
    }

    @ItemClick(R.id.listView_multi_language_setting)
    public void multiLanguageSettingListItemClicked(LanguageDataModel dataModel) {
        Log.d(TAG, String.format("Start multiLanguageSettingListItemClicked:Before[%s], after[%s]", mLanguageCode, dataModel.code));

        // A click on the row that is already the default sends nothing; the list is only enabled
        // after a load has set mLanguageCode.
        if (!mLanguageCode.equals(dataModel.code)) {
            // GA用
            gaUtil.sendButtonEventWithLanguageCode(
                    getString(R.string.text_ga_screen_multi_language_setting),
                    getString(R.string.text_ga_button_multi_language_setting), dataModel.code);
            // The row the user clicked stays checked until the result arrives: on success the
            // returned code is checked, and on error selectViewItems re-checks the previous code.
            setDefaultLanguageByApi(dataModel.code);
        }
    }

    private void setDefaultLanguageByApi(String language) {
        Log.d(TAG, "Start setDefaultLanguageByApi");

        setAllView(false);
        viewSwitcher.showNext();
        subscriptions.add(defaultLanguageSetProc(language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: defaultlanguageset API", e);
                        viewSwitcher.showPrevious();
                        showSetApiError(e.getMessage());
                        // Runs after showSetApiError, which disables the list, so the list ends up
                        // enabled again with the old language checked.
                        selectViewItems();
                    }

                    @Override
                    public void onNext(String result) {
                        Log.d(TAG, String.format("Start onNext: %s", result));

                        // The code returned by the server is stored, not the one that was clicked,
                        // so the check mark follows the server.
                        mLanguageCode = result;
                        int codeIndex = ((AsrLanguageAdapter) listView.getAdapter()).getCodeIndex(result);
                        listView.setItemChecked(codeIndex, true);
                        selectViewItems();
                    }
                }));
    }

    /**
     * Turns the API reply into a single String: a transport failure and a non-"OK" resultCode both
     * become a ConnectException whose message is shown to the user, falling back to
     * text_multi_language_setting_fail.
     */
    private Observable<String> defaultLanguageSetProc(String strSetLang) {
        Log.d(TAG, "Start defaultlanguageSetProc");

        // A fresh adapter and API proxy are built on each call.
        final RestAdapter restAdapter = adapterUtil.createApiAdapter(true, "===API defaultlanguageset");
        final DefaultLanguageSetApi defaultLangApi = restAdapter.create(DefaultLanguageSetApi.class);

        return defaultLangApi.setDefaultLanguage(strSetLang)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends DefaultLanguageSetResponseModel>>() {
                    @Override
                    public Observable<? extends DefaultLanguageSetResponseModel> call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: defaultlanguageset API");
                        // Derives a display message from the Retrofit failure; showSetApiError
                        // later compares it with text_network_error to choose between the dialog
                        // and the snackbar.
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(
                                MultiLanguageSettingFragment.this.getContext(), throwable,
                                R.string.text_multi_language_setting_fail);
                        // The ConnectException keeps errorMessage as its own message, which is
                        // what onError reads through getMessage.
                        return Observable.error(
                                OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                })
                .flatMap(new Func1<DefaultLanguageSetResponseModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(DefaultLanguageSetResponseModel defaultLanguageSetResponseModel) {
                        Log.d(TAG, "Start call: defaultlanguageset API result");
                        Observable<String> ret;
                        // エラー処理
                        if (defaultLanguageSetResponseModel.resultCode.equals("OK")) {
                            Log.d(TAG, "success setting");
                            ret = Observable.just(defaultLanguageSetResponseModel.default_language);
                        } else {
                            Log.d(TAG, String.format("error setting: %s", defaultLanguageSetResponseModel.resultCode));
                            String errorMessage = ApiObservableErrorUtil.getApiErrorMessage(
                                    MultiLanguageSettingFragment.this.getContext(), defaultLanguageSetResponseModel.resultCode,
                                    R.string.text_multi_language_setting_fail);
                            ret = Observable.error(
                                    OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                        }
                        return ret;
                    }
                });
    }

    private void showSetApiError(String eMessage) {
        Log.d(TAG, "Start showSetApiError");

        setAllView(false);
        // An exact match with the network-error text opens the dialog tagged "nonetworkset"; any
        // other message appears in a snackbar.
        if (eMessage.equals(getString(R.string.text_network_error))) {
            ErrorDialogFragment dialogFragment = ErrorDialogFragment_.builder().build();
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "nonetworkset");
        } else {
            SnackbarUtil.showSnackbar(getView(), eMessage);
        }
    }

    /**
     * UI有効化/無効化(全体)
     *
     * @param enabled true:有効化/false:無効化
     */
    private void setAllView(boolean enabled) {
        Log.d(TAG, String.format("Start setAllView %s", enabled));
        // Only the list is toggled; the view switcher is left alone.
        listView.setEnabled(enabled);
    }

    @Override
    public void onCancelClicked(String dialogKind, String dialogId) {
        Log.d(TAG, "Start onCancelClicked");
        // Cancel on either error dialog closes the whole screen.
        getActivity().finish();
    }

    @Override
    public void onOkClicked(String dialogKind, String dialogId) {
        Log.d(TAG, "Start onOkClicked");
        // Only a failed load is retried; OK on the "nonetworkset" dialog starts no new request.
        if (dialogId.equals("nonetworkget")) {
            getAsrLanguagesByApi();
        }
    }

}
