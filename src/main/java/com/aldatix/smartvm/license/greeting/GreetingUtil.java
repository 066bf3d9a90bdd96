/*
 * Wraps five greeting REST calls (fetch the list, delete, rename, change selection, fetch one) as
 * RxJava Observables. Each call builds an adapter through adapterUtil and turns transport failures
 * into a ConnectException carrying localized text. Each then turns any resultCode other than "OK"
 * into an ApiErrorException, or else emits the payload. The list call merges the standard, beep
 * and custom greetings into one GreetingDataModel, marks the selected entry and picks English or
 * Japanese names by destination country. Static helpers locate the greeting cache directory, build
 * a timestamped .wav path and format seconds as m:ss.
 */
package com.aldatix.smartvm.license.greeting;

import android.content.Context;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.model.GreetingDataModel;
import com.aldatix.smartvm.license.rest.DeleteGreetingApi;
import com.aldatix.smartvm.license.rest.GreetingApi;
import com.aldatix.smartvm.license.rest.GreetingNameApi;
import com.aldatix.smartvm.license.rest.GreetingSelectionApi;
import com.aldatix.smartvm.license.rest.GreetingsApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.DeleteGreetingResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingNameResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingSelectionResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingsResponseModel;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;

import java.io.File;
import java.net.ConnectException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;

@EBean
public class GreetingUtil {
    /**
     * Log tag shared by the instance methods and the static helpers.
     */
    private static final String TAG = GreetingUtil.class.getName();

    /**
     * The three type strings are written into each item's type and compared case-insensitively
     * with the server's selected.type; GreetingView enables swiping only for the custom type.
     */
    public static final String GREETING_TYPE_STANDARD = "standard";
    public static final String GREETING_TYPE_BEEP = "beep";
    public static final String GREETING_TYPE_CUSTOM = "custom";

    /**
     * Builds the Retrofit adapter for every call; destinationCountryUtil below decides which name
     * language the list shows.
     */
    @Bean
    AdapterUtil adapterUtil;
    @Bean
    DestinationCountryUtil destinationCountryUtil;

    /**
     * Used to resolve the localized error strings that failed calls carry to subscribers.
     */
    @RootContext
    Context context;

    /**
     * Execute get greetings.
     *
     * @return Observable of get greetings result
     */
    public Observable<GreetingDataModel> doGreetingsProc() {
        Log.d(TAG, "Start doGreetingsProc");
        // Create adapter of API Base URL
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API greetings===");

        // onErrorResumeNext sits before flatMap, so it only rewrites failures of the HTTP call
        // itself; errors raised inside flatMap reach the subscriber as they are.
        return adapter.create(GreetingsApi.class)
                .greetings()
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends GreetingsResponseModel>>() {
                    @Override
                    public Observable<? extends GreetingsResponseModel> call(
                            Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: greetings API");
                        // The resource passed here is the fallback text that
                        // getRetrofitErrorMessage is given alongside the throwable.
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable,
                                R.string.text_greeting_get_list_error);
                        // addValueAsLastCause appends an RxJava OnNextValue (here holding null) to
                        // the cause chain; the subscriber gets a ConnectException whose message is
                        // the localized text.
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                }).flatMap(new Func1<GreetingsResponseModel, Observable<GreetingDataModel>>() {
                    @Override
                    public Observable<GreetingDataModel> call(GreetingsResponseModel response) {
                        Log.d(TAG, "Start call: greetings API result");
                        Observable<GreetingDataModel> result;
                        // Only the exact string "OK" counts as success; any other code, even one
                        // that arrived over a successful HTTP response, becomes an error below.
                        if (response.resultCode.equals("OK")) {
                            // Build data model
                            GreetingDataModel model = new GreetingDataModel();
                            // The list order is fixed: standard first, beep second, then the
                            // custom greetings in server order, so two custom entries give a list
                            // of four items.
                            model.greetingItemList = new ArrayList<>();
                            // Standard
                            GreetingItemDataModel item = getStandardData(response);
                            model.greetingItemList.add(item);
                            // Beep
                            item = getBeepData(response);
                            model.greetingItemList.add(item);
                            // Custom
                            GreetingsResponseModel.Custom custom = response.greeting.custom;
                            // An empty custom.greetings array still yields a two-item list holding
                            // standard and beep.
                            for (GreetingsResponseModel.Greetings entry : custom.greetings) {
                                item = getCustomData(entry, response.selected);
                                model.greetingItemList.add(item);
                            }
                            // Whether more custom greetings may be added is taken from the
                            // server's custom section as is.
                            model.addable = custom.addable;
                            result = Observable.just(model);
                        } else {
                            // success as API error
                            String message = ApiObservableErrorUtil.getApiErrorMessage(
                                    context, response.resultCode, R.string.text_greeting_get_list_error);
                            Throwable throwable = new ApiErrorException(message);
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(throwable, null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Execute delete greeting.
     *
     * @param id greeting id
     * @return Observable of delete greeting result
     */
    public Observable<DeleteGreetingResponseModel> doDeleteGreetingProc(long id) {
        Log.d(TAG, "Start doDeleteGreetingProc");
        // Create adapter of API Base URL
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API deletegreeting===");

        return adapter.create(DeleteGreetingApi.class)
                .deleteGreeting(id)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends DeleteGreetingResponseModel>>() {
                    @Override
                    public Observable<? extends DeleteGreetingResponseModel> call(
                            Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: deletegreeting API");
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable,
                                R.string.text_greeting_delete_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                }).flatMap(new Func1<DeleteGreetingResponseModel, Observable<DeleteGreetingResponseModel>>() {
                    @Override
                    public Observable<DeleteGreetingResponseModel> call(DeleteGreetingResponseModel response) {
                        Log.d(TAG, "Start call: deletegreeting API result");
                        Observable<DeleteGreetingResponseModel> result;
                        if (response.resultCode.equals("OK")) {
                            // The whole response is emitted, unlike the other calls that emit only
                            // a nested part.
                            result = Observable.just(response);
                        } else {
                            // success as API error
                            String message = ApiObservableErrorUtil.getApiErrorMessage(
                                    context, response.resultCode, R.string.text_greeting_delete_error);
                            Throwable throwable = new ApiErrorException(message);
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(throwable, null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Execute changed custom greeting name.
     *
     * @param id   greeting id
     * @param name greeting name
     * @return Observable of changed custom greeting result
     */
    public Observable<GreetingNameResponseModel.Greeting> doGreetingNameProc(long id, String name) {
        Log.d(TAG, "Start doDeleteGreetingProc");
        // Create adapter of API Base URL
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API greetingname===");

        return adapter.create(GreetingNameApi.class)
                .greetingName(id, name)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends GreetingNameResponseModel>>() {
                    @Override
                    public Observable<? extends GreetingNameResponseModel> call(
                            Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: greetingname API");
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable,
                                R.string.text_greeting_name_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                }).flatMap(new Func1<GreetingNameResponseModel, Observable<GreetingNameResponseModel.Greeting>>() {
                    @Override
                    public Observable<GreetingNameResponseModel.Greeting> call(GreetingNameResponseModel response) {
                        Log.d(TAG, "Start call: greetingname API result");
                        Observable<GreetingNameResponseModel.Greeting> result;
                        if (response.resultCode.equals("OK")) {
                            // Only the nested greeting of the response is passed on to the
                            // subscriber.
                            result = Observable.just(response.greeting);
                        } else {
                            // success as API error
                            String message;
                            // WARN_INPUT_PARAM gets its own input-parameter message; every other
                            // non-OK code goes through the generic lookup with the rename-error
                            // default.
                            switch (response.resultCode) {
                                case "WARN_INPUT_PARAM":
                                    message = context.getString(R.string.text_greeting_name_param_error);
                                    break;
                                default:
                                    message = ApiObservableErrorUtil.getApiErrorMessage(
                                            context, response.resultCode, R.string.text_greeting_name_error);
                                    break;
                            }
                            Throwable throwable = new ApiErrorException(message);
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(throwable, null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Execute change greeting selection.
     *
     * @param id   greeting id
     * @param type greeting type
     * @return Observable of changed greeting selection result
     */
    public Observable<GreetingSelectionResponseModel.Selected> doGreetingSelectionProc(long id, String type) {
        Log.d(TAG, "Start doGreetingSelectionProc");
        // Create adapter of API Base URL
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API greetingselection===");

        return adapter.create(GreetingSelectionApi.class)
                .greetingSelection(type, id)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends GreetingSelectionResponseModel>>() {
                    @Override
                    public Observable<? extends GreetingSelectionResponseModel> call(
                            Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: greetingselection API");
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable,
                                R.string.text_greeting_select_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                }).flatMap(new Func1<GreetingSelectionResponseModel, Observable<GreetingSelectionResponseModel.Selected>>() {
                    @Override
                    public Observable<GreetingSelectionResponseModel.Selected> call(GreetingSelectionResponseModel response) {
                        Log.d(TAG, "Start call: greetingselection API result");
                        Observable<GreetingSelectionResponseModel.Selected> result;
                        if (response.resultCode.equals("OK")) {
                            // Only the selected part of the response is emitted.
                            result = Observable.just(response.selected);
                        } else {
                            // success as API error
                            String message = ApiObservableErrorUtil.getApiErrorMessage(
                                    context, response.resultCode, R.string.text_greeting_select_error);
                            Throwable throwable = new ApiErrorException(message);
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(throwable, null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Execute get greeting.
     *
     * @param id greeting id
     * @return Observable of get greeting result
     */
    public Observable<GreetingResponseModel.Greeting> doGreetingProc(long id) {
        Log.d(TAG, "Start doGreetingProc");
        // Create adapter of API Base URL
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API greeting===");

        return adapter.create(GreetingApi.class)
                .greeting(id)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends GreetingResponseModel>>() {
                    @Override
                    public Observable<? extends GreetingResponseModel> call(
                            Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: greeting API");
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable,
                                R.string.text_greeting_get_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(errorMessage), null));
                    }
                }).flatMap(new Func1<GreetingResponseModel, Observable<GreetingResponseModel.Greeting>>() {
                    @Override
                    public Observable<GreetingResponseModel.Greeting> call(GreetingResponseModel response) {
                        Log.d(TAG, "Start call: greeting API result");
                        Observable<GreetingResponseModel.Greeting> result;
                        if (response.resultCode.equals("OK")) {
                            // Emits just the greeting payload from the single-greeting response.
                            result = Observable.just(response.greeting);
                        } else {
                            // success as API error
                            String message = ApiObservableErrorUtil.getApiErrorMessage(
                                    context, response.resultCode, R.string.text_greeting_get_error);
                            Throwable throwable = new ApiErrorException(message);
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(throwable, null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Get standard data for to show timeline.
     *
     * @param response get greeting response data
     * @return GreetingItemDataModel
     */
    private GreetingItemDataModel getStandardData(GreetingsResponseModel response) {
        GreetingItemDataModel item = new GreetingItemDataModel();

        GreetingsResponseModel.Standard standard = response.greeting.standard;
        // The Japanese name is the default; it is replaced by the English one only when
        // isCountryUS returns true.
        String name = standard.name.ja;
        if (destinationCountryUtil.isCountryUS()) {
            name = standard.name.en;
        }
        // The comparison ignores case, so "Standard" or "STANDARD" from the server also marks this
        // item; otherwise select is left untouched.
        if (response.selected.type.equalsIgnoreCase(GreetingUtil.GREETING_TYPE_STANDARD)) {
            item.select = true;
        }
        // The string id is parsed with Long.parseLong; a non-numeric id throws
        // NumberFormatException inside flatMap, which reaches the subscriber as an error.
        item.id = Long.parseLong(standard.id);
        item.name = name;
        item.type = GreetingUtil.GREETING_TYPE_STANDARD;
        item.url = standard.url;
        return item;
    }

    /**
     * Get beep data for to show timeline.
     *
     * @param response get greeting response data
     * @return GreetingItemDataModel
     */
    private GreetingItemDataModel getBeepData(GreetingsResponseModel response) {
        GreetingItemDataModel item = new GreetingItemDataModel();

        // Built the same way as the standard item, but from the beep section and the beep type.
        GreetingsResponseModel.Beep beep = response.greeting.beep;
        String name = beep.name.ja;
        if (destinationCountryUtil.isCountryUS()) {
            name = beep.name.en;
        }
        if (response.selected.type.equalsIgnoreCase(GreetingUtil.GREETING_TYPE_BEEP)) {
            item.select = true;
        }
        item.id = Long.parseLong(beep.id);
        item.name = name;
        item.type = GreetingUtil.GREETING_TYPE_BEEP;
        item.url = beep.url;
        return item;
    }

    /**
     * Get custom data for to show timeline.
     *
     * @param greeting greeting data
     * @param selected selected data
     * @return GreetingItemDataModel
     */
    private GreetingItemDataModel getCustomData(GreetingsResponseModel.Greetings greeting,
                                                GreetingsResponseModel.Selected selected) {
        GreetingItemDataModel item = new GreetingItemDataModel();

        // The id is parsed exactly as for standard and beep, so a non-numeric custom id fails the
        // whole list call.
        item.id = Long.parseLong(greeting.id);
        item.name = greeting.name;
        item.type = GreetingUtil.GREETING_TYPE_CUSTOM;
        item.url = greeting.url;
        // A custom item is selected only when the type matches and the ids are equal as strings: a
        // selected id "12" matches entry "12" but not "012", although both parse to 12.
        if (selected.type.equalsIgnoreCase(GreetingUtil.GREETING_TYPE_CUSTOM) &&
                greeting.id.equals(selected.id)) {
            item.select = true;
        }
        return item;
    }

    /**
     * Get greeting cache directory.
     *
     * @return greeting cache directory
     */
    public static File getGreetingCacheDir(Context context, boolean isCreate) {
        Log.d(TAG, "Start getGreetingCacheDir");
        // The directory is a "greeting" folder inside the app's external cache directory.
        File baseCacheDir = context.getExternalCacheDir();
        File voiceCacheDir = new File(baseCacheDir, "greeting");

        // With isCreate false the path is returned without touching the disk; with true, mkdirs
        // also creates any missing parent folders.
        if (isCreate && !voiceCacheDir.exists()) {
            voiceCacheDir.mkdirs();
        }

        return voiceCacheDir;
    }

    /**
     * gets the voice file path with the current time as the file name.
     *
     * @return current time file path
     */
    public static File getGreetingCacheFilePath(Context context) {
        Log.d(TAG, "Start getGreetingCacheFilePath");

        // The name is the year, month, day, hour, minute and second followed by unpadded
        // milliseconds, so 5 ms adds "5" and 50 ms adds "50". Two calls within the same
        // millisecond yield the same name.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
        Date date = new Date(System.currentTimeMillis());
        String fileName = String.format("%s.wav", sdf.format(date));

        // Passing true makes sure the folder exists; the .wav file itself is not created here.
        File voiceCacheDir = getGreetingCacheDir(context, true);
        return new File(voiceCacheDir, fileName);
    }

    // Format seconds to m:ss
    public static String formatSeconds(int seconds) {
        Log.d(TAG, "Start formatSeconds");

        // Minutes are seconds / 60 and are never padded, while the remainder is padded to two
        // digits: 125 gives "2" and "05", so "2:05"; 600 gives "10:00".
        String minutesString = getTwoDecimalsValue(seconds / 60, true);
        String secondsString = getTwoDecimalsValue((seconds % 60), false);
        return minutesString + ":" + secondsString;
    }

    /**
     * A leading zero is added only for seconds from 0 to 9; minutes and any other value are
     * converted with plain concatenation.
     */
    private static String getTwoDecimalsValue(int value, boolean isMinute) {
        if (value >= 0 && value <= 9 && !isMinute) {
            return "0" + value;
        } else {
            return value + "";
        }
    }
}
