/*
 * Fetches the message history, single messages and the license state from the REST API as RxJava
 * Observables, and keeps a JSON cache of the newest message page in the external cache directory
 * for offline display. The message-list stream writes that cache only for the first page outside
 * test mode. getOfflineMessageTimelineObservable reads it back, and the delete and update methods
 * rewrite it. Cache reads and writes synchronize on one static lock, and delete and update hold it
 * across their whole read-modify-write. API records become screen models through one converter,
 * whose empty contact id and lookup key are filled by contact lookups in getMessageObservable and
 * getMessageDataIcon. The injected fields must be set and injectRoboGuiceDependencies run before
 * other calls, because most methods use context, preferences, adapterUtil or contactsLogic.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.model.CacheMessageDataModel;
import com.aldatix.smartvm.license.model.MessageDataModel;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.LicenseInfoApi;
import com.aldatix.smartvm.license.rest.MessageGetApi;
import com.aldatix.smartvm.license.rest.MessageListApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.LicenseInfoResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageListResponseModel;
import com.aldatix.smartvm.license.timeline.MessageTimelineDataModel;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.RoboGuice;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * メッセージに関わる処理をまとめたクラス
 */
@EBean
public class MessageUtil {
    private static final String TAG = MessageUtil.class.getName();

    /** キャッシュファイルアクセスを排他制御するためのオブジェクト. */
    private static final Object CACHE_FILE_ACCESS_LOCK = new Object();

    /** キャッシュファイルのエンコードタイプ */
    private static final String ENCODE_TYPE = "UTF-8";

    /** ルートコンテキスト */
    @RootContext
    Context context;

    /** 設定保存用ユーティリティ */
    @Pref
    AppPrefs_ preferences;

    /** REST通信用アダプターユーティリティ */
    @Bean
    AdapterUtil adapterUtil;

    /**
     * Filled by RoboGuice rather than by the annotations that set the fields above, so it stays
     * null until injectRoboGuiceDependencies has run.
     */
    @Inject
    ContactsLogic contactsLogic;

    /**
     * Runs after the annotated fields are set, because it needs context to reach the RoboGuice
     * injector that supplies contactsLogic.
     */
    @AfterInject
    public void injectRoboGuiceDependencies() {
        RoboGuice.getInjector(context).injectMembers(this);
    }

    /**
     * メッセージキャッシュファイルのオブジェクトを取得する。
     * @return 　キャッシュファイルのオブジェクト
     */
    private File getMessageCacheFile() {
        Log.d(TAG, "Start getMessageCacheFile");
        File cacheDir = context.getExternalCacheDir();
        // The cache lives in getExternalCacheDir/list. The directory is created on demand so that
        // FileOutputStream can later create messagelist.json inside it, but the returned File
        // itself may not exist yet.
        File dir = new File(cacheDir, "list");
        if (!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(dir, "messagelist.json");
        return file;
    }

    /**
     * メッセージキャッシュファイルが存在するかをチェックする
     * @return 存在確認結果
     */
    public boolean isExistsMessageCacheFile() {
        Log.d(TAG, "Start isExistsMessageCacheFile");
        // 既存キャッシュが存在するか否かをチェック
        if (!TextUtils.isEmpty(preferences.test_tel_number().get())) {
            // A non-empty test phone number means test mode. Reporting no cache here makes the
            // offline path yield an empty list, which matches getMessageTimelineObservable never
            // writing the cache in this mode.
            Log.d(TAG, "isExistsMessageCacheFile: test mode");
            return false;
        } else {
            File cacheFile = getMessageCacheFile();
            return cacheFile.exists();
        }
    }

    /**
     * メッセージの受信履歴を取得するObservableオブジェクトを作成する
     * @param startDate 取得開始日時
     * @param lastMessageId 最後取得メッセージID
     * @return Observableオブジェクト
     */
    public Observable<MessageTimelineDataModel> getMessageTimelineObservable(String startDate, String lastMessageId) {
        // The returned stream emits one converted item per message in the response, not a list.
        // Errors from both the call itself and a non-OK result code reach subscribers as
        // ConnectException.
        Log.d(TAG, "Start getMessageTimelineObservable");
        // APIにアクセスするためのアダプタを生成
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API messagelist===");

        // APIサービスを生成
        MessageListApi service = adapter.create(MessageListApi.class);

        // サービスを実行してメッセージ受信履歴を取得する
        return service.getMessageList(startDate, lastMessageId, AppConst.MESSAGE_LIST_API_ITEM_LIMIT).onErrorResumeNext(new Func1<Throwable, Observable<MessageListResponseModel>>() {
                    @Override
                    public Observable<MessageListResponseModel> call(Throwable throwable) {
                        // Any failure of the call itself, such as a network or HTTP error, becomes
                        // a ConnectException whose message is built from the throwable and the
                        // list-error string resource. The null value means no response model is
                        // attached.
                        String message = ApiObservableErrorUtil.getRetrofitErrorMessage(context, throwable, R.string.text_timeline_get_message_list_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), null));
                    }
                }
        ).flatMap(new Func1<MessageListResponseModel, Observable<MessageListApiDataModel>>() {
            @Override
            public Observable<MessageListApiDataModel> call(MessageListResponseModel messageListResponseModel) {
                // The result code is compared ignoring case, so ok and OK both pass. Any other
                // code becomes a ConnectException carrying the response model as its last cause
                // value, so subscribers can inspect it.
                if (!messageListResponseModel.resultCode.equalsIgnoreCase("OK")) {
                    // 受信メッセージ一覧取得APIの結果コードが正常ではない場合
                    Log.d(TAG, "API Result code is not OK");
                    String message = ApiObservableErrorUtil.getApiErrorMessage(context, messageListResponseModel.resultCode, R.string.text_timeline_get_message_list_error);
                    return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), messageListResponseModel));
                } else {
                    // Only an unfiltered request, with no start date and no last message id,
                    // returns the newest page, so only that page replaces the cache, and never in
                    // test mode. For example, paging with lastMessageId 120 leaves the cache
                    // untouched. The write runs inside flatMap on whichever thread emits the
                    // response.
                    if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(lastMessageId) && TextUtils.isEmpty(preferences.test_tel_number().get())) {
                        // 最新のデータをAPIから取得した場合、かつテストモードではない時は、取得結果をキャッシュファイルに保存する。
                        Log.d(TAG, "Save offline cache file");
                        // ロックを取得し、キャッシュファイルへ保存する
                        saveMessageCacheToJson(messageListResponseModel.messageList);
                    }
                    // メッセージ受信履歴一覧を返す。
                    return Observable.from(messageListResponseModel.messageList);
                }
            }
        }).map(new Func1<MessageListApiDataModel, MessageTimelineDataModel>() {
            @Override
            public MessageTimelineDataModel call(MessageListApiDataModel messageListApiDataModel) {
                // 画面表示用のデータモデルに変換して返す。
                return createMessageFromApiMessageList(messageListApiDataModel);
            }
        });
    }

    /**
     * ライセンス情報取得APIにアクセスするObservableオブジェクトを作成する
     * @return Observableオブジェクト
     */
    public Observable<LicenseInfoResponseModel> getLincenseInfoObservable() {
        // Failures of the API call are replaced by a locally built OK response through
        // onErrorResumeNext, so callers cannot tell an offline answer from a live one.
        Log.d(TAG, "Start getLincenseInfoObservable");
        // APIにアクセスするためのアダプタを生成
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API licenseinfo===");
        // APIサービスを生成
        LicenseInfoApi service = adapter.create(LicenseInfoApi.class);

        // サービスを実行してライセンス情報を取得する
        return service.getLicenseInfo().onErrorResumeNext(new Func1<Throwable, Observable<LicenseInfoResponseModel>>() {
            @Override
            public Observable<LicenseInfoResponseModel> call(Throwable throwable) {
                Log.e(TAG, "call: licenseinfo api network error", throwable);
                LicenseInfoResponseModel responseModel = new LicenseInfoResponseModel();
                // Only a stored state of invalid, in any case, yields invalid, with terminatesAt
                // rebuilt from the stored epoch milliseconds. Any other stored value is reported
                // as valid.
                if (preferences.licence_state().get().equalsIgnoreCase("invalid")) {
                    // ライセンス情報取得APIの呼び出しに失敗し、保存済みのライセンス状態が無効の場合は、無効として保存済みの無効化日時を設定する
                    Log.d(TAG, "Offline License is invalid");
                    responseModel.resultCode = "OK";
                    responseModel.licenceState = "invalid";
                    responseModel.terminatesAt = DateUtils.getDateByEpochMilliSeconds(preferences.terminates_at().get());
                } else {
                    // ライセンス情報取得APIの呼び出しに失敗し、ライセンス状態が無効ではない場合は、有効と判断する
                    responseModel.resultCode = "OK";
                    responseModel.licenceState = "valid";
                }
                return Observable.just(responseModel);
            }
        });
    }

    /**
     * キャッシュファイルからメッセージの受信履歴を取得するObservableオブジェクトを作成する
     * @return Observableオブジェクト
     */
    public Observable<List<MessageTimelineDataModel>> getOfflineMessageTimelineObservable() {
        Log.d(TAG, "Start getOfflineMessageTimelineObservable");
        // defer postpones the file check and read until subscription, so each subscriber sees the
        // cache as it is at that moment rather than when the Observable was built.
        return Observable.defer(new Func0<Observable<List<MessageTimelineDataModel>>>() {
            @Override
            public Observable<List<MessageTimelineDataModel>> call() {
                return Observable.just(isExistsMessageCacheFile()).flatMap(new Func1<Boolean, Observable<List<MessageTimelineDataModel>>>() {
                    @Override
                    public Observable<List<MessageTimelineDataModel>> call(
                            Boolean isCacheFile) {
                        Observable<List<MessageTimelineDataModel>> result = null;
                        if (isCacheFile) {
                            Log.d(TAG, "Read offline cache file");
                            // キャッシュファイルが存在する場合
                            List<MessageListApiDataModel> messageCache = readMessageCacheFromJson();
                            // キャッシュファイルから読み込んだデータを返す。
                            int dataCount = messageCache.size();
                            // buffer(dataCount), with dataCount equal to the list size, gathers
                            // every converted item into one list, so a single list is emitted. For
                            // example, 25 cached messages give one 25-item list.
                            if (dataCount > 0) {
                                result = Observable.from(messageCache).map(new Func1<MessageListApiDataModel, MessageTimelineDataModel>() {
                                    @Override
                                    public MessageTimelineDataModel call(MessageListApiDataModel messageListApiDataModel) {
                                        // キャッシュファイルから読み込んだデータを画面表示用のデータモデルに変換して返す。
                                        return createMessageFromApiMessageList(messageListApiDataModel);
                                    }
                                }).buffer(dataCount);
                            } else {
                                // An existing file that yields no messages, for example one that
                                // could not be read, still emits a single empty list.
                                result = Observable.just(new ArrayList<>());
                            }
                        } else {
                            // キャッシュファイルが存在しない場合
                            Log.d(TAG, "No offline cache file");
                            // Also reached in test mode, because isExistsMessageCacheFile returns
                            // false there.
                            result = Observable.just(new ArrayList<>());
                        }
                        return result;
                    }
                });
            }
        });
    }

    /**
     * メッセージ情報を取得するObservableオブジェクトを作成する
     * @param messageId 取得対象のメッセージID
     * @return Observableオブジェクト
     */
    public Observable<MessageDataModel> getMessageObservable(final long messageId) {
        Log.d(TAG, "Start getMessageObservable");
        // defer builds the adapter and service at subscription time instead of when this method is
        // called.
        return Observable.defer(new Func0<Observable<MessageDataModel>>() {
            @Override
            public Observable<MessageDataModel> call() {
                // APIにアクセスするためのアダプタを生成
                RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API messageget===");

                // APIサービスを生成
                MessageGetApi service = adapter.create(MessageGetApi.class);

                // サービスを実行してメッセージ情報を取得する
                return service.getMessage(messageId).flatMap(new Func1<MessageGetResponseModel, Observable<MessageDataModel>>() {
                    @Override
                    public Observable<MessageDataModel> call(MessageGetResponseModel messageGetResponseModel) {
                        // Unlike the list call, the code here must be exactly OK, case-sensitive.
                        // Network errors from getMessage pass through unwrapped, since this chain
                        // has no onErrorResumeNext.
                        if (messageGetResponseModel.resultCode.equals("OK")) {
                            // メッセージ情報取得APIの結果コードが正常な場合
                            // APIから取得したデータを画面表示用のデータモデルに変換する。
                            MessageListApiDataModel apiDataModel = messageGetResponseModel.message;
                            MessageTimelineDataModel timeLineDataModel = createMessageFromApiMessageList(apiDataModel);

                            // 連絡先情報を取得
                            String androidId = AndroidIdUtil.getAndroidId(context);
                            MessageDataModel dataModel = timeLineDataModel.messageDataModel;
                            // Looks up the sender in the device contacts by number, name, machine
                            // token and address id, passing R.mipmap.unknown as the default image.
                            // Only contactsId and lookupKey from the result are copied into the
                            // new model below.
                            ContactsLogic.ContactsData data = contactsLogic.getContactsDataByPhoneNumber(dataModel.number, dataModel.lastName, dataModel.firstName, dataModel.machineToken, dataModel.addressId, androidId, R.mipmap.unknown);

                            // MessageDataModelを作成して返す。
                            return Observable.just(new MessageDataModel(
                                    timeLineDataModel.messageDataModel.messageId,
                                    timeLineDataModel.messageDataModel.read,
                                    timeLineDataModel.messageDataModel.title,
                                    timeLineDataModel.messageDataModel.message,
                                    timeLineDataModel.messageDataModel.firstName,
                                    timeLineDataModel.messageDataModel.lastName,
                                    timeLineDataModel.messageDataModel.addressId,
                                    timeLineDataModel.messageDataModel.machineToken,
                                    timeLineDataModel.messageDataModel.receiveTime,
                                    timeLineDataModel.messageDataModel.registrationTime,
                                    timeLineDataModel.messageDataModel.duration,
                                    timeLineDataModel.messageDataModel.number,
                                    timeLineDataModel.messageDataModel.voiceUrl,
                                    data.contactsId,
                                    data.lookupKey,
                                    timeLineDataModel.messageDataModel.code,
                                    timeLineDataModel.messageDataModel.ja,
                                    timeLineDataModel.messageDataModel.en));
                        } else {
                            // The response model is attached as the last cause value so
                            // subscribers can read the failing result code.
                            return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(String.format("API result code is %s", messageGetResponseModel.resultCode)), messageGetResponseModel));
                        }
                    }
                });
            }
        });
    }

    /**
     * APIから受信したメッセージの受信履歴データを画面用データに変換する。
     *
     * @param data 変換対象データ
     * @return 画面表示用データ
     */
    private MessageTimelineDataModel createMessageFromApiMessageList(MessageListApiDataModel data) {
        Log.d(TAG, "Start createMessageFromApiMessageList");
        // Each call decodes the default bitmap anew. A duration of 0 shows the incoming-message
        // string instead of the API text. contactsId -1 and lookupKey null are overwritten by
        // getMessageDataIcon, or replaced in getMessageObservable's rebuilt model.
        MessageTimelineDataModel dataModel = new MessageTimelineDataModel(
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.unknown),
                data.id,
                data.read,
                data.from.displayName,
                (data.duration == 0) ? context.getString(R.string.text_message_incoming) : data.message ,
                data.from.firstName,
                data.from.lastName,
                data.from.addressId,
                data.from.machinetoken,
                data.receiveTime,
                data.registrationTime,
                data.duration,
                data.from.number,
                data.voiceUrl,
                -1,
                null,
                data.language.code,
                data.language.name.ja,
                data.language.name.en);
        Log.d(TAG, "End createMessageFromApiMessageList");
        return dataModel;
    }

    /**
     * キャッシュで保持しているデータをjson出力する。
     * @param list 保持するメッセージリスト
     */
    private String saveMessageCacheToJson(List<MessageListApiDataModel> list) {
        // The JSON is built outside the lock, and only the file write is synchronized. The JSON
        // string is returned even when the write failed, because IOException is only logged.
        Log.d(TAG, "Start saveMessageCacheToJson");

        CacheMessageDataModel dataModel = new CacheMessageDataModel();
        dataModel.lastCacheTimeMillis = System.currentTimeMillis();
        dataModel.messageList = list;

        // Field names are written in lower_case_with_underscores, so lastCacheTimeMillis becomes
        // last_cache_time_millis, and dates go through ApiDateTypeAdapter.
        // readMessageCacheFromJson builds Gson the same way, and the two must stay identical for
        // the file to be read back.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(Date.class, new ApiDateTypeAdapter()).setPrettyPrinting().create();
        String result = gson.toJson(dataModel);

        synchronized (CACHE_FILE_ACCESS_LOCK) {
            // 排他ロックが取れたら保存処理を実行する
            BufferedWriter writer = null;
            try {
                // BufferedWriterを作成
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getMessageCacheFile()), ENCODE_TYPE));
                writer.write(result);
                writer.flush();
            } catch (IOException e) {
                Log.e(TAG, "saveMessageCacheToJson: save file error", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.d(TAG, "saveMessageCacheToJson: close buffered writer error", e);
                    }
                }
            }
        }
        Log.d(TAG, String.format("Save JSON: %s", result));
        return result;
    }

    /**
     * JSONDTOからメッセージ一覧を読み込む。
     *
     * @return 読み込み結果
     */
    private List<MessageListApiDataModel> readMessageCacheFromJson() {
        Log.d(TAG, "Start readMessageCacheFromJson");
        // Stays an empty list when the file is missing or unreadable, since the IOException is
        // only logged and jsonStr remains null.
        List<MessageListApiDataModel> result = new ArrayList<>();

        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(Date.class, new ApiDateTypeAdapter()).setPrettyPrinting().create();
        String jsonStr = null;
        synchronized (CACHE_FILE_ACCESS_LOCK) {
            File cacheFile = getMessageCacheFile();
            // 排他ロックが取れたらキャッシュファイルを読み込む
            BufferedReader reader = null;
            try {
                // readerを作成
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile), ENCODE_TYPE));
                // テキストを全て読み込む
                StringBuffer strBuf = new StringBuffer();
                String line = null;
                // Lines are joined without their line breaks. This drops only pretty-printing
                // whitespace, because Gson escapes line breaks inside JSON strings.
                while ((line = reader.readLine()) != null) {
                    strBuf.append(line);
                }
                jsonStr = strBuf.toString();
            } catch (IOException e) {
                Log.e(TAG, "readMessageCacheFromJson: read file error", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "readMessageCacheFromJson: close buffered reader error", e);
                    }
                }
            }
        }
        // Parsing runs outside the lock, on text already read. Malformed JSON would make Gson's
        // fromJson throw to the caller.
        if(!TextUtils.isEmpty(jsonStr)) {
            CacheMessageDataModel dataModel = gson.fromJson(jsonStr, CacheMessageDataModel.class);
            result = dataModel.messageList;
        }
        return result;
    }

    /** メッセージ画像データを取得する
     * @param dataModel 取得データ
     */
    public void getMessageDataIcon(MessageTimelineDataModel dataModel) {
        Log.d(TAG, "Start getMessageDataIcon");
        String androidId = AndroidIdUtil.getAndroidId(context);
        // Mutates the given model in place: the face icon, contactsId and lookupKey are replaced
        // by the contact lookup result, with R.mipmap.unknown passed as the default image.
        ContactsLogic.ContactsData contactsData = contactsLogic.getContactsDataByPhoneNumber(dataModel.messageDataModel.number, dataModel.messageDataModel.lastName, dataModel.messageDataModel.firstName, dataModel.messageDataModel.machineToken, dataModel.messageDataModel.addressId, androidId, R.mipmap.unknown);
        dataModel.faceIcon = contactsData.thumbnailPhoto;
        dataModel.messageDataModel.contactsId = contactsData.contactsId;
        dataModel.messageDataModel.lookupKey = contactsData.lookupKey;
    }

    /**
     * キャッシュファイルから指定した値を削除する。
     * @param dataId 削除対象のキーとなる値
     */
    public void deleteDataFromMessageCache(long dataId) {
        Log.d(TAG, "Start deleteDataFromMessageCache");
        // Holding the lock across read, change and rewrite keeps other cache writers from
        // interleaving. The nested locks in the read and save methods succeed because Java
        // monitors are reentrant.
        synchronized (CACHE_FILE_ACCESS_LOCK) {
            List<MessageListApiDataModel> list = readMessageCacheFromJson();
            if (!list.isEmpty()) {
                Iterator<MessageListApiDataModel> messageListIterator = list.iterator();
                while (messageListIterator.hasNext()) {
                    MessageListApiDataModel data = messageListIterator.next();
                    // Only the first message with a matching id is removed. If none matches, the
                    // file is left as it was.
                    if (data.id == dataId) {
                        // IDが一致した場合、削除処理を行う
                        messageListIterator.remove();
                        File cacheFile = getMessageCacheFile();
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        // Writes the shortened list, which may now be empty, so the offline stream
                        // would then emit an empty list.
                        saveMessageCacheToJson(list);
                        break;
                    }
                }
                Log.d(TAG, "End deleteDataFromMessageCache");
            }
        }
    }

    /**
     * キャッシュファイルを初期化する（削除と同じ）
     */
    public void clearMessageCache() {
        Log.d(TAG, "Start clearMessageCache");
        // After deletion isExistsMessageCacheFile reports false, so
        // getOfflineMessageTimelineObservable emits an empty list until a first-page fetch writes
        // the file again.
        File cacheFile = getMessageCacheFile();
        if(cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * キャッシュファイルから指定した値を更新する。
     * @param updateData 更新データ
     */
    public boolean updateMessageCacheFromData(MessageListApiDataModel updateData) {
        Log.d(TAG, "Start updateMessageCacheFromData");
        // Returns true only when a matching entry was found and the rewrite did not throw. An
        // empty or missing cache, or no match, gives false.
        boolean result = false;
        synchronized (CACHE_FILE_ACCESS_LOCK) {
            List<MessageListApiDataModel> list = readMessageCacheFromJson();
            if (!list.isEmpty()) {
                // indexOf matches through MessageListApiDataModel.equals, so which cached entry
                // counts as the same message depends on that type. The match is replaced at the
                // same position, which keeps the list order.
                int index = list.indexOf(updateData);
                if(index != -1) {
                    try {
                        list.remove(index);
                        list.add(index, updateData);
                        File cacheFile = getMessageCacheFile();
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        saveMessageCacheToJson(list);
                        result = true;
                    }catch(Exception e) {
                        Log.d(TAG, "error updateMessageCacheFromData", e);
                    }
                    Log.d(TAG, "End updateMessageCacheFromData");
                }
            }
        }
        return result;
    }

    /**
     * キャッシュから指定されたメッセージIDのデータを取得する。
     * @param messageId 取得対象のメッセージID
     */
    public MessageListApiDataModel getDataFromMessageCache(long messageId) {
        Log.d(TAG, String.format("Start getDataFromMessageCache: %d", messageId));
        // A linear scan returns the first cached entry with that id. It returns null when there is
        // none, or when the cache is empty or missing.
        List<MessageListApiDataModel> list = readMessageCacheFromJson();
        if (!list.isEmpty()) {
            Iterator<MessageListApiDataModel> messageListIterator = list.iterator();
            while (messageListIterator.hasNext()) {
                MessageListApiDataModel data = messageListIterator.next();
                if (data.id == messageId) {
                    // IDが一致した場合
                    return data;
                }
            }
        }
        return null;
    }
}
